/*
 * Every track method first unwraps the player through getIjkMediaPlayer, which looks one level
 * inside a TextureMediaPlayer. It then either forwards the call to the IjkMediaPlayer or falls
 * back to doing nothing, or to -1 for getSelectedTrack. getCurrentMillis ignores its context and
 * reads the system clock.
 */
package com.obdedex.supermiltonmoveiptvbox.view.ijkplayer.widget.media;

import android.content.Context;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.TextureMediaPlayer;

/**
 * The device clock, and track selection on an IjkMediaPlayer (also when wrapped in a
 * TextureMediaPlayer). Other players have no track selection: no track is selected and
 * select/deselect do nothing.
 */
public class ClockUtil {

    public static long getCurrentMillis(Context context) {
        return System.currentTimeMillis();
    }

    /**
     * Unwraps only once: a null player, or a TextureMediaPlayer whose inner player is not an
     * IjkMediaPlayer, gives null.
     */
    private static IjkMediaPlayer getIjkMediaPlayer(IMediaPlayer mp) {
        if (mp instanceof TextureMediaPlayer) {
            mp = ((TextureMediaPlayer) mp).getInternalMediaPlayer();
        }
        if (mp instanceof IjkMediaPlayer) {
            return (IjkMediaPlayer) mp;
        }
        return null;
    }

    public static int getSelectedTrack(IMediaPlayer mp, int trackType) {
        IjkMediaPlayer ijkMediaPlayer = getIjkMediaPlayer(mp);
        if (ijkMediaPlayer == null) {
            // -1 is the no-track answer both for players without track selection and for a null
            // player.
            return -1;
        }
        return ijkMediaPlayer.getSelectedTrack(trackType);
    }

    public static void selectTrack(IMediaPlayer mp, int stream) {
        IjkMediaPlayer ijkMediaPlayer = getIjkMediaPlayer(mp);
        if (ijkMediaPlayer != null) {
            ijkMediaPlayer.selectTrack(stream);
        }
    }

    public static void deselectTrack(IMediaPlayer mp, int stream) {
        IjkMediaPlayer ijkMediaPlayer = getIjkMediaPlayer(mp);
        if (ijkMediaPlayer != null) {
            ijkMediaPlayer.deselectTrack(stream);
        }
    }
}
