/*
 * Adds nothing to the platform MediaController: its own show, hide, anchor, enable and player
 * methods already satisfy MediaControllerView.
 */
package com.obdedex.supermiltonmoveiptvbox.view.ijkplayer.widget.media;

import android.content.Context;
import android.widget.MediaController;

/**
 * The platform media controller as a MediaControllerView.
 */
public class PlayerMediaController extends MediaController implements MediaControllerView {

    public PlayerMediaController(Context context, boolean useFastForward) {
        super(context, useFastForward);
    }
}
