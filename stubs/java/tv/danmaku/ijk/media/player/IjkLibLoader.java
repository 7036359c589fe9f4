/*
 * Stand-in for ijkplayer's tv.danmaku.ijk.media.player.IjkLibLoader (a custom loader for the
 * native libraries). This app only passes null for it to IjkMediaPlayer.loadLibrariesOnce, and the
 * stand-in players have no native library to load, so it declares nothing.
 */
package tv.danmaku.ijk.media.player;

public interface IjkLibLoader {
}
