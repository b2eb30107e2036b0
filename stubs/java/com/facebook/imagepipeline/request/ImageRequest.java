// Stands in for Fresco's ImageRequest.
package com.facebook.imagepipeline.request;

import android.net.Uri;

public class ImageRequest {
    private final Uri mSourceUri;

    private ImageRequest(Uri uri) {
        mSourceUri = uri;
    }

    public static ImageRequest fromUri(Uri uri) {
        return uri == null ? null : new ImageRequest(uri);
    }

    public Uri getSourceUri() {
        return mSourceUri;
    }
}
