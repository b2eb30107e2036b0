// Stand-in for the RongCloud IM SDK's voice message.
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag("RC:VcMsg")
public class VoiceMessage extends MessageContent {
    private VoiceMessage() {}

    /** Only its kind is read here: its sound goes nowhere. */
    public static VoiceMessage obtain(Uri uri, int duration) { return new VoiceMessage(); }
}
