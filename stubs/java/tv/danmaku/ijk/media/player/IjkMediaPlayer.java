/*
 * Stand-in for ijkplayer's tv.danmaku.ijk.media.player.IjkMediaPlayer (the FFmpeg-based player;
 * its native libraries are not available here). Written from this app's callers. It takes the
 * options it is given and has no use for them, has no native library to load or profile, and
 * plays through android.media.MediaPlayer like AndroidMediaPlayer, whose behaviour it shares. Its
 * tracks carry an IjkMediaFormat, and track selection goes to the platform player.
 */
package tv.danmaku.ijk.media.player;

import android.media.MediaFormat;

import tv.danmaku.ijk.media.player.misc.IMediaFormat;
import tv.danmaku.ijk.media.player.misc.IjkMediaFormat;

public final class IjkMediaPlayer extends AndroidMediaPlayer {

    public static final int IJK_LOG_DEBUG = 3;

    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;

    /** The "RV32" four-character code as a little-endian int. */
    public static final int SDL_FCC_RV32 = 0x32335652;

    public static void loadLibrariesOnce(IjkLibLoader libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }

    public static void native_setLogLevel(int level) {
    }

    public void setOption(int category, String name, String value) {
    }

    public void setOption(int category, String name, long value) {
    }

    public int getSelectedTrack(int trackType) {
        return player.getSelectedTrack(trackType);
    }

    public void selectTrack(int track) {
        player.selectTrack(track);
    }

    public void deselectTrack(int track) {
        player.deselectTrack(track);
    }

    @Override
    protected IMediaFormat wrapFormat(MediaFormat format) {
        return new IjkMediaFormat(format);
    }
}
