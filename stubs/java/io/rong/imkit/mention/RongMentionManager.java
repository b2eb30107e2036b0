// Stand-in for the RongCloud IM kit's mention manager: "@" in the input asks the listener for a
// member, and mentionMember puts "@name " into the input.
package io.rong.imkit.mention;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

public class RongMentionManager {
    private static final RongMentionManager instance = new RongMentionManager();
    private IMentionedInputListener listener;
    private final StringBuilder input = new StringBuilder();

    public static RongMentionManager getInstance() { return instance; }

    public void setMentionedInputListener(IMentionedInputListener listener) { this.listener = listener; }

    /** Typing "@" in a group conversation's input; the listener is asked first. */
    public void onTypedAt(Conversation.ConversationType type, String targetId) {
        input.append('@');
        if (listener != null && listener.onMentionedInput(type, targetId)) input.setLength(input.length() - 1);
    }

    public void mentionMember(UserInfo userInfo) {
        if (userInfo != null) input.append('@').append(userInfo.getName()).append(' ');
    }

    /** The input's text; reading it empties the input, as sending does. */
    public String takeInput() {
        String text = input.toString();
        input.setLength(0);
        return text;
    }
}
