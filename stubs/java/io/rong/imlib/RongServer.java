// Stand-in for the RongCloud IM server side, in process: the tokens it accepts and the other
// users, whose messages and typing reach the connected RongIMClient. Driven by tests' own calls.
package io.rong.imlib;

import io.rong.imlib.TypingMessage.TypingStatus;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RongServer {
    private static final Map<String, String> tokens = new HashMap<>();

    private RongServer() {}

    /** From now on the token signs in as userId. */
    public static void registerToken(String token, String userId) { tokens.put(token, userId); }

    static String userOf(String token) { return token == null ? null : tokens.get(token); }

    /** senderId sends content to the conversation; returns the client's stored message, or null if it is not reachable. */
    public static Message deliver(ConversationType type, String targetId, String senderId, MessageContent content) {
        return RongIMClient.getInstance().receive(type, targetId, senderId, content);
    }

    /** The messages the client holds for a conversation, oldest first. */
    public static List<Message> messages(ConversationType type, String targetId) {
        return RongIMClient.getInstance().messages(type, targetId);
    }

    /** userId types a message of the given MessageTag value, or stops typing when it is null. */
    public static void typing(ConversationType type, String targetId, String userId, String typingContentType) {
        List<TypingStatus> list = new ArrayList<>();
        if (typingContentType != null) list.add(new TypingStatus(userId, typingContentType));
        if (RongIMClient.typingListener != null) RongIMClient.typingListener.onTypingStatusChanged(type, targetId, list);
    }
}
