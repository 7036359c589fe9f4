/*
 * Stand-in for ijkplayer's tv.danmaku.ijk.media.player.misc.IjkMediaFormat (the format of a track
 * reported by IjkMediaPlayer). Written from this app's callers, which read the "ijk-...-ui" display
 * keys. Here it reads them from the android.media.MediaFormat of the platform track (null when the
 * platform gives none); a key it cannot answer gives null.
 */
package tv.danmaku.ijk.media.player.misc;

import android.media.MediaFormat;

public class IjkMediaFormat implements IMediaFormat {

    private final MediaFormat format;

    public IjkMediaFormat(MediaFormat format) {
        this.format = format;
    }

    @Override
    public String getString(String name) {
        if (format == null)
            return null;
        switch (name) {
            case "ijk-codec-long-name-ui":
                return value(MediaFormat.KEY_MIME);
            case "ijk-resolution-ui":
                if (format.containsKey(MediaFormat.KEY_WIDTH) && format.containsKey(MediaFormat.KEY_HEIGHT))
                    return format.getInteger(MediaFormat.KEY_WIDTH) + " x " + format.getInteger(MediaFormat.KEY_HEIGHT);
                return null;
            case "ijk-frame-rate-ui":
                return value(MediaFormat.KEY_FRAME_RATE);
            case "ijk-bit-rate-ui":
                return value(MediaFormat.KEY_BIT_RATE);
            case "ijk-sample-rate-ui":
                return value(MediaFormat.KEY_SAMPLE_RATE);
            case "ijk-channel-ui":
                return value(MediaFormat.KEY_CHANNEL_COUNT);
            default:
                return null;
        }
    }

    private String value(String key) {
        if (!format.containsKey(key))
            return null;
        if (MediaFormat.KEY_MIME.equals(key))
            return format.getString(key);
        return String.valueOf(format.getNumber(key));
    }
}
