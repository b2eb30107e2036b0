// Stand-in for the RongCloud IM SDK's image message.
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag("RC:ImgMsg")
public class ImageMessage extends MessageContent {
    private ImageMessage() {}

    /** Only its kind is read here: its pictures go nowhere. */
    public static ImageMessage obtain(Uri thumUri, Uri localUri) { return new ImageMessage(); }
}
