// Stand-in for the RongCloud IM SDK's typing status: what kind of message is being typed.
package io.rong.imlib.TypingMessage;

public class TypingStatus {
    private final String typingContentType;

    /** The user is known from the conversation it comes in. */
    public TypingStatus(String userId, String typingContentType) {
        this.typingContentType = typingContentType;
    }

    /** The MessageTag value of the message being typed. */
    public String getTypingContentType() { return typingContentType; }
}
