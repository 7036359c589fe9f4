/*
 * Stand-in for ijkplayer's tv.danmaku.ijk.media.player.misc.ITrackInfo (one track of the opened
 * media). Written from this app's callers. The type values are those of
 * android.media.MediaPlayer.TrackInfo, which the stand-in players wrap.
 */
package tv.danmaku.ijk.media.player.misc;

public interface ITrackInfo {

    int MEDIA_TRACK_TYPE_VIDEO = 1;
    int MEDIA_TRACK_TYPE_AUDIO = 2;
    int MEDIA_TRACK_TYPE_TIMEDTEXT = 3;
    int MEDIA_TRACK_TYPE_SUBTITLE = 4;
    int MEDIA_TRACK_TYPE_METADATA = 5;

    int getTrackType();

    IMediaFormat getFormat();

    String getInfoInline();

    String getLanguage();
}
