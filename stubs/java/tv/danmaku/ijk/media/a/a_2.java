/*
 * Stand-in for player type 3 (tv.danmaku.ijk.media.a.a_2), an IMediaPlayer that is not available
 * here. Written from this app's callers, which only construct it with a Context: like the other
 * stand-in players it plays through android.media.MediaPlayer (see AndroidMediaPlayer).
 */
package tv.danmaku.ijk.media.a;

import android.content.Context;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;

public class a_2 extends AndroidMediaPlayer {

    public a_2(Context context) {
    }
}
