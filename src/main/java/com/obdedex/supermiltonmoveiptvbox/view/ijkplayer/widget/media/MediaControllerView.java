package com.obdedex.supermiltonmoveiptvbox.view.ijkplayer.widget.media;

import android.view.View;
import android.widget.MediaController;

/**
 * The media controller the video view drives (show/hide, enable, attach to it and its anchor).
 * PlayerMediaController is the one the player screens use.
 */
public interface MediaControllerView {
    void hide();

    boolean isShowing();

    void setAnchorView(View view);

    void setEnabled(boolean enabled);

    void setMediaPlayer(MediaController.MediaPlayerControl player);

    void show(int timeout);

    void show();
}
