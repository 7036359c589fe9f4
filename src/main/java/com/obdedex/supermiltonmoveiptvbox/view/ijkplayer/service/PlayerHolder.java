package com.obdedex.supermiltonmoveiptvbox.view.ijkplayer.service;

import android.content.Context;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Keeps one player across a player screen's stop, for background play.
 */
public class PlayerHolder {
    private static IMediaPlayer mediaPlayer;

    /** Nothing to start: the player is held in this class. */
    public static void init(Context context) {
    }

    public static void setMediaPlayer(IMediaPlayer mp) {
        mediaPlayer = mp;
    }

    public static IMediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }
}
