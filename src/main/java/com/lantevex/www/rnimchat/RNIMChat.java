/*
 * Bridges a React Native app to the RongIM chat SDK. The static initialize method sets up the SDK,
 * its message templates, its extension module and the image loader, and the @ReactMethod entry
 * points let JavaScript connect, open conversations and chat rooms, send messages and query
 * conversations. Many entry points post their work to g_messageHandler, so that work runs in order
 * on the thread that called initialize. User and group data pushed from JavaScript is kept in the
 * static maps userInfoMaps, groupInfoList and groupMembers, and the SDK providers that connect
 * registers read those maps back. Results reach JavaScript through Callback arguments or as
 * RCTNativeAppEventEmitter events (RNIMConnect, RNIMSendMsg, RNIMUserCmd, RNIMRecvMsg,
 * RNIMRecvCmd), and each event is dropped when no React instance is active. The helpers getSpells,
 * getFirstLetter and convert derive an uppercase initial from a name, using a GBK section-position
 * table for Chinese characters.
 */
package com.lantevex.www.rnimchat;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.lantevex.www.rnapputils.RNActivity;
import com.lantevex.www.rnimchat.BTCustomMessage.BTInformationNotificationProvider;
import com.lantevex.www.rnimchat.BTCustomMessage.BTRichContentMessageProvider;
import com.lantevex.www.rnimchat.BTCustomMessage.BTTextMessageProvider;
import com.lantevex.www.rnimchat.activity.ConversationActivity;
import com.lantevex.www.rnimchat.ui.MessageManager;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NoSuchKeyException;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.RCTNativeAppEventEmitter;
import com.golike.customviews.ChatViewManger;

import io.rong.imageloader.core.DisplayImageOptions;
import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class RNIMChat extends ReactContextBaseJavaModule  {
    private static final String LOG_TAG = "RNIMChat";

    /**
     * Holds the React context from the most recent constructor call. Every dispatch method and the
     * send-result toasts read it, so events emitted before any module instance exists are silently
     * dropped.
     */
    private static ReactContext g_reactContext;
    private static Handler g_messageHandler;
    /**
     * Default display options for the image loader configured in initialize. Failed loads show the
     * default conversation portrait, images fade in over 300 ms, and images are cached both in
     * memory and on disk.
     */
    private static DisplayImageOptions g_displayImageOptions;
    /**
     * Input field of the newest dialog built by openChatInput. Each call replaces it, and the send
     * listener reads this field at click time.
     */
    EditText chatroomInput;
    /** The chat room joinRoom last joined, where openChatInput's text goes. */
    private static String chatRoomId;
    /**
     * Send button of the newest openChatInput dialog. Like chatroomInput, it is replaced on every
     * call.
     */
    ImageButton chatroomSend;
    /**
     * Screen width in pixels, read once in the constructor. openChatInput stretches its bottom
     * dialog to this width.
     */
    private float wPix;
    /**
     * Holds users from the latest updateUserList call, grouped by the initial that getSpells
     * returns for each name, for example "A" or "#". It is cleared at the start of each call, so
     * it only ever holds one list.
     */
    public static Map<String, List<BTUserInfo>> groupMembers;
    /**
     * Maps a group id string to its Group. updateGroupList fills it, and the GroupInfoProvider
     * installed by connect reads it.
     */
    public static Map<String, Group> groupInfoList;
    /**
     * Profile of the signed-in user, with keys id, name, flags and icon, set by updateUserInfo.
     * sendMessage serializes it as user1 in each text message's extra data. While the map is
     * empty, user1 is left out.
     */
    Map<String, Object> currentUserInfo = new HashMap<>();
    // GB2312区位码与首字母对照表
    static final int GB_SP_DIFF = 160;
    /**
     * Ascending lower bounds. convert maps a value in [secPosValueList[i], secPosValueList[i+1])
     * to firstLetter[i], so these 24 bounds define 23 intervals, one per letter.
     */
    static final int[] secPosValueList = { 1601, 1637, 1833, 2078, 2274, 2302,
            2433, 2594, 2787, 3106, 3212, 3472, 3635, 3722, 3730, 3858,
            4027, 4086, 4390, 4558, 4684, 4925, 5249, 5600 };
    // 对应首字母
    static final char[] firstLetter = { 'a', 'b', 'c', 'd', 'e', 'f', 'g',
            'h', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's',
            't', 'w', 'x', 'y', 'z' };


    /**
     * Every construction rebinds the static groupMembers and groupInfoList to fresh maps, which
     * drops any earlier group data. userInfoMaps is created only when it is still null, so users
     * survive across instances. g_reactContext always points at the newest context.
     */
    public RNIMChat(ReactApplicationContext reactContext) {
        super(reactContext);
        this.groupMembers = new HashMap<>();
        this.groupInfoList = new HashMap<>();
        g_reactContext = reactContext;
        wPix = reactContext.getResources().getDisplayMetrics().widthPixels;
        if (userInfoMaps == null) {
            userInfoMaps = new HashMap<String, Map<String, Object>>();
        }
    }

    /**
     * Matches this process's pid against ActivityManager's list of running processes and returns
     * that entry's name. Returns null when no entry matches.
     */
    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }


    /**
     * Call once, from a thread with a Looper, before JavaScript uses any posting method. SDK setup
     * runs only in the process named after the package or in the io.rong.push process. The image
     * loader is configured in every process.
     */
    public static void initialize(Context context, String imKey) {
        ChatViewManger.init(context);
        // Without the null check, a second initialize call would replace the handler and could
        // change which thread runs posted work.
        if (g_messageHandler == null) {
            g_messageHandler = new Handler();
        }

        if(context.getApplicationInfo().packageName.equals(RNIMChat.getCurProcessName(context.getApplicationContext()))||
                "io.rong.push".equals(RNIMChat.getCurProcessName(context.getApplicationContext()))) {
            try {
                // An exception anywhere in SDK setup is printed and swallowed, so the remaining
                // SDK steps are skipped, but the image loader below is still configured.
                RongIM.init(context, imKey);
                RongIM.getInstance().registerMessageTemplate(new BTInformationNotificationProvider());
                RongIM.getInstance().registerMessageTemplate(new BTTextMessageProvider());
                RongIM.getInstance().registerMessageTemplate(new BTRichContentMessageProvider());
                // Replaces the SDK's DefaultExtensionModule with ImChatExtensionModule. If the
                // module list is null or contains no DefaultExtensionModule, nothing is registered
                // and the SDK keeps its modules as they are.
                List<IExtensionModule> moduleList = RongExtensionManager.getInstance().getExtensionModules();
                IExtensionModule defaultmodule = null;
                if (moduleList != null) {
                    for (IExtensionModule module : moduleList) {
                        if (module instanceof DefaultExtensionModule) {
                            defaultmodule = module;
                            break;
                        }
                    }
                    if (defaultmodule != null) {
                        RongExtensionManager.getInstance().unregisterExtensionModule(defaultmodule);
                        RongExtensionManager.getInstance().registerExtensionModule(new ImChatExtensionModule());
                    }
                }
                // Routes clicks in the SDK chat screens to JavaScript as RNIMUserCmd events.
                RongIM.getInstance().setConversationBehaviorListener(new RongIM.ConversationBehaviorListener() {
                    @Override
                    public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
                        dispatchUserCommand(userInfo.getUserId());
                        return false;
                    }

                    @Override
                    public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
                        return false;
                    }

                    // Only RichContentMessage clicks are reported, as type ImgTextMsgClick with
                    // the message's URL, and only those return true. Every other message returns
                    // false.
                    @Override
                    public boolean onMessageClick(Context context, View view, Message message) {
                        boolean handled = false;
                        if (message.getContent() instanceof RichContentMessage) {
                            final RichContentMessage richContentMessage = (RichContentMessage) message.getContent();
                            dispatchUrlCommand("ImgTextMsgClick", richContentMessage.getUrl());
                            handled = true;
                        }
                        return handled;
                    }

                    // Every link click is reported as type LinkClick carrying the raw link, and
                    // always returns true.
                    @Override
                    public boolean onMessageLinkClick(Context context, String link) {
                        dispatchUrlCommand("LinkClick", link);
                        return true;
                    }

                    @Override
                    public boolean onMessageLongClick(Context context, View view, Message message) {
                        return false;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Image loader setup: a 2 MB LRU memory cache, at most 50 MB and 200 files on disk with
        // MD5-based names, and g_displayImageOptions as the defaults. Any failure is printed and
        // ignored.
        try {
            g_displayImageOptions = new DisplayImageOptions.Builder()
                    .showImageOnFail(R.drawable.rc_ic_def_coversation_portrait)
                    .displayer(new io.rong.imageloader.core.display.FadeInBitmapDisplayer(300))
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();

            io.rong.imageloader.core.ImageLoaderConfiguration config =
                    new io.rong.imageloader.core.ImageLoaderConfiguration.Builder(context.getApplicationContext())
                            .threadPriority(3)
                            .denyCacheImageMultipleSizesInMemory()
                            .memoryCache(new io.rong.imageloader.cache.memory.impl.LruMemoryCache(2 * 1024 * 1024))
                            .memoryCacheSize(2 * 1024 * 1024)
                            .memoryCacheSizePercentage(13)
                            .diskCacheSize(50 * 1024 * 1024)
                            .diskCacheFileCount(200)
                            .diskCacheFileNameGenerator(new io.rong.imageloader.cache.disc.naming.Md5FileNameGenerator())
                            .defaultDisplayImageOptions(g_displayImageOptions)
                            .build();
            io.rong.imageloader.core.ImageLoader.getInstance().init(config);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Connects with the given token and reports through an RNIMConnect event with status 1. The
     * error field is 1 for an incorrect token, the SDK error code on failure, or 0 with userid on
     * success. The providers and the send listener are installed only after a successful connect,
     * and they read the shared maps at the moment the SDK asks.
     */
    private static void connect(String token) {
        RongIM.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
                Log.d("LoginActivity", "--onTokenIncorrect");
                dispatchConnectEvent(1, 1, null);
            }

            @Override
            public void onSuccess(String userid) {
                // MessageManager is initialised on every successful connect, before any provider
                // is set.
                MessageManager msgManager = MessageManager.getMsgManager();
                msgManager.init();
                RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
                    @Override
                    public UserInfo getUserInfo(String userid) {
                        if (userInfoMaps == null) {
                            return new UserInfo(userid, userid, Uri.parse("android.resource://" +
                                    g_reactContext.getPackageName() + "/" + R.drawable.rc_ic_def_coversation_portrait));
                        }
                        Map<String, Object> mUserInfo = userInfoMaps.get(userid);
                        if (mUserInfo == null) {
                            return new UserInfo(userid, userid, Uri.parse("android.resource://" +
                                    g_reactContext.getPackageName() + "/" + R.drawable.rc_ic_def_coversation_portrait));
                        }
                        Uri uriIcon;
                        // A null or empty icon also falls back to the default portrait, so a user
                        // with only a name still shows an image.
                        if ("".equals(mUserInfo.get("icon")) || mUserInfo.get("icon") == null) {
                            uriIcon = Uri.parse("android.resource://" + g_reactContext.getPackageName() + "/" + R.drawable.rc_ic_def_coversation_portrait);
                        } else {
                            uriIcon = Uri.parse((String) mUserInfo.get("icon"));
                        }
                        return new UserInfo(userid, (String) mUserInfo.get("name"), uriIcon);
                    }
                }, false);
                // A group not registered through updateGroupList gets a fixed title and image link
                // instead of null.
                RongIM.setGroupInfoProvider(new RongIM.GroupInfoProvider() {
                    @Override
                    public Group getGroupInfo(String groupId) {
                        if (groupInfoList.containsKey(groupId)) {
                            return groupInfoList.get(groupId);
                        }
                        else {
                            return new Group(groupId, "示例-机友群", Uri.parse("http://img.example/dfile?md5=group"));
                        }
                    }

                }, true);
                // Builds the in-group display name: name, then -itag and -tags, each added only
                // when non-empty. For example, name Li with itag A and empty tags gives Li-A. An
                // unknown user shows its id, and null is returned while userInfoMaps is null.
                RongIM.setGroupUserInfoProvider(new RongIM.GroupUserInfoProvider() {
                    @Override
                    public GroupUserInfo getGroupUserInfo(String groupid, String userid) {
                        GroupUserInfo userInfo = null;
                        if (userInfoMaps != null) {
                            Map<String, Object> mUserInfo = userInfoMaps.get(userid);
                            if (mUserInfo == null) {
                                userInfo = new GroupUserInfo(groupid, userid, userid);
                            } else {
                                String username = (String) mUserInfo.get("name");
                                String uTag = (String) mUserInfo.get("itag");
                                String uTags = (String) mUserInfo.get("tags");
                                try {
                                    userInfo= new GroupUserInfo(groupid, userid,
                                            username + ("".equals(uTag) ? "" : "-" + uTag) + ("".equals(uTags) ? "" : "-" + uTags));
                                } catch (NoSuchKeyException nse) {
                                    nse.printStackTrace();
                                    userInfo = new GroupUserInfo(groupid, userid, username);
                                }
                            }
                        }
                        return userInfo;
                    }
                }, true);
                // onSend passes messages through unchanged. onSent emits RNIMSendMsg only when the
                // send reported no error code.
                RongIM.getInstance().setSendMessageListener(new RongIM.OnSendMessageListener() {
                    @Override
                    public Message onSend(Message message) {
                        return message;
                    }

                    @Override
                    public boolean onSent(Message message, RongIM.SentMessageErrorCode sentMessageErrorCode) {
                        if (sentMessageErrorCode == null) {
                            // Image and voice messages are reported with placeholder text and text
                            // messages with their content. Any other content type emits nothing.
                            // onSent returns false either way.
                            if (message.getContent() instanceof ImageMessage) {
                                dispatchSendMessage(message.getConversationType().getValue(), message.getTargetId(), "[图片]");
                            } else if (message.getContent() instanceof VoiceMessage) {
                                dispatchSendMessage(message.getConversationType().getValue(), message.getTargetId(), "[语音]");
                            } else if (message.getContent() instanceof TextMessage) {
                                TextMessage textMessage = (TextMessage) message.getContent();
                                dispatchSendMessage(message.getConversationType().getValue(), message.getTargetId(), textMessage.getContent());
                            }
                        }
                        return false;
                    }
                });
                Log.d("LoginActivity", "--onSuccess" + userid);
                dispatchConnectEvent(1, 0, userid);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Log.d("LoginActivity", "--onError" + errorCode);
                dispatchConnectEvent(1, errorCode.getValue(), null);
            }
        });
    }

    @Override
    public String getName() {
        return  "RNIMChat";
    }

    /**
     * No constants are exported; JavaScript receives an empty map.
     */
    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        return constants;
    }

    /**
     * The connection runs on the handler thread. Its result arrives later as an RNIMConnect event,
     * not as a return value.
     */
    @ReactMethod
    public void connectIM(final String token) {
        g_messageHandler.post(new Runnable() {
            @Override
            public void run() {
                connect(token);
            }
        });
    }

    /**
     * After logout, an RNIMConnect event with status 0 and error 0 is emitted without waiting for
     * any confirmation from the SDK.
     */
    @ReactMethod
    public void logoutIM() {
        g_messageHandler.post(new Runnable() {
            @Override
            public void run() {
                RongIM.getInstance().logout();
                dispatchConnectEvent(0, 0, null);
            }
        });
    }

    /**
     * The callback gets 1 when the SDK connection status value is 0, and 0 for any other status.
     */
    @ReactMethod
    public void getConnectStatus(final Callback cb) {
        g_messageHandler.post(new Runnable() {
            @Override
            public void run() {
                io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus status = RongIM.getInstance().getCurrentConnectionStatus();
                if (status.getValue() != 0) {
                    cb.invoke(0);
                } else {
                    cb.invoke(1);
                }
            }
        });
    }


    /**
     * conn is 1 for connect results and 0 for logout. userid is included only when non-null, which
     * connect supplies only on success.
     */
    public static void dispatchConnectEvent(int conn, int error, String userid) {
        ReactContext reactContext = g_reactContext;
        if (reactContext != null && reactContext.hasActiveCatalystInstance()) {
            WritableMap params = new WritableNativeMap();
            params.putInt("status", conn);
            params.putInt("error", error);

            if (userid != null) {
                params.putString("userid", userid);
            }

            reactContext.getJSModule(RCTNativeAppEventEmitter.class).emit("RNIMConnect", params);
        }
    }

    /**
     * Sends cmd as a decimal string in the url field with type default, so cmd 3 becomes url "3".
     */
    public static void dispatchGroupEvent(int cmd) {
        dispatchUrlCommand("default", String.valueOf(cmd));
    }

    /**
     * Overwrites the signed-in user's fields in currentUserInfo, storing uid as a decimal string.
     * Until this runs, currentUserInfo stays empty and sent messages carry no user1.
     */
    @ReactMethod
    public void updateUserInfo(final ReadableMap info) {
        g_messageHandler.post(new Runnable() {
            @Override
            public void run() {
                 currentUserInfo.put("id", String.valueOf(info.getInt("uid")));
                 currentUserInfo.put("name", info.getString("name"));
                 currentUserInfo.put("flags", info.getInt("flags"));
                 currentUserInfo.put("icon", info.getString("icon"));
            }
        });
    }

    /**
     * Stores each group and refreshes the SDK group cache. Groups are added or overwritten but
     * never removed, and a null or empty array does nothing.
     */
    @ReactMethod
    public void updateGroupList(final ReadableArray groups) {
        g_messageHandler.post(new Runnable() {
            @Override
            public void run() {
                if (groups == null || groups.size() == 0) return;
                for (int i = 0; i < groups.size(); ++i) {
                    ReadableMap groupMap = groups.getMap(i);
                    // groupid is read as an int and stored under its decimal string, so 1001 is
                    // kept as "1001".
                    String groupid = String.valueOf(groupMap.getInt("groupid"));
                    // When the title or image key is missing, these defaults are used.
                    String title = "机友群";
                    String imageLink = "http://img.example/dfile?md5=group";
                    if (groupMap.hasKey("title")) {
                        title = groupMap.getString("title");
                    }
                    if (groupMap.hasKey("image")) {
                        imageLink = groupMap.getString("image");
                    }
                    Group group = new Group(groupid, title, Uri.parse(imageLink));
                    groupInfoList.put(groupid, group);
                    RongIM.getInstance().refreshGroupInfoCache(group);
                }
            }
        });
    }


    /*
   取字符串的首字母，用于区分汉字和字母
   @param characters 指定的字符串
   @return 大写首字母，无法识别时为#
   */
    public static String getSpells(String characters) {
        // Null or empty input gives "#". Otherwise only the first char counts. An ASCII char (ch
        // >> 7 == 0) is accepted only if it is one of the lowercase letters in firstLetter, and is
        // returned uppercased, so "bob" gives "B". Other ASCII chars, such as digits, uppercase
        // letters, i, u and v, give "#". Non-ASCII chars go through getFirstLetter, so the result
        // can also be "-" for an unmapped code, or empty when getFirstLetter returns null.
        StringBuffer buffer = new StringBuffer();
        if (characters == null || characters.length() == 0) {
            buffer.append("#");
        } else {
            char ch = characters.charAt(0);
            if(ch >> 7 == 0){
                boolean isincheck = false;
                // 判断是否为对照表中的字母
                for(int j = 0; j < firstLetter.length; j++){
                    if(ch == firstLetter[j]){
                        // 首字母是否大写，不是则转换为大写
                        if(ch > 'Z'){
                            ch -= 32;
                        }
                        buffer.append(String.valueOf(ch));
                        isincheck = true;
                    }
                }
                if (!isincheck) buffer.append("#");
            }else{
                Character result = getFirstLetter(ch);
                if (result != null) {
                    buffer.append(String.valueOf(result));
                }
            }
        }
        return buffer.toString();
    }

    /**
     * 获取汉字的首字母
     *
     * @param chinese 汉字
     * @return 大写首字母，非汉字时为null
     */
    public static Character getFirstLetter(char chinese) {
        // Encodes the char as GBK. A first byte in 1..127 means a single-byte code and gives null;
        // otherwise convert maps the bytes. An unsupported charset also gives null.
        byte[] uniCode = null;
        Character result = null;
        try {
            uniCode = String.valueOf(chinese).getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return result;
        }
        if (uniCode[0] < 128 && uniCode[0] > 0) { // 非汉字
            return null;
        } else {
            result = convert(uniCode);
        }
        return result;
    }

    /**
     * Turns a GBK byte pair into a section-position value and finds the interval in
     * secPosValueList that contains it. Each byte is reduced by 160 with wrapping byte arithmetic:
     * bytes 0xB0 and 0xA1 (176 and 161 unsigned) become 16 and 1, giving 16 * 100 + 1 = 1601. That
     * is the first bound, so the result is firstLetter[0] minus 32, 'A'. Values below 1601 or at
     * 5600 and above leave '-'. The array is modified in place and needs at least two bytes.
     */
    public static char convert(byte[] bytes) {
        char result = '-';
        int secPosValue = 0;
        int i;
        for (i = 0; i < bytes.length; i++) {
            bytes[i] -= GB_SP_DIFF;
        }
        secPosValue = bytes[0] * 100 + bytes[1];
        // The loop stops at i = 22 because each test reads secPosValueList[i + 1], and index 23 is
        // the last of its 24 entries.
        for (i = 0; i < 23; i++) {
            if (secPosValue >= secPosValueList[i]
                    && secPosValue < secPosValueList[i + 1]) {
                result = (char) (firstLetter[i]-32);
                break;
            }
        }
        return result;
    }

    /**
     * Rebuilds groupMembers from the given users. userInfoMaps only gains or overwrites entries,
     * so users from earlier calls stay resolvable by the providers. Each user is also pushed into
     * the SDK user cache and, when groupId is non-null, into the group-user cache for that group.
     */
    @ReactMethod
    public void updateUserList(final ReadableArray users, final String groupId) {
        g_messageHandler.post(new Runnable() {
            @Override
            public void run() {
                groupMembers.clear();
                for (int i = 0; i < users.size(); ++i) {
                    Map<String, Object> mUserInfo = new HashMap<String, Object>();
                    ReadableMap rmap = users.getMap(i);
                    String uid = String.valueOf(rmap.getInt("uid"));
                    // A missing name defaults to the uid, and missing icon, tags or itag default
                    // to empty strings.
                    String name = rmap.hasKey("name") ? rmap.getString("name") : uid;
                    String icon = rmap.hasKey("icon") ? rmap.getString("icon") : "";
                    String tags = rmap.hasKey("tags") ? rmap.getString("tags") : "";
                    String itag = rmap.hasKey("itag") ? rmap.getString("itag") : "";
                    mUserInfo.put("uid", uid);
                    mUserInfo.put("name", name);
                    mUserInfo.put("icon", icon);
                    mUserInfo.put("tags", tags);
                    mUserInfo.put("itag", itag);
                    userInfoMaps.put(uid, mUserInfo);
                    // The SDK cache receives the icon exactly as given, even when empty. Only the
                    // UserInfoProvider swaps an empty icon for the default portrait.
                    UserInfo user = new UserInfo(uid, name, Uri.parse(icon));
                    RongIM.getInstance().refreshUserInfoCache(user);
                    if (groupId != null) {
                        // Uses the same display-name rule as the GroupUserInfoProvider, so name Li
                        // with empty itag and tags VIP gives Li-VIP.
                        GroupUserInfo guserInfo= new GroupUserInfo(groupId, uid,
                                name + ("".equals(itag) ? "" : "-" + itag) + ("".equals(tags) ? "" : "-" + tags));
                        RongIM.getInstance().refreshGroupUserInfoCache(guserInfo);
                    }

                    // Buckets are created on first use, so only initials that actually occur
                    // become keys. For example, alice and amy share the "A" list.
                    String letter = getSpells(name);
                    if (!groupMembers.containsKey(letter)) {
                        List<BTUserInfo> list = new ArrayList<>();
                        groupMembers.put(letter, list);
                    }
                    BTUserInfo btUserInfo = new BTUserInfo();
                    btUserInfo.setUserInfo(user);
                    btUserInfo.setItag(itag);
                    btUserInfo.setTags(tags);
                    groupMembers.get(letter).add(btUserInfo);
                    Log.d("RNIMChat", "updateUserList:添加一条用户信息: 当前用户数" + userInfoMaps.size());
                }
            }
        });

    }

    // 打开聊天页面
    @ReactMethod
    public void openConversation(final ReadableMap param) {
        // Does nothing when there is no last activity or no network. ConversationActivity.param is
        // set to the raw request before the chat screen starts. Types equal to PRIVATE or GROUP
        // use their dedicated SDK calls; any other int goes through ConversationType.setValue.
        g_messageHandler.post(new Runnable() {
            @Override
            public void run() {
                final int type = param.getInt("type");
                final String target = param.getString("target");
                // title defaults to an empty string when the key is absent.
                String title = param.hasKey("title") ? param.getString("title") : "";
                Activity activity = RNActivity.lastActivity();
                if (activity != null && CommonUtils.isNetworkConnected(activity)) {
                    ConversationActivity.param = param;
                    if (type == Conversation.ConversationType.PRIVATE.getValue()) {
                        RongIM.getInstance().startPrivateChat(activity, target, title);
                    } else if (type == Conversation.ConversationType.GROUP.getValue()) {
                        RongIM.getInstance().startGroupChat(activity, target, title);
                    } else {
                        io.rong.imlib.model.Conversation.ConversationType convType = io.rong.imlib.model.Conversation.ConversationType.setValue(type);
                        RongIM.getInstance().startConversation(activity, convType, target, title);
                    }
                }
            }
        });
    }

    /**
     * Posted, so it reaches ConversationActivity.setLastTitle only after any openConversation
     * posted earlier has run.
     */
    @ReactMethod
    public void setConversationTitle(final String title) {
        g_messageHandler.post(new Runnable() {
            @Override
            public void run() {
                ConversationActivity.setLastTitle(title);
            }
        });
    }

    /**
     * Not posted to g_messageHandler, so it runs on the calling thread and can run before work
     * still queued there, such as an openConversation posted just before.
     */
    @ReactMethod
    public void finishConversation() {
        ConversationActivity.finishLastActivity();
    }

    /**
     * Uses React's current activity rather than RNActivity.lastActivity. It resets
     * ConversationActivity.param to an empty map, so parameters from an earlier openConversation
     * do not carry over.
     */
    @ReactMethod
    public void enterChatRoom(final String roomid, final String title) {
        g_messageHandler.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = getCurrentActivity();
                if (CommonUtils.isNetworkConnected(activity)) {
                    ConversationActivity.param = new WritableNativeMap();
                    RongIM.getInstance().startConversation(activity, Conversation.ConversationType.CHATROOM, roomid, title);
                }
            }
        });
    }

    /**
     * defMessageCount is forwarded unchanged to joinChatRoom. chatRoomId changes only on success,
     * so after a failed join openChatInput still targets the previously joined room. The callback
     * gets 0 on success or the SDK error code on failure.
     */
    @ReactMethod
    public void joinRoom(final String roomid, final int defMessageCount, final Callback cb) {
        g_messageHandler.post(new Runnable() {
            @Override
            public void run() {
            RongIMClient.getInstance().joinChatRoom(roomid, defMessageCount, new RongIMClient.OperationCallback() {
                @Override
                public void onSuccess() {
                    chatRoomId = roomid;
                    cb.invoke(0);
                }

                @Override
                public void onError(io.rong.imlib.RongIMClient.ErrorCode errorCode) {
                    cb.invoke(errorCode.getValue());
                }
            });
            }
        });
    }

    /**
     * Runs directly instead of being posted, and leaves chatRoomId unchanged. The callback gets 0
     * on success or the SDK error code on failure.
     */
    @ReactMethod
    public void quitRoom(String roomid, final Callback cb) {
        RongIMClient.getInstance().quitChatRoom(roomid, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                cb.invoke(0);
            }

            @Override
            public void onError(io.rong.imlib.RongIMClient.ErrorCode errorCode) {
                cb.invoke(errorCode.getValue());
            }
        });
    }


    @ReactMethod
    public void openChatInput(final ReadableMap touser) {
        g_messageHandler.post(new Runnable() {
            @Override
            public void run() {
                final Dialog inputDialog = new Dialog(getCurrentActivity(), R.style.dialog);
                int touserid = 0;
                String tousername = null;
                if (touser != null){
                    touserid = touser.getInt("uid");
                    tousername = touser.getString("name");
                }

                inputDialog.setContentView(R.layout.chatroom_input);
                chatroomInput = (EditText) inputDialog.findViewById(R.id.chatroom_input);
                chatroomSend = (ImageButton) inputDialog.findViewById(R.id.chatroom_send);

                chatroomSend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String content = chatroomInput.getText().toString();
                        // Empty text neither sends nor closes the dialog.
                        if (!content.isEmpty()) {
                            sendMessage(Conversation.ConversationType.CHATROOM.getValue(), chatRoomId, content, touser);
                            inputDialog.dismiss();
                        }
                    }
                });
                Window dialogWindow = inputDialog.getWindow();
                final WindowManager.LayoutParams windowParams= dialogWindow.getAttributes();
                // Blur is cleared and the window is pinned to the bottom at width wPix, so it
                // spans the screen width read at construction.
                dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
                dialogWindow.setGravity(Gravity.BOTTOM);
                windowParams.width = (int)wPix;
                dialogWindow.setAttributes(windowParams);
                if (touserid == 0) {
                    chatroomInput.setHint("请输入聊天消息！");
                } else {
                    chatroomInput.setHint("@" + tousername + ":");
                }
                // The soft keyboard is requested from the show listener, after the dialog is on
                // screen, using SHOW_IMPLICIT.
                inputDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        InputMethodManager imm = (InputMethodManager) inputDialog.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(chatroomInput, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
                inputDialog.show();
            }
        });
   }

    /**
     * Emits RNIMSendMsg with type, target and content. sendMessage and sendImgTextMsg call it
     * before the SDK send, so JavaScript sees the message even if the send later fails. The send
     * listener in connect calls it after sends the SDK reports.
     */
    public static void dispatchSendMessage(int type, String target, String content) {
        ReactContext reactContext = g_reactContext;
        if (reactContext != null && reactContext.hasActiveCatalystInstance()) {
            WritableMap params = new WritableNativeMap();
            params.putInt("type", type);
            params.putString("target", target);
            params.putString("content", content);
            reactContext.getJSModule(RCTNativeAppEventEmitter.class).emit("RNIMSendMsg", params);
        }
    }

    public static void dispatchUserCommand(String param) {
        dispatchUrlCommand("default", "user://"+param);
    }

    /**
     * Emits RNIMUserCmd with cmd fixed to click, plus the given type and the value under url.
     */
    public static void dispatchUrlCommand(String type, String param) {
        ReactContext reactContext = g_reactContext;
        if (reactContext != null && reactContext.hasActiveCatalystInstance()) {
            WritableMap params = new WritableNativeMap();
            params.putString("cmd", "click");
            params.putString("type", type);
            params.putString("url", param);
            reactContext.getJSModule(RCTNativeAppEventEmitter.class).emit("RNIMUserCmd", params);
        }
    }

    /**
     * Emits RNIMRecvMsg, passing every value through as given, including left.
     */
    public static void dispatchReceiveMessage(int type, String target, String senduid, String content, String recvtime, int left) {
        ReactContext reactContext = g_reactContext;
        if (reactContext != null && reactContext.hasActiveCatalystInstance()) {
            WritableMap params = new WritableNativeMap();
            params.putInt("type", type);
            params.putString("target", target);
            params.putString("content", content);
            params.putString("senduid", senduid);
            params.putString("recvtime", recvtime);
            params.putInt("left", left);
            reactContext.getJSModule(RCTNativeAppEventEmitter.class).emit("RNIMRecvMsg", params);
        }
    }

    /**
     * Emits RNIMRecvCmd with name and data as given. data is a plain string, so JavaScript parses
     * any structure in it.
     */
    public static void dispatchReceiveCommand(int type, String target, String name, String data, int left) {
        ReactContext reactContext = g_reactContext;
        if (reactContext != null && reactContext.hasActiveCatalystInstance()) {
            WritableMap params = new WritableNativeMap();
            params.putInt("type", type);
            params.putString("target", target);
            params.putString("name", name);
            params.putString("data", data);
            params.putInt("left", left);
            reactContext.getJSModule(RCTNativeAppEventEmitter.class).emit("RNIMRecvCmd", params);
        }
    }

    /*------------Message---------*/

    @ReactMethod
    public void sendMessage(int type, String target, final String content, final ReadableMap to_user) {
        // Sends a text message whose JSON extra data is {"user1": currentUserInfo, "user2": {id,
        // name, flags}}. user2 is added only when to_user is non-null, and its name and flags only
        // when present. RNIMSendMsg is emitted before the SDK send, and the outcome is shown only
        // as a toast. If building user1 throws, a toast is shown and nothing is sent.
        dispatchSendMessage(type, target, content);
        TextMessage textMessage = TextMessage.obtain(content);
        final JSONObject currentUserJson = new JSONObject();
        try {
            // getUserInfoJson returns null for an empty currentUserInfo, and org.json's put
            // removes a key given a null value, so user1 is then simply absent.
            currentUserJson.put("user1", getUserInfoJson(currentUserInfo));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(g_reactContext, "error:currentUserJson", Toast.LENGTH_SHORT).show();
            return;
        }
        if (to_user != null) {
            JSONObject toUserJson = new JSONObject();

            try {
                // to_user must contain uid. If reading it throws, toUserJson stays empty but is
                // still attached as user2.
                toUserJson.put("id", String.valueOf(to_user.getInt("uid")));
                if (to_user.hasKey("name")) {
                    toUserJson.put("name", to_user.getString("name"));
                }
                if (to_user.hasKey("flags")) {
                    toUserJson.put("flags", to_user.getInt("flags"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try{
                currentUserJson.put("user2", toUserJson);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        final String extraData = currentUserJson.toString();
        textMessage.setExtra(extraData);
        // The int type goes through ConversationType.setValue here, not through getTypeFromInt as
        // in the conversation queries below.
        RongIMClient.getInstance().sendMessage(io.rong.imlib.model.Conversation.ConversationType.setValue(type),
                target, textMessage, null, null, new RongIMClient.SendMessageCallback() {
            @Override
            public void onSuccess(Integer integer) {
                Toast.makeText(g_reactContext, "发送成功", Toast.LENGTH_SHORT).show();
                JSONObject msgJson = new JSONObject();
                Map<String, Object> map = new HashMap<>();
                // On success, the extra data is parsed back and the user fields are collected into
                // a map keyed by MessageManager constants. A missing user2 name falls back to the
                // id, and missing user2 flags are skipped.
                try {
                    msgJson = new JSONObject(extraData);
                    map.put(MessageManager.MSG_TEXT, content);
                    map.put(MessageManager.USER_1_ID, currentUserInfo.get("id"));
                    if (currentUserInfo.containsKey("name")) {
                        map.put(MessageManager.USER_1_NAME, currentUserInfo.get("name"));
                    }
                    if (currentUserInfo.containsKey("flags")) {
                        map.put(MessageManager.USER_1_FLAGS, currentUserInfo.get("flags"));
                    }
                    if (to_user != null) {
                        JSONObject user2Json = msgJson.getJSONObject("user2");
                        map.put(MessageManager.USER_2_ID, user2Json.get("id"));
                        try {
                            map.put(MessageManager.USER_2_NAME, user2Json.getString("name"));
                        }catch (Exception e) {
                            map.put(MessageManager.USER_2_NAME, user2Json.get("id"));
                        }
                        try {
                            map.put(MessageManager.USER_2_FLAGS, user2Json.getInt("flags"));
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }

            @Override
            public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
                Toast.makeText(g_reactContext, "发送失败", Toast.LENGTH_SHORT).show();
            }
        }, null);
    }


    /**
     * Sends a RichContentMessage built from title, content, imageUri and uri. RNIMSendMsg is
     * emitted first, carrying only content, and the outcome appears as a toast that includes the
     * error code on failure.
     */
    @ReactMethod
    public void sendImgTextMsg(int type, String target, final String title, final String content, final String imageUri, final String uri) {
        Log.d("RNIMChat", "sendImgTextMsg: " + target + ": " + title + ": " + content + ": " + uri);
        dispatchSendMessage(type, target, content);
        RichContentMessage richContentMessage = RichContentMessage.obtain(title, content, imageUri, uri);
        RongIMClient.getInstance().sendMessage(io.rong.imlib.model.Conversation.ConversationType.setValue(type),
                target, richContentMessage, null, null, new RongIMClient.SendMessageCallback() {
                    @Override
                    public void onSuccess(Integer integer) {
                        Toast.makeText(g_reactContext, "发送成功", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
                        Toast.makeText(g_reactContext, "发送失败" + errorCode, Toast.LENGTH_SHORT).show();
                    }
                }, null);

    }

    /**
     * The test methods emit fixed sample events straight to JavaScript without touching the SDK.
     */
    @ReactMethod
    public void testSendMessage() {
        dispatchSendMessage(0,"10001", "hello send");
    }

    @ReactMethod
    public void testUserCommand() {
        dispatchUserCommand("1234");
    }

    @ReactMethod
    public void testUrlCommand() {
        dispatchUrlCommand("click", "www.test.com");
    }

    @ReactMethod
    public void testReceiveMessage() {
        dispatchReceiveMessage(0, "10001", "10003", "hello message", "一分钟前", 0);
    }

    @ReactMethod
    public void testReceiveCommand() {
        // Emits a sample RNIMRecvCmd whose data string describes an Add operation for one user.
        dispatchReceiveCommand(0, "10001", "10003", "{'op': 'Add', 'user': {'uid': 1234, 'name': 'test', 'icon': 'img0', 'itag': 'A', 'tags': 'B'}}", 0);
    }

    /**
     * Each int is mapped by getTypeFromInt, so values outside 0..9 become null entries in the
     * array handed to the SDK. The callback gets the SDK's total count.
     */
    @ReactMethod
    public void getUnreadCount(ReadableArray conversationTypesJs, final Callback cb) {
        io.rong.imlib.model.Conversation.ConversationType[] conversationTypeArray = new io.rong.imlib.model.Conversation.ConversationType[conversationTypesJs.size()];
        for (int i = 0; i< conversationTypesJs.size(); i++) {
            conversationTypeArray[i] = getTypeFromInt(conversationTypesJs.getInt(i));
        }
        RongIM.getInstance().getUnreadCount(conversationTypeArray, new RongIMClient.ResultCallback<Integer>() {
            @Override
            public void onSuccess(Integer integer) {
                cb.invoke(integer);
                Log.d("RNIMChat", "getUnreadCount:success:" + integer);
            }

            @Override
            public void onError(io.rong.imlib.RongIMClient.ErrorCode errorCode) {
                // On error JS gets 0, as getConversationNotificationStatus does.
                Log.e("RNIMChat", "getUnreadCount: failed: " + errorCode.getValue());
                cb.invoke(0);
            }
        });
    }

    /**
     * The result is only logged; JavaScript gets no callback.
     */
    @ReactMethod
    public void clearMessagesUnreadStatus(int type, final String target) {
        io.rong.imlib.model.Conversation.ConversationType conversationType =
                getTypeFromInt(type);
        RongIM.getInstance().clearMessagesUnreadStatus(conversationType, target, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                Log.d("RNIMChat","clearMessageUnreadStatus: success:" + target);
            }

            @Override
            public void onError(io.rong.imlib.RongIMClient.ErrorCode errorCode) {
                Log.e("RNIMChat", "clearMessageUnreadStatus: failed:" + errorCode);
            }
        });
    }

    /**
     * Returns an array of items, each with type, target, title, unread, lastmsg, senttime and
     * lastuid. The callback gets an empty array when the SDK list is null. On error the failure is
     * only logged and the callback is never invoked.
     */
    @ReactMethod
    public void getConversationList(ReadableArray conversationTypesJs, final Callback cb) {
        io.rong.imlib.model.Conversation.ConversationType[] conversationTypeArray = new io.rong.imlib.model.Conversation.ConversationType[conversationTypesJs.size()];
        for (int i = 0; i< conversationTypesJs.size(); i++) {
            conversationTypeArray[i] = getTypeFromInt(conversationTypesJs.getInt(i));
        }

        RongIM.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<io.rong.imlib.model.Conversation> conversations) {
                WritableArray items = new WritableNativeArray();
                if (conversations == null) {
                    cb.invoke(items);
                } else {
                    for (int j = 0;j < conversations.size(); j++) {
                        WritableMap item = new WritableNativeMap();
                        Conversation conversation = conversations.get(j);
                        item.putInt("type", conversation.getConversationType().getValue());
                        item.putString("target", conversation.getTargetId());
                        item.putString("title", conversation.getConversationTitle());
                        item.putInt("unread", conversation.getUnreadMessageCount());
                        // lastmsg is set only for the five content types below. Text, notification
                        // and rich content use their own text, voice and image use placeholders,
                        // and any other type leaves the key out.
                        MessageContent content = conversation.getLatestMessage();
                        if (content instanceof TextMessage) {
                            item.putString("lastmsg",((TextMessage) content).getContent());
                        } else if (content instanceof VoiceMessage) {
                            item.putString("lastmsg", "[语音]");
                        } else if (content instanceof ImageMessage) {
                            item.putString("lastmsg", "[图片]");
                        } else if (content instanceof InformationNotificationMessage) {
                            item.putString("lastmsg", ((InformationNotificationMessage) content).getMessage());
                        } else if (content instanceof RichContentMessage) {
                            item.putString("lastmsg", ((RichContentMessage) content).getContent());
                        }
                        // getSentTime is in milliseconds, and long division truncates before the
                        // value widens to double, so 12345678 becomes 12345.0 seconds.
                        item.putDouble("senttime", conversation.getSentTime() / 1000);
                        item.putString("lastuid", conversation.getSenderUserId());
                        items.pushMap(item);
                    }
                    cb.invoke(items);
                }
            }

            @Override
            public void onError(io.rong.imlib.RongIMClient.ErrorCode errorCode) {
                Log.d("RNIMChat", "getConversationList: failed: " + errorCode);
            }
        }, conversationTypeArray);
    }

    /**
     * Removes the conversation for the mapped type. The outcome is only logged.
     */
    @ReactMethod
    public void removeConversation(int type, final String target) {
        io.rong.imlib.model.Conversation.ConversationType conversationType = getTypeFromInt(type);
        RongIM.getInstance().removeConversation(conversationType, target, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                Log.d("RNIMChat", "removeConversation：" + target);
            }

            @Override
            public void onError(io.rong.imlib.RongIMClient.ErrorCode errorCode) {
                Log.e("RNIMChat", "removeConversation: failed:" + errorCode);
            }
        });
    }

    /**
     * The callback gets 1 for DO_NOT_DISTURB, and 0 for NOTIFY, any other status, or an error.
     */
    @ReactMethod
    public void getConversationNotificationStatus(int type, final String target, final Callback cb) {
        io.rong.imlib.model.Conversation.ConversationType conversationType = getTypeFromInt(type);
        RongIM.getInstance().getConversationNotificationStatus(conversationType, target, new RongIMClient.ResultCallback<io.rong.imlib.model.Conversation.ConversationNotificationStatus>() {
            @Override
            public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
                Log.d("RNIMChat", "getConversationNotificationStatus: success:" + conversationNotificationStatus);
                if (conversationNotificationStatus == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB) {
                    cb.invoke(1);
                } else {
                    cb.invoke(0);
                }
            }

            @Override
            public void onError(io.rong.imlib.RongIMClient.ErrorCode errorCode) {
                Log.e("RNIMChat", "getConversationNotificationStatus:" + errorCode);
                cb.invoke(0);
            }
        });
    }

    /**
     * status 0 maps to NOTIFY and 1 to DO_NOT_DISTURB; any other value gives null. The result is
     * only logged.
     */
    @ReactMethod
    public void setConversationNotificationStatus(int type, final String target, final int status) {
        io.rong.imlib.model.Conversation.ConversationType conversationType = getTypeFromInt(type);
        RongIM.getInstance().setConversationNotificationStatus(conversationType, target, getStatusFromInt(status), new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
            @Override
            public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
                Log.d("RNIMChat", "setConversationNotificationStatus: success:" +status);
                Log.i("RNIMChat", "setConversationNotificationStatus:" + target);
            }

            @Override
            public void onError(io.rong.imlib.RongIMClient.ErrorCode errorCode) {
                Log.e("RNIMChat", "setConversationNotificationStatus:failed:" + status + "错误码：" + errorCode);
            }
        });
    }
    /**
     * Maps the JavaScript ints 0..9 to conversation types in the order listed. Any other int gives
     * null.
     */
    public io.rong.imlib.model.Conversation.ConversationType getTypeFromInt(int type) {
        io.rong.imlib.model.Conversation.ConversationType ctype = null;
        switch (type) {
            case 0: ctype = io.rong.imlib.model.Conversation.ConversationType.NONE; break;
            case 1: ctype = io.rong.imlib.model.Conversation.ConversationType.PRIVATE; break;
            case 2: ctype = io.rong.imlib.model.Conversation.ConversationType.DISCUSSION; break;
            case 3: ctype = io.rong.imlib.model.Conversation.ConversationType.GROUP; break;
            case 4: ctype = io.rong.imlib.model.Conversation.ConversationType.CHATROOM; break;
            case 5: ctype = io.rong.imlib.model.Conversation.ConversationType.CUSTOMER_SERVICE; break;
            case 6: ctype = io.rong.imlib.model.Conversation.ConversationType.SYSTEM; break;
            case 7: ctype = io.rong.imlib.model.Conversation.ConversationType.APP_PUBLIC_SERVICE; break;
            case 8: ctype = io.rong.imlib.model.Conversation.ConversationType.PUBLIC_SERVICE; break;
            case 9: ctype = io.rong.imlib.model.Conversation.ConversationType.PUSH_SERVICE; break;
        }
        return ctype;
    }

    /**
     * Only 0 and 1 are mapped, matching the 0/1 encoding that getConversationNotificationStatus
     * sends to JavaScript.
     */
    public Conversation.ConversationNotificationStatus getStatusFromInt(int value) {
        Conversation.ConversationNotificationStatus status= null;
        switch (value) {
            case 0: status = Conversation.ConversationNotificationStatus.NOTIFY; break;
            case 1: status = Conversation.ConversationNotificationStatus.DO_NOT_DISTURB; break;
        }
        return status;
    }

    /**
     * Copies each entry into a new JSONObject. An empty map yields null rather than an empty
     * object, and an entry that org.json rejects is printed and skipped.
     */
    public JSONObject getUserInfoJson(Map<String, Object> userInfoMap) {
        JSONObject currentUserInfoJson = new JSONObject();
        if (userInfoMap.isEmpty()) {
            currentUserInfoJson = null;
        } else {
            Set<String> keySet = userInfoMap.keySet();
            Iterator<String> iterator = keySet.iterator();

            while (iterator.hasNext()) {
                String key = iterator.next();
                try {
                    currentUserInfoJson.put(key, userInfoMap.get(key));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return currentUserInfoJson;
    }

    /**
     * Shared map from uid string to profile (uid, name, icon, tags, itag). updateUserList fills it
     * and the providers in connect read it. The constructor creates it only when null, and nothing
     * in this class removes entries.
     */
    public static Map<String,Map<String, Object>> userInfoMaps = null;

}
