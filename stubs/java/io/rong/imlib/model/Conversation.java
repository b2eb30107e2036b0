// Stand-in for the RongCloud IM SDK's conversation: one entry of the client's conversation list.
package io.rong.imlib.model;

public class Conversation {
    public enum ConversationType {
        NONE, PRIVATE, DISCUSSION, GROUP, CHATROOM, CUSTOMER_SERVICE, SYSTEM,
        APP_PUBLIC_SERVICE, PUBLIC_SERVICE, PUSH_SERVICE;

        public int getValue() { return ordinal(); }

        /** The path segment of the conversation view intent, e.g. "private". */
        public String getName() { return name().toLowerCase(java.util.Locale.ROOT); }

        /** Unknown values give NONE. */
        public static ConversationType setValue(int value) {
            return value >= 0 && value < values().length ? values()[value] : NONE;
        }
    }

    public enum ConversationNotificationStatus { DO_NOT_DISTURB, NOTIFY }

    private final ConversationType conversationType;
    private final String targetId;
    private String conversationTitle;
    private int unreadMessageCount;
    private Message latest;

    public Conversation(ConversationType conversationType, String targetId) {
        this.conversationType = conversationType;
        this.targetId = targetId;
    }

    public ConversationType getConversationType() { return conversationType; }
    public String getTargetId() { return targetId; }
    public String getConversationTitle() { return conversationTitle; }
    public void setConversationTitle(String title) { conversationTitle = title; }
    public int getUnreadMessageCount() { return unreadMessageCount; }
    public void setUnreadMessageCount(int count) { unreadMessageCount = count; }

    /** Makes message the latest one of this conversation. */
    public void setLatestMessage(Message message) { latest = message; }
    public MessageContent getLatestMessage() { return latest == null ? null : latest.getContent(); }
    /**
     * Sent time and sender are read from the Message given to setLatestMessage, giving 0 and null
     * until one is set; the SDK's Conversation keeps them as fields of their own, with their own
     * setters.
     */
    public long getSentTime() { return latest == null ? 0 : latest.getSentTime(); }
    public String getSenderUserId() { return latest == null ? null : latest.getSenderUserId(); }
}
