package com.lantevex.www.rnijkplayer;

import android.content.Context;
import android.view.View;
import android.widget.MediaController;

/**
 * Android's MediaController as an IMediaController: its own window follows the player's
 * full-screen state, and showOnce shows it anchored at the given view.
 */
public class AndroidMediaController extends MediaController implements IMediaController {

    public AndroidMediaController(Context context) {
        super(context);
    }

    /** The system UI flags of a view in full-screen state or not; null counts as not. */
    static int systemUiVisibility(Boolean fullScreen) {
        return fullScreen != null && fullScreen ? SYSTEM_UI_FLAG_FULLSCREEN | SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | SYSTEM_UI_FLAG_IMMERSIVE_STICKY : SYSTEM_UI_FLAG_VISIBLE;
    }

    @Override
    public void setFullScreen(Boolean fullScreen) {
        setSystemUiVisibility(systemUiVisibility(fullScreen));
    }

    @Override
    public void showOnce(View view) {
        setAnchorView(view);
        show();
    }
}
