// Stands in for Fresco's Fresco entry point.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipeline;

public class Fresco {
    private static ImagePipeline sImagePipeline;

    /**
     * Unlike Fresco, this builds only the pipeline and sets up no Drawee controllers.
     */
    public static synchronized void initialize(Context context) {
        sImagePipeline = new ImagePipeline(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public static synchronized ImagePipeline getImagePipeline() {
        if (sImagePipeline == null) throw new NullPointerException("ImagePipelineFactory was not initialized!");
        return sImagePipeline;
    }
}
