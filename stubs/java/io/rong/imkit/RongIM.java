// Stand-in for the RongCloud IM kit's entry point: init, connect, info caches and providers,
// message templates, conversation screens (a rong:// view intent) and the conversation store
// of RongIMClient, with titles from the caches.
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import io.rong.imkit.model.GroupUserInfo;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Conversation.ConversationNotificationStatus;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RongIM {
    public interface ConversationBehaviorListener {
        boolean onUserPortraitClick(Context context, ConversationType type, UserInfo userInfo);
        boolean onUserPortraitLongClick(Context context, ConversationType type, UserInfo userInfo);
        boolean onMessageClick(Context context, View view, Message message);
        boolean onMessageLinkClick(Context context, String link);
        boolean onMessageLongClick(Context context, View view, Message message);
    }

    public interface UserInfoProvider { UserInfo getUserInfo(String userId); }

    public interface GroupInfoProvider { Group getGroupInfo(String groupId); }

    public interface GroupUserInfoProvider { GroupUserInfo getGroupUserInfo(String groupId, String userId); }

    public enum SentMessageErrorCode { UNKNOWN, NOT_IN_CHATROOM }

    public interface OnSendMessageListener {
        Message onSend(Message message);
        boolean onSent(Message message, SentMessageErrorCode errorCode);
    }

    public interface RequestPermissionsListener { void onPermissionRequest(String[] permissions, int requestCode); }

    private static final RongIM instance = new RongIM();
    private static String appKey;
    private static UserInfoProvider userInfoProvider;
    private static GroupInfoProvider groupInfoProvider;
    private static GroupUserInfoProvider groupUserInfoProvider;
    private final Map<String, UserInfo> users = new HashMap<>();
    private final Map<String, Group> groups = new HashMap<>();
    private final Map<String, GroupUserInfo> groupUsers = new HashMap<>();
    private final Map<Class<?>, IContainerItemProvider.MessageProvider> templates = new HashMap<>();
    private ConversationBehaviorListener behaviorListener;
    private OnSendMessageListener sendMessageListener;

    /**
     * Only stores the key and adds the default module, while RongIM.init also initializes the
     * underlying client library.
     */
    public static void init(Context context, String key) {
        appKey = key;
        if (RongExtensionManager.getInstance().getExtensionModules().isEmpty()) {
            RongExtensionManager.getInstance().registerExtensionModule(new DefaultExtensionModule());
        }
    }

    public static RongIM getInstance() { return instance; }

    /** Before init there is no app to connect to. */
    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        if (appKey == null) callback.onError(RongIMClient.ErrorCode.NOT_CONNECTED);
        else RongIMClient.connect(token, callback);
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        RongIMClient.setOnReceiveMessageListener(listener);
    }

    /**
     * The cache flag is ignored for all three providers here, so provider answers are never kept.
     * In RongIM, a true flag makes the kit cache what the provider returns.
     */
    public static void setUserInfoProvider(UserInfoProvider provider, boolean cache) { userInfoProvider = provider; }

    public static void setGroupInfoProvider(GroupInfoProvider provider, boolean cache) { groupInfoProvider = provider; }

    public static void setGroupUserInfoProvider(GroupUserInfoProvider provider, boolean cache) { groupUserInfoProvider = provider; }

    /** The provider draws the content class its ProviderTag names. */
    public void registerMessageTemplate(IContainerItemProvider.MessageProvider provider) {
        templates.put(provider.getClass().getAnnotation(ProviderTag.class).messageContent(), provider);
    }

    public IContainerItemProvider.MessageProvider getMessageTemplate(Class<?> contentClass) { return templates.get(contentClass); }

    public void setConversationBehaviorListener(ConversationBehaviorListener listener) { behaviorListener = listener; }

    public ConversationBehaviorListener getConversationBehaviorListener() { return behaviorListener; }

    public void setSendMessageListener(OnSendMessageListener listener) { sendMessageListener = listener; }

    /** The stand-in's screens ask for no permissions: nothing to tell the listener. */
    public void setRequestPermissionListener(RequestPermissionsListener listener) {}

    /** Sends as the conversation screen does: the send listener may change or drop the message, and hears how it went. */
    public void sendMessage(Message message, final RongIMClient.SendMessageCallback callback) {
        final Message[] sent = {sendMessageListener == null ? message : sendMessageListener.onSend(message)};
        if (sent[0] == null) return;
        RongIMClient.getInstance().sendMessage(sent[0].getConversationType(), sent[0].getTargetId(), sent[0].getContent(), null, null,
                new RongIMClient.SendMessageCallback() {
                    @Override
                    public void onSuccess(Integer messageId) {
                        if (sendMessageListener != null) sendMessageListener.onSent(sent[0], null);
                        callback.onSuccess(messageId);
                    }

                    @Override
                    public void onError(Integer messageId, RongIMClient.ErrorCode errorCode) {
                        if (sendMessageListener != null) sendMessageListener.onSent(sent[0], errorCode == RongIMClient.ErrorCode.NOT_IN_CHATROOM
                                ? SentMessageErrorCode.NOT_IN_CHATROOM : SentMessageErrorCode.UNKNOWN);
                        callback.onError(messageId, errorCode);
                    }
                }, new RongIMClient.ResultCallback<Message>() {
                    @Override
                    public void onSuccess(Message stored) {
                        sent[0] = stored;
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                    }
                });
    }

    public void logout() { RongIMClient.getInstance().logout(); }

    public RongIMClient.ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return RongIMClient.getInstance().getCurrentConnectionStatus();
    }

    public String getCurrentUserId() { return RongIMClient.getInstance().getCurrentUserId(); }

    public void refreshUserInfoCache(UserInfo user) { users.put(user.getUserId(), user); }

    public void refreshGroupInfoCache(Group group) { groups.put(group.getId(), group); }

    public void refreshGroupUserInfoCache(GroupUserInfo info) { groupUsers.put(info.getGroupId() + "/" + info.getUserId(), info); }

    /** From the cache, else from the provider. */
    public UserInfo getUserInfo(String userId) {
        UserInfo user = users.get(userId);
        return user != null || userInfoProvider == null ? user : userInfoProvider.getUserInfo(userId);
    }

    public Group getGroupInfo(String groupId) {
        Group group = groups.get(groupId);
        return group != null || groupInfoProvider == null ? group : groupInfoProvider.getGroupInfo(groupId);
    }

    public GroupUserInfo getGroupUserInfo(String groupId, String userId) {
        GroupUserInfo info = groupUsers.get(groupId + "/" + userId);
        return info != null || groupUserInfoProvider == null ? info : groupUserInfoProvider.getGroupUserInfo(groupId, userId);
    }

    public void startPrivateChat(Context context, String targetId, String title) {
        startConversation(context, ConversationType.PRIVATE, targetId, title);
    }

    public void startGroupChat(Context context, String targetId, String title) {
        startConversation(context, ConversationType.GROUP, targetId, title);
    }

    /** Opens rong://<package>/conversation/<type>?targetId=..&title=.., which the app's manifest routes. */
    public void startConversation(Context context, ConversationType type, String targetId, String title) {
        Uri uri = new Uri.Builder().scheme("rong").authority(context.getApplicationInfo().packageName)
                .appendPath("conversation").appendPath(type.getName())
                .appendQueryParameter("targetId", targetId).appendQueryParameter("title", title).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).setPackage(context.getPackageName());
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void getUnreadCount(ConversationType[] types, RongIMClient.ResultCallback<Integer> callback) {
        RongIMClient.getInstance().getUnreadCount(types, callback);
    }

    public void clearMessagesUnreadStatus(ConversationType type, String targetId, RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().clearMessagesUnreadStatus(type, targetId, callback);
    }

    /** Titles come from the group and user info, else the target id. */
    public void getConversationList(final RongIMClient.ResultCallback<List<Conversation>> callback, ConversationType... types) {
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> list) {
                for (Conversation c : list) {
                    String id = c.getTargetId();
                    Group group = c.getConversationType() == ConversationType.GROUP ? getGroupInfo(id) : null;
                    UserInfo user = c.getConversationType() == ConversationType.PRIVATE ? getUserInfo(id) : null;
                    c.setConversationTitle(group != null ? group.getName() : user != null ? user.getName() : id);
                }
                callback.onSuccess(list);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                callback.onError(errorCode);
            }
        }, types);
    }

    public void removeConversation(ConversationType type, String targetId, RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().removeConversation(type, targetId, callback);
    }

    public void getConversationNotificationStatus(ConversationType type, String targetId,
                                                  RongIMClient.ResultCallback<ConversationNotificationStatus> callback) {
        RongIMClient.getInstance().getConversationNotificationStatus(type, targetId, callback);
    }

    public void setConversationNotificationStatus(ConversationType type, String targetId, ConversationNotificationStatus status,
                                                  RongIMClient.ResultCallback<ConversationNotificationStatus> callback) {
        RongIMClient.getInstance().setConversationNotificationStatus(type, targetId, status, callback);
    }
}
