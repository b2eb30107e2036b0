// Stand-in for the RongCloud IM kit's message as shown in a conversation.
package io.rong.imkit.model;

import io.rong.imlib.model.Message;

public class UIMessage {
    private UIMessage() {}

    /** The message templates here take what they show from the content they are given. */
    public static UIMessage obtain(Message message) { return new UIMessage(); }
}
