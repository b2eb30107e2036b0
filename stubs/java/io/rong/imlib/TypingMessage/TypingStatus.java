// Stand-in for the RongCloud IM SDK's typing status: who is typing what kind of message.
package io.rong.imlib.TypingMessage;

public class TypingStatus {
    private final String userId;
    private final String typingContentType;

    public TypingStatus(String userId, String typingContentType) {
        this.userId = userId;
        this.typingContentType = typingContentType;
    }

    public String getUserId() { return userId; }

    /** The MessageTag value of the message being typed. */
    public String getTypingContentType() { return typingContentType; }
}
