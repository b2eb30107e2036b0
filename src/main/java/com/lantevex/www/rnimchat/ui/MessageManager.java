/*
 * Turns incoming Rong IM messages into events for RNIMChat and keeps its member caches in step
 * with group changes. One shared instance is reached through getMsgManager, and init must run once
 * to register the receive listener. Text, image and voice messages go to
 * RNIMChat.dispatchReceiveMessage, with images and voice sent as placeholder labels. Information
 * notifications carry a JSON extra whose "op" picks the update. Add and Invite fill
 * RNIMChat.userInfoMaps, the Rong user and group-user caches, and RNIMChat.groupMembers, the
 * letter lists MentionedMemberActivity reads. Quit only drops the userInfoMaps entry. Add, Quit
 * and unknown ops are also forwarded as commands.
 */
package com.lantevex.www.rnimchat.ui;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lantevex.www.rnimchat.BTUserInfo;
import com.lantevex.www.rnimchat.R;
import com.lantevex.www.rnimchat.RNIMChat;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageManager {
    public static String USER_1_NAME = "user1Name";       //发送者姓名
    public static String USER_2_NAME = "user2Name";       //接收者姓名
    public static String USER_1_ID = "user1Id";          //发送者ID
    public static String USER_2_ID = "user2Id";          //接收者ID
    public static String MSG_TEXT = "textMsg";
    public static String USER_1_FLAGS = "user1Flags";    //发送者flag
    public static String USER_2_FLAGS = "user2Flags";     //接收者flag

    private final String TAG = "MessageManager";
    private String roomId = null;
    private int MaxMsg = 100;
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Holder idiom: the JVM creates the instance only when the holder class is first used, on the
     * first getMsgManager call, and class initialisation makes that happen once.
     */
    private  static class ManagerHolder{
        private static MessageManager instance = new MessageManager();
    }

    private final static int BT_CHAT_MSG_TEXT = 0;

    private MessageManager(){}

    public static MessageManager getMsgManager(){
        return ManagerHolder.instance;
    }

    /**
     * Must run before messages arrive; nothing is forwarded until the listener is set.
     */
    public void init(){
        /**
         *设置消息接收监听器.
         */
        setMessageListener();
    }

    public void setMessageListener() {
        RongIM.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
            @Override
            public boolean onReceived(Message message, int left) {
                // The received time is formatted in the default locale's date-time style. Every
                // dispatch below passes this string, with left passed through unchanged.
                DateFormat dataformat = SimpleDateFormat.getDateTimeInstance();
                String recvDate = dataformat.format(message.getReceivedTime());

                Log.d("MessageManager","收到一条消息");

                if(message.getContent() instanceof TextMessage) {
                    Log.d("MessageManager", "TextMessage");
                    TextMessage textMessage = (TextMessage) message.getContent();
                    // The text message's extra field, not its body, is forwarded here.
                    RNIMChat.dispatchReceiveMessage(message.getConversationType().getValue(),
                            message.getTargetId(),
                            message.getSenderUserId(),
                            textMessage.getExtra(),
                            recvDate, left);
                } else if(message.getContent() instanceof InformationNotificationMessage ) {
                    InformationNotificationMessage ifmNtfMsg = (InformationNotificationMessage)message.getContent();

                    // The notification text is forwarded before its extra is parsed, so it is
                    // delivered even when the extra is missing or not valid JSON.
                    RNIMChat.dispatchReceiveMessage(message.getConversationType().getValue(),
                            message.getTargetId(),
                            message.getSenderUserId(),
                            ifmNtfMsg.getMessage(),
                            recvDate, left);

                    // Created on demand so the Add and Invite branches can store members without a
                    // null check.
                    if (RNIMChat.userInfoMaps == null)
                        RNIMChat.userInfoMaps = new HashMap<>();

                    String op;

                    Map<String, Object> userInfo = new HashMap<>();

                    String ifmNtfMsgExtra = ifmNtfMsg.getExtra();
                    // Without an extra there is no op to act on.
                    if (ifmNtfMsgExtra == null)
                        return false;

                    JSONObject body;
                    try {
                        body = new JSONObject(ifmNtfMsgExtra);
                        // A missing or malformed op ends handling with false; the message was
                        // already forwarded above.
                        op = body.getString("op");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return false;
                    }

                    if (op.equals("Add")) {
                        String uid;
                        String usname;
                        String usicon;
                        String itag = "";
                        String tags = "";

                        JSONObject user;
                        // uid is the one required field; without it the Add is dropped and the
                        // listener returns true.
                        try {
                            user = body.getJSONObject("user");
                            uid = user.getString("uid");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return true;
                        }

                        userInfo.put("uid", uid);


                        try {
                            usname = user.getString("name");
                            userInfo.put("name", usname);
                        } catch (Exception e) {
                            // The name falls back to the uid, so the member still has a label and
                            // an index key.
                            usname = uid;

                            userInfo.put("name", usname);
                            e.printStackTrace();
                        }

                        try {
                            usicon = user.getString("icon");
                            userInfo.put("icon", usicon);
                        } catch (JSONException e) {
                            // The default portrait resource URI goes only to the Rong cache below;
                            // userInfo gets no icon entry in this case.
                            usicon = "android.resource://com.lantevex.www.btrn_android/" + R.drawable.rc_ic_def_coversation_portrait;
                            e.printStackTrace();
                        }

                        // itag and tags default to empty strings and are stored in the map either
                        // way.
                        try {
                            itag = user.getString("itag");
                            userInfo.put("itag", itag);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            userInfo.put("itag", itag);
                            Log.d(TAG, "OnReceive:InformationNotification:itag=null");
                        }

                        try {
                            tags = user.getString("tags");
                            userInfo.put("tags", tags);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            userInfo.put("tags", tags);
                            Log.d(TAG, "OnReceive:InformationNotification:tags=null");
                        }

                        // A repeated Add for the same uid replaces the earlier map entry.
                        RNIMChat.userInfoMaps.put(uid, userInfo);

                        final UserInfo mUserInfo = new UserInfo(uid, usname, Uri.parse(usicon));
                        RongIM.getInstance().refreshUserInfoCache(mUserInfo);

                        // The group display name joins the non-empty parts with '-': name N, itag
                        // T and empty tags give "N-T".
                        GroupUserInfo groupUserInfo = new GroupUserInfo(message.getTargetId(),
                                uid,
                                usname + (itag.equals("")?"":"-"+itag) + (tags.equals("")?"":"-"+tags));

                        RongIM.getInstance().refreshGroupUserInfoCache(groupUserInfo);

                        // getSpells turns the name into the index key. A list is created the first
                        // time a key is seen, and the member is appended to it.
                        String index = RNIMChat.getSpells(usname);

                        if (!RNIMChat.groupMembers.containsKey(index)) {
                            List<BTUserInfo> list = new ArrayList<>();
                            RNIMChat.groupMembers.put(index, list);
                        }

                        BTUserInfo btUserInfo = new BTUserInfo();
                        btUserInfo.setUserInfo(mUserInfo);
                        btUserInfo.setItag(itag);
                        btUserInfo.setTags(tags);
                        RNIMChat.groupMembers.get(RNIMChat.getSpells(usname)).add(btUserInfo);
                        // 将操作作为命令分发
                        RNIMChat.dispatchReceiveCommand(message.getConversationType().getValue(),
                                message.getTargetId(), op,
                                ifmNtfMsg.getExtra(), left);
                    } else if (op.equals("Quit")) {
                        // Nothing to remove if no member was ever cached.
                        if (RNIMChat.userInfoMaps == null)
                            return false;
                        // The uid comes from user.uid when present; otherwise remove is called
                        // with null. groupMembers and the Rong caches are not changed here.
                        RNIMChat.userInfoMaps.remove(body.optJSONObject("user") == null ? null : body.optJSONObject("user").optString("uid"));
                        // 从群聊中退出
                        RNIMChat.dispatchReceiveCommand(message.getConversationType().getValue(),
                                message.getTargetId(), op,
                                ifmNtfMsg.getExtra(), left);
                    } else if (op.equals("Invite")) {
                        JSONObject each;
                        String usname, usicon, usid;

                        // The current user's id, used below to skip the local user in the invite
                        // list.
                        String me = RongIM.getInstance().getCurrentUserId();

                        JSONArray users = null;
                        try {
                            users = body.getJSONArray("users");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return true;
                        }

                        // Each invited user is parsed like an Add entry. An element that cannot be
                        // read is skipped, but one without a uid returns false and drops the rest
                        // of the array.
                        for (int i = 0; i < users.length(); i++) {
                            Map<String, Object> newGroupUser = new HashMap<>();
                            try {
                                each = (JSONObject) users.get(i);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                continue;
                            }

                            try {
                                usid = each.getString("uid");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return false;
                            }

                            newGroupUser.put("uid", usid);

                            String usitag = "";
                            String ustags = "";

                            try {
                                usname = each.getString("name");
                            } catch (Exception e) {
                                usname = usid;
                            }

                            newGroupUser.put("name", usname);

                            try {
                                usicon = each.getString("icon");
                            } catch (JSONException e) {
                                usicon = "android.resource://com.lantevex.www.btrn_android/" + R.drawable.rc_ic_def_coversation_portrait;
                                e.printStackTrace();
                            }

                            newGroupUser.put("icon", usicon);

                            // Built before itag and tags are read because UserInfo takes only the
                            // id, name and portrait.
                            final UserInfo newUserInfo = new UserInfo(usid, usname, Uri.parse(usicon));

                            try {
                                usitag = each.getString("itag");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            newGroupUser.put("itag", usitag);

                            try {
                                ustags = each.getString("tags");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            newGroupUser.put("tags", ustags);

                            // Same name-itag-tags format as the Add branch, with empty parts left
                            // out.
                            GroupUserInfo groupUserInfo = new GroupUserInfo(message.getTargetId(),
                                    usid,
                                    usname + (usitag.equals("") ? usitag : "-" + usitag)
                                            + (ustags.equals("") ? ustags : "-" + ustags));

                            // Only other users are cached and indexed. No command is dispatched
                            // for Invite.
                            if (!usid.equals(me)) {
                                RNIMChat.userInfoMaps.put(usid, newGroupUser);
                                RongIM.getInstance().refreshUserInfoCache(newUserInfo);
                                RongIM.getInstance().refreshGroupUserInfoCache(groupUserInfo);

                                String index = RNIMChat.getSpells(usname);

                                if (!RNIMChat.groupMembers.containsKey(index)) {
                                    List<BTUserInfo> list = new ArrayList<>();
                                    RNIMChat.groupMembers.put(index, list);
                                }

                                BTUserInfo btUserInfo = new BTUserInfo();
                                btUserInfo.setUserInfo(newUserInfo);
                                btUserInfo.setItag(usitag);
                                btUserInfo.setTags(ustags);
                                RNIMChat.groupMembers.get(RNIMChat.getSpells(usname)).add(btUserInfo);
                            }
                        }
                    } else {
                        // 将操作作为命令分发
                        RNIMChat.dispatchReceiveCommand(message.getConversationType().getValue(),
                                                        message.getTargetId(), op,
                                ifmNtfMsg.getExtra(), left);
                    }
                } else if(message.getContent() instanceof ImageMessage) {
                    // Images and voice are forwarded as fixed placeholder labels rather than their
                    // content.
                    RNIMChat.dispatchReceiveMessage(message.getConversationType().getValue(),
                            message.getTargetId(),
                            message.getSenderUserId(),
                            "[图片]",
                            recvDate, left);
                } else if(message.getContent() instanceof VoiceMessage) {
                    RNIMChat.dispatchReceiveMessage(message.getConversationType().getValue(),
                            message.getTargetId(),
                            message.getSenderUserId(),
                            "[语音]",
                            recvDate, left);
                } else if(message.getContent() instanceof  TextMessage) {
                    TextMessage textMsg = (TextMessage)message.getContent();
                    RNIMChat.dispatchReceiveMessage(message.getConversationType().getValue(),
                            message.getTargetId(),
                            message.getSenderUserId(),
                            textMsg.getContent(),
                            recvDate, left);
                }

                // Every path that reaches here returns false.
                return false;
            }
        });
    }
}
