// Stand-in for the RongCloud IM kit's listener for "@" typed in a conversation's input.
package io.rong.imkit.mention;

import io.rong.imlib.model.Conversation;

public interface IMentionedInputListener {
    /** True when the listener picks the member itself. */
    boolean onMentionedInput(Conversation.ConversationType conversationType, String targetId);
}
