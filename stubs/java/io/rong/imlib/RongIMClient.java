// Stand-in for the RongCloud IM SDK's client: connection, chat rooms and the local store of
// conversations and messages; the other side is RongServer, in the same process.
package io.rong.imlib;

import io.rong.imlib.TypingMessage.TypingStatus;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Conversation.ConversationNotificationStatus;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RongIMClient {
    public enum ErrorCode {
        NOT_CONNECTED(30001), NOT_IN_CHATROOM(23406), PARAMETER_ERROR(33003);
        private final int value;
        ErrorCode(int value) { this.value = value; }
        public int getValue() { return value; }
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            CONNECTED(0), CONNECTING(1), DISCONNECTED(2);
            private final int value;
            ConnectionStatus(int value) { this.value = value; }
            public int getValue() { return value; }
        }
    }

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);
        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class ConnectCallback {
        public abstract void onTokenIncorrect();
        public abstract void onSuccess(String userId);
        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class OperationCallback {
        public abstract void onSuccess();
        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class SendMessageCallback {
        public abstract void onSuccess(Integer messageId);
        public abstract void onError(Integer messageId, ErrorCode errorCode);
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    public interface TypingStatusListener {
        void onTypingStatusChanged(ConversationType type, String targetId, Collection<TypingStatus> typingStatusSet);
    }

    private static final RongIMClient instance = new RongIMClient();
    static OnReceiveMessageListener receiveListener;
    static TypingStatusListener typingListener;

    private ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    private String userId;
    private String storeOwner;
    private final Map<String, Conversation> conversations = new LinkedHashMap<>();
    private final Map<String, List<Message>> messages = new HashMap<>();
    private final Map<String, ConversationNotificationStatus> notification = new HashMap<>();
    private final Set<String> rooms = new HashSet<>();
    private int lastId;

    public static RongIMClient getInstance() { return instance; }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) { receiveListener = listener; }

    public static void setTypingStatusListener(TypingStatusListener listener) { typingListener = listener; }

    /** The server names the token's user, or the token is refused. Another user gets an empty store. */
    public static void connect(String token, ConnectCallback callback) {
        String user = RongServer.userOf(token);
        if (user == null) {
            callback.onTokenIncorrect();
            return;
        }
        if (!user.equals(instance.storeOwner)) {
            instance.conversations.clear();
            instance.messages.clear();
            instance.notification.clear();
            instance.storeOwner = user;
        }
        instance.userId = user;
        instance.status = ConnectionStatusListener.ConnectionStatus.CONNECTED;
        callback.onSuccess(user);
    }

    public void logout() {
        status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
        userId = null;
        rooms.clear();
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() { return status; }

    public String getCurrentUserId() { return userId; }

    private boolean connected() { return status == ConnectionStatusListener.ConnectionStatus.CONNECTED; }

    private static String key(ConversationType type, String targetId) { return type + "/" + targetId; }

    public void joinChatRoom(String roomId, int defMessageCount, OperationCallback callback) {
        if (!connected()) {
            callback.onError(ErrorCode.NOT_CONNECTED);
            return;
        }
        rooms.add(roomId);
        callback.onSuccess();
    }

    /** Leaving a room drops its conversation. */
    public void quitChatRoom(String roomId, OperationCallback callback) {
        if (!rooms.remove(roomId)) {
            callback.onError(ErrorCode.NOT_IN_CHATROOM);
            return;
        }
        conversations.remove(key(ConversationType.CHATROOM, roomId));
        messages.remove(key(ConversationType.CHATROOM, roomId));
        callback.onSuccess();
    }

    public void sendMessage(ConversationType type, String targetId, MessageContent content, String pushContent,
                            String pushData, SendMessageCallback callback, ResultCallback<Message> resultCallback) {
        ErrorCode error = !connected() ? ErrorCode.NOT_CONNECTED
                : type == ConversationType.CHATROOM && !rooms.contains(targetId) ? ErrorCode.NOT_IN_CHATROOM : null;
        if (error != null) {
            if (callback != null) callback.onError(0, error);
            return;
        }
        Message message = store(type, targetId, userId, content);
        if (resultCallback != null) resultCallback.onSuccess(message);
        if (callback != null) callback.onSuccess(message.getMessageId());
    }

    private Message store(ConversationType type, String targetId, String sender, MessageContent content) {
        String key = key(type, targetId);
        Message message = new Message(++lastId, type, targetId, sender, content, System.currentTimeMillis());
        if (!messages.containsKey(key)) messages.put(key, new ArrayList<Message>());
        messages.get(key).add(message);
        Conversation conversation = conversations.remove(key);
        if (conversation == null) conversation = new Conversation(type, targetId);
        conversation.setLatestMessage(message);
        conversations.put(key, conversation);
        return message;
    }

    /** A message from another user, handed over by RongServer; null when it cannot reach this client. */
    Message receive(ConversationType type, String targetId, String sender, MessageContent content) {
        if (!connected() || (type == ConversationType.CHATROOM && !rooms.contains(targetId))) return null;
        Message message = store(type, targetId, sender, content);
        Conversation conversation = conversations.get(key(type, targetId));
        conversation.setUnreadMessageCount(conversation.getUnreadMessageCount() + 1);
        if (receiveListener != null) receiveListener.onReceived(message, 0);
        return message;
    }

    List<Message> messages(ConversationType type, String targetId) {
        List<Message> list = messages.get(key(type, targetId));
        return list == null ? new ArrayList<Message>() : new ArrayList<>(list);
    }

    public void getUnreadCount(ConversationType[] types, ResultCallback<Integer> callback) {
        int count = 0;
        for (Conversation conversation : conversations.values()) {
            if (Arrays.asList(types).contains(conversation.getConversationType())) count += conversation.getUnreadMessageCount();
        }
        callback.onSuccess(count);
    }

    public void clearMessagesUnreadStatus(ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        Conversation conversation = conversations.get(key(type, targetId));
        if (conversation != null) conversation.setUnreadMessageCount(0);
        callback.onSuccess(conversation != null);
    }

    /** Newest first. */
    public void getConversationList(ResultCallback<List<Conversation>> callback, ConversationType... types) {
        List<Conversation> list = new ArrayList<>();
        for (Conversation conversation : conversations.values()) {
            if (Arrays.asList(types).contains(conversation.getConversationType())) list.add(0, conversation);
        }
        callback.onSuccess(list);
    }

    public void removeConversation(ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        messages.remove(key(type, targetId));
        callback.onSuccess(conversations.remove(key(type, targetId)) != null);
    }

    public void getConversationNotificationStatus(ConversationType type, String targetId,
                                                  ResultCallback<ConversationNotificationStatus> callback) {
        ConversationNotificationStatus status = notification.get(key(type, targetId));
        callback.onSuccess(status == null ? ConversationNotificationStatus.NOTIFY : status);
    }

    public void setConversationNotificationStatus(ConversationType type, String targetId, ConversationNotificationStatus status,
                                                  ResultCallback<ConversationNotificationStatus> callback) {
        if (type == null || status == null) {
            callback.onError(ErrorCode.PARAMETER_ERROR);
            return;
        }
        notification.put(key(type, targetId), status);
        callback.onSuccess(status);
    }
}
