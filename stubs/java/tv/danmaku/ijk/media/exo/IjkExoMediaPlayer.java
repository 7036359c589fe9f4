/*
 * Stand-in for ijkplayer's tv.danmaku.ijk.media.exo.IjkExoMediaPlayer (player type 3, the
 * ExoPlayer-based IMediaPlayer), which no registry serves. Written from this app's callers, which
 * only construct it with a Context: like the other stand-in players it plays through
 * android.media.MediaPlayer (see AndroidMediaPlayer).
 */
package tv.danmaku.ijk.media.exo;

import android.content.Context;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;

public class IjkExoMediaPlayer extends AndroidMediaPlayer {

    public IjkExoMediaPlayer(Context context) {
    }
}
