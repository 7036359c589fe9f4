/*
 * Stand-in for ijkplayer's tv.danmaku.ijk.media.player.misc.IMediaFormat (a track's format).
 * Written from this app's callers: values are read by key.
 */
package tv.danmaku.ijk.media.player.misc;

public interface IMediaFormat {

    String getString(String name);
}
