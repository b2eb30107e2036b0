/*
 * Shows a RongIM conversation screen whose title bar, menus and optional React Native header come
 * from the static map param, which must be filled before the activity starts. onCreate parses
 * param first. It then reads the target id, conversation type and title from the intent's data
 * URI, builds the title-bar buttons and popup menus, and registers mention, permission and typing
 * listeners with RongIM. Typing changes reach the title through a Handler that switches between
 * the normal title and two typing texts. The newest instance is held in a static field for
 * setLastTitle and finishLastActivity, and onDestroy clears it and the listeners.
 */
package com.lantevex.www.rnimchat.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lantevex.www.rnapputils.RNActivity;
import com.lantevex.www.rnapputils.RNRootView;
import com.lantevex.www.rnimchat.R;
import com.lantevex.www.rnimchat.RNIMChat;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import io.rong.imkit.RongIM;
import io.rong.imkit.mention.IMentionedInputListener;
import io.rong.imkit.mention.RongMentionManager;
import io.rong.imlib.MessageTag;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.TypingMessage.TypingStatus;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;

public class ConversationActivity extends FragmentActivity implements DefaultHardwareBackBtnHandler {
    /**
     * Must be set before the activity starts, because onCreate reads it at once. It supplies the
     * keys menus, tools, topprops, topview and topheight.
     */
    public static ReadableMap param;

    private String mTargetId;
    private Conversation.ConversationType mConversationType;

    /**
     * Serves both as the Handler code that restores the normal title and as the request code when
     * MentionedMemberActivity is started.
     */
    public final static int SET_TARGETID_TITLE = 0;

    public final static int SET_TEXT_TYPING_TITLE = 1;
    /**
     * Title shown while the peer's typing status is for a text message; the one below is for a
     * voice message.
     */
    private final String TextTypingTitle = "对方正在输入...";

    public final static int SET_VOICE_TYPING_TITLE = 2;
    private final String VoiceTypingTitle = "对方正在讲话...";

    /**
     * Title taken from the intent URI, kept so the Handler can put it back when typing stops.
     */
    private String mTitle;
    private Handler mHandler;

    private String TAG = "ConversationActivity";
    /**
     * Stays null unless a top view is created; onPause and onResume check it before forwarding.
     */
    private ReactInstanceManager mReactInstanceManager = null;
    /**
     * React root view shown above the conversation; onDestroy unmounts it.
     */
    private RNRootView mTopView = null;
    private WindowManager wm = null;
    private ReadableArray menuArray = null;
    private ReadableArray conversationTools = null;
    private Bundle topBundle = null;
    private String topModuleName = null;
    private int topViewHeight = 0;
    /**
     * Sub-action lists of the first and second menus, read from each menu's sub key. A popup is
     * built from them on each tap.
     */
    private ReadableArray actionlist1 = null;
    private ReadableArray actionlist2 = null;
    private ReadableMap menu1 = null;
    private ReadableMap menu2 = null;

    /**
     * The most recently created instance, used by the static helpers. onCreate sets it, and
     * onDestroy clears it only if it still points to the instance being destroyed.
     */
    private static ConversationActivity g_lastActivity = null;

    /**
     * Changes the title of the latest conversation screen and does nothing when none is open.
     */
    public static void setLastTitle(String title) {
        if (g_lastActivity != null) {
            TemplateTitle t = (TemplateTitle) g_lastActivity.findViewById(R.id.chat_title);
            t.setTitleText(title);
        }
    }

    /**
     * Finishes the latest conversation screen and drops the reference at once, so a second call
     * does nothing.
     */
    public static void finishLastActivity() {
        if (g_lastActivity != null) {
            g_lastActivity.finish();
            g_lastActivity = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recorded first, so the static helpers reach this instance even when onCreate returns
        // early for lack of a data URI.
        g_lastActivity = this;
        setContentView(R.layout.conversation);

        // Only the first two menus are kept: index 0 becomes menu1, index 1 becomes menu2, and the
        // loop stops there. A menu with a sub array gets a popup of actions; one without it is a
        // single command.
        if (param.hasKey("menus")) {
            menuArray = param.getArray("menus");
            if (menuArray != null) {
                for (int i = 0; i < menuArray.size(); i++) {
                    if (i == 0) {
                        menu1 = menuArray.getMap(i);
                        if (menu1.hasKey("sub")){
                            actionlist1 = menu1.getArray("sub");
                        }
                    } else if (i == 1) {
                        menu2 = menuArray.getMap(i);
                        if (menu2.hasKey("sub")){
                            actionlist2 = menu2.getArray("sub");
                        }
                        break;
                    }
                }
            }
        }

        if (param.hasKey("tools")) {
            conversationTools = param.getArray("tools");
        }

        //获取外部传递过来的信息
        if (param.hasKey("topprops")) {
            // topprops becomes the initial props Bundle of the React top view.
            topBundle = Arguments.toBundle(param.getMap("topprops"));
        }
        if (param.hasKey("topview")) {
            topModuleName = param.getString("topview");
        }
        if (param.hasKey("topheight")) {
            topViewHeight = param.getInt("topheight");
        }

        wm = this.getWindowManager();

        Intent intent = getIntent();
        // Without a data URI onCreate ends here. The menus are parsed, but no title, buttons,
        // listeners, top view or Handler are set up.
        if (intent == null || intent.getData() == null) {
            return;
        }

        // targetId and title are query parameters of the same URI.
        mTargetId = intent.getData().getQueryParameter("targetId");
        // The last path segment names the conversation type. It is upper-cased to match the enum
        // constant, so "private" becomes PRIVATE in any device locale. valueOf throws for an
        // unknown name.
        mConversationType = Conversation.ConversationType.valueOf(intent.getData().getLastPathSegment().toUpperCase(Locale.ROOT));
        mTitle = intent.getData().getQueryParameter("title");//获得会话的 title

        // The title bar starts with the URI title; typing updates may replace it later.
        TemplateTitle title = (TemplateTitle) findViewById(R.id.chat_title);
        title.setTitleText(mTitle);

        // The first menu drives the title bar's first extra button, and its icon name is resolved
        // by getMenuDrawable.
        if (menu1 != null) {

            String ico1 = menu1.getString("icon");
            title.setMoreImg(getMenuDrawable(ico1));
            if (menu1.hasKey("sub")) {
                title.setMoreImgAction(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // An empty or absent sub list makes the button do nothing.
                        if (actionlist1 == null || actionlist1.size()<1)
                        return;

                        LayoutInflater inflater = LayoutInflater.from(ConversationActivity.this);
                        // A new popup is built on every tap from the current actionlist1.
                        final PopupWindow pWindow = new PopupWindow(ConversationActivity.this);

                        LinearLayout menuLayout = (LinearLayout) inflater.inflate(R.layout.popmenu_layout, null);
                        // One row per action. pos is copied into a final local so each row's
                        // listener sends its own cmd and then closes the popup. The last row's
                        // divider is hidden.
                        for (int i=0;i<actionlist1.size();i++){
                            View menuItem = inflater.inflate(R.layout.conversation_meun, null);
                            TextView text = (TextView)menuItem.findViewById(R.id.con_item_text);
                            final View divider = menuItem.findViewById(R.id.con_menu_divide_line);
                            final int pos = i;
                            if (i == actionlist1.size()-1)
                            {
                                divider.setVisibility(View.INVISIBLE);
                            }
                            text.setText(actionlist1.getMap(i).getString("text"));

                            text.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    RNIMChat.dispatchGroupEvent(actionlist1.getMap(pos).getInt("cmd"));
                                    pWindow.dismiss();
                                }
                            });

                            menuLayout.addView(menuItem);
                        }

                        // The popup is sized to its content, focusable, and closed by touches
                        // outside it. It is shown below the button, shifted 10 px to the right.
                        pWindow.setContentView(menuLayout);
                        pWindow.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
                        //设置PopupWindow的高度
                        pWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
                        //设置PopupWindow的动画
                        pWindow.setAnimationStyle(-1);
                        //设置PopupWindow可获得焦点
                        pWindow.setFocusable(true);
                        //设置PopupWindow可触摸
                        pWindow.setTouchable(true);
                        //设置非PopupWindow区域可触摸
                        pWindow.setOutsideTouchable(true);

                        pWindow.setBackgroundDrawable(new ColorDrawable(Color.alpha(50)));
                        pWindow.showAsDropDown(view, 10, 0);

                    }
                });

            } else {
                // Without sub actions the button sends the menu's own cmd directly.
                title.setMoreImgAction(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RNIMChat.dispatchGroupEvent(menu1.getInt("cmd"));
                    }
                });
            }
        } else {
            // With no first menu the button gets 0, the same value getMenuDrawable returns for an
            // unknown icon name.
            title.setMoreImg(0);
        }

        // The second menu repeats the first menu's logic for the second title-bar button, using
        // menu2 and actionlist2.
        if (menu2 != null) {
            String ico2 = menu2.getString("icon");
            title.setMoreImg2(getMenuDrawable(ico2));
            if (menu2.hasKey("sub")) {
                title.setMoreImg2Action(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (actionlist2 == null || actionlist2.size()<1)
                            return;

                        LayoutInflater inflater = LayoutInflater.from(ConversationActivity.this);
                        final PopupWindow pWindow = new PopupWindow(ConversationActivity.this);

                        LinearLayout menuLayout = (LinearLayout) inflater.inflate(R.layout.popmenu_layout, null);
                        for (int i=0;i<actionlist2.size();i++){
                            View menuItem = inflater.inflate(R.layout.conversation_meun, null);
                            TextView text = (TextView)menuItem.findViewById(R.id.con_item_text);
                            final View divider = menuItem.findViewById(R.id.con_menu_divide_line);
                            final int pos = i;
                            if (i == actionlist2.size()-1)
                            {
                                divider.setVisibility(View.INVISIBLE);
                            }
                            text.setText(actionlist2.getMap(i).getString("text"));

                            text.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    RNIMChat.dispatchGroupEvent(actionlist2.getMap(pos).getInt("cmd"));
                                    pWindow.dismiss();
                                }
                            });

                            menuLayout.addView(menuItem);
                        }

                        pWindow.setContentView(menuLayout);
                        pWindow.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
                        //设置PopupWindow的高度
                        pWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
                        //设置PopupWindow的动画
                        pWindow.setAnimationStyle(-1);
                        //设置PopupWindow可获得焦点
                        pWindow.setFocusable(true);
                        //设置PopupWindow可触摸
                        pWindow.setTouchable(true);
                        //设置非PopupWindow区域可触摸
                        pWindow.setOutsideTouchable(true);

                        pWindow.setBackgroundDrawable(new ColorDrawable(Color.alpha(50)));
                        pWindow.showAsDropDown(view, 10, 0);

                    }
                });

            } else {
                title.setMoreImg2Action(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RNIMChat.dispatchGroupEvent(menu2.getInt("cmd"));
                    }
                });
            }
        } else {
            // Likewise 0 when there is no second menu.
            title.setMoreImg2(0);
        }


        // When the input asks for a mention, MentionedMemberActivity is started for a result with
        // request code SET_TARGETID_TITLE, and the listener returns true.
        RongMentionManager.getInstance().setMentionedInputListener(new IMentionedInputListener() {
            @Override
            public boolean onMentionedInput(Conversation.ConversationType conversationType, String s) {
                Intent intent = new Intent();
                intent.setClass(ConversationActivity.this, MentionedMemberActivity.class);
                startActivityForResult(intent, SET_TARGETID_TITLE);

                return true;
            }
        });

        // The permission listener is registered only from Android 6.0 (API 23), where Activity has
        // checkSelfPermission, requestPermissions and shouldShowRequestPermissionRationale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            RongIM.getInstance().setRequestPermissionListener(new RongIM.RequestPermissionsListener() {
                @Override
                public void onPermissionRequest(String[] permissions, int requestCode) {
                    for (String permission : permissions) {
                        // When a rationale should be shown, the permission is requested again
                        // directly. Otherwise a dialog points to settings if it is missing, and
                        // the loop stops there; granted ones are passed over.
                        if (shouldShowRequestPermissionRationale(permission)) {
                            requestPermissions(new String[]{
                                    permission
                            }, requestCode);
                        } else {
                            int permissionResult = checkSelfPermission(permission);
                            if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                                // if has not got permission
                                new AlertDialog.Builder(ConversationActivity.this).setMessage("你需要在设置里打开以下权限:" + permission)
                                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                            // The confirm button requests that one permission
                                            // again, with the request code RongIM passed in.
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                requestPermissions(new String[]{
                                                        permission
                                                }, requestCode);
                                            }
                                        })
                                        .setNegativeButton("取消", null)
                                        .create()
                                        .show();
                                break;
                            }
                        }
                    }
                }
            });
        }

        // The React top view is added only when a module name is given and the height is nonzero.
        if (topModuleName != null && topModuleName.length() > 0 && topViewHeight != 0)
        {
            LinearLayout topLayout = (LinearLayout) findViewById(R.id.chat_toplayout);
            RNRootView topView = mTopView = new RNRootView(this, topModuleName);
            // The manager comes from RNActivity and is shared, and this activity forwards pause
            // and resume to it.
            mReactInstanceManager = RNActivity.instanceManager();
            topView.startReactApplication(mReactInstanceManager, topModuleName, topBundle);

            // Full width, with topheight treated as dp and converted to pixels, e.g. 50 dp at
            // density 2.0 gives 100 px.
            LinearLayout.LayoutParams topviewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)getRawSize(TypedValue.COMPLEX_UNIT_DIP,topViewHeight));

            topView.setLayoutParams(topviewParams);
            topLayout.addView(topView);
            topLayout.invalidate();

        }

        // Created on the thread running onCreate, which for an activity is the main thread, so
        // titles posted from the typing listener are set there. Each what code picks a title;
        // other codes change nothing but are still reported as handled.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {

                TemplateTitle title = (TemplateTitle) findViewById(R.id.chat_title);
                switch (msg.what) {
                    case SET_TARGETID_TITLE:
                        title.setTitleText(mTitle);
                        break;

                    case SET_TEXT_TYPING_TITLE:
                        title.setTitleText(TextTypingTitle);
                        break;

                    case SET_VOICE_TYPING_TITLE:
                        title.setTitleText(VoiceTypingTitle);
                        break;
                }
                return true;
            }
        });

        // The check below ignores typing reports for any other conversation.
        RongIMClient.setTypingStatusListener(new RongIMClient.TypingStatusListener() {
            @Override
            public void onTypingStatusChanged(Conversation.ConversationType type, String targetId, Collection<TypingStatus> typingStatusSet) {
                //当输入状态的会话类型和targetID与当前会话一致时，才需要显示
                if (type.equals(mConversationType) && targetId.equals(mTargetId)) {
                    int count = typingStatusSet.size();
                    //count表示当前会话中正在输入的用户数量，大于0即可认为对方正在输入
                    if (count > 0) {
                        // When several users are typing, only the first status decides the title.
                        Iterator iterator = typingStatusSet.iterator();
                        TypingStatus status = (TypingStatus) iterator.next();
                        //获取消息类型名
                        String objectName = status.getTypingContentType();

                        //匹配对方正在输入的是文本消息还是语音消息
                        MessageTag textTag = TextMessage.class.getAnnotation(MessageTag.class);
                        MessageTag voiceTag = VoiceMessage.class.getAnnotation(MessageTag.class);
                        //显示“正在输入”
                        if (objectName.equals(textTag.value())) {
                            mHandler.sendEmptyMessage(SET_TEXT_TYPING_TITLE);
                        } else if (objectName.equals(voiceTag.value())) {
                            mHandler.sendEmptyMessage(SET_VOICE_TYPING_TITLE);
                        }
                    } else {
                        //当前会话没有用户正在输入，标题栏仍显示原来标题
                        mHandler.sendEmptyMessage(SET_TARGETID_TITLE);
                    }
                }
            }
        });
    }

    /**
     * Converts value in the given unit to pixels using the current display metrics, e.g.
     * COMPLEX_UNIT_DIP with 10 at density 3.0 gives 30.0.
     */
    public float getRawSize(int unit, float value) {
        Resources res = this.getResources();
        return TypedValue.applyDimension(unit, value, res.getDisplayMetrics());
    }

    /**
     * Called by React Native when JavaScript does not handle the back button, and falls back to
     * the normal activity back behaviour.
     */
    @Override
    public void invokeDefaultOnBackPressed() {
        super.onBackPressed();
    }

    /**
     * Forwards the lifecycle to the shared React manager only when a top view was created.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostResume(this, this);
        }
    }

    @Override
    protected void onDestroy() {

        // Cleared only if it still refers to this instance, so a newer conversation screen opened
        // before this one is destroyed stays reachable.
        if (this.equals(g_lastActivity)) {
            g_lastActivity = null;
        }
        // The listeners set in onCreate hold this activity; they go with it.
        RongMentionManager.getInstance().setMentionedInputListener(null);
        RongIM.getInstance().setRequestPermissionListener(null);
        RongIMClient.setTypingStatusListener(null);
        // The shared manager outlives this activity, so the top view's React application is stopped here.
        if (mTopView != null) {
            mTopView.unmountReactApplication();
        }
        super.onDestroy();
    }

    /**
     * Maps a menu icon name from param to a drawable resource id; an unknown name gives 0.
     */
    private int getMenuDrawable(String menuName) {
        int drawableId;
        switch (menuName) {
            case "share":
                drawableId = R.drawable.share;
                break;
            case "user":
                drawableId = R.drawable.groupmembers;
                break;
            case "more":
                drawableId = R.drawable.moremenu;
                break;
            case "thumb":
                drawableId = R.drawable.thumb;
                break;
            case "unthumb":
                drawableId = R.drawable.unthumb;
                break;
            case "fav":
                drawableId = R.drawable.fav;
                break;
            case "unfav":
                drawableId = R.drawable.unfav;
                break;
            case "reply":
                drawableId = R.drawable.reply;
                break;
            default:
                drawableId = 0;
                break;
        }

        return drawableId;
    }


}
