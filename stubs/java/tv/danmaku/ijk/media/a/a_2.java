/*
 * Stand-in for tv.danmaku.ijk.media.a.a_2, the ExoPlayer-backed IMediaPlayer of the ijkplayer
 * build this app was made with (ExoPlayer of that era is not available here). Written from this
 * app's callers, which only construct it with a Context: like the other stand-in players it plays
 * through android.media.MediaPlayer (see AndroidMediaPlayer).
 */
package tv.danmaku.ijk.media.a;

import android.content.Context;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;

public class a_2 extends AndroidMediaPlayer {

    public a_2(Context context) {
    }
}
