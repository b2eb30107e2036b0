/*
 * Defines the operations of an on-screen media controller: showing, hiding, anchoring to a view,
 * enabling, switching to full screen and binding to a MediaPlayerControl.
 */
package com.lantevex.www.rnijkplayer;

import android.view.View;
import android.widget.MediaController;

public interface IMediaController {

    public void hide();

    public boolean isShowing();

    public void setAnchorView(View view);

    public void setEnabled(boolean enabled);

    public void setFullScreen(Boolean fullScreen);

    public void setMediaPlayer(MediaController.MediaPlayerControl player);

    public void show();

    public void show(int timeout);

    public void showOnce(View view);

}
