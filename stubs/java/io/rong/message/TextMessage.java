// Stand-in for the RongCloud IM SDK's text message.
package io.rong.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag("RC:TxtMsg")
public class TextMessage extends MessageContent {
    private final String content;
    private String extra;

    private TextMessage(String content) { this.content = content; }

    public static TextMessage obtain(String content) { return new TextMessage(content); }

    public String getContent() { return content; }
    public String getExtra() { return extra; }
    public void setExtra(String extra) { this.extra = extra; }
}
