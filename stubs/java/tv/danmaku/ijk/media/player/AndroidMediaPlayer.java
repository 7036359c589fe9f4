/*
 * Stand-in for ijkplayer's tv.danmaku.ijk.media.player.AndroidMediaPlayer (an IMediaPlayer over
 * the platform player). Written from this app's callers. It plays for real through
 * android.media.MediaPlayer (Robolectric's ShadowMediaPlayer under tests) and reports prepared,
 * info, completion, errors, seek completion, buffering, size and timed text through the
 * IMediaPlayer listeners. It also sends info 3 (rendering start) once per opened source, right
 * after the first start() once prepared, unless the platform player already reported it.
 * The other stand-in players (IjkMediaPlayer, tv.danmaku.ijk.media.exo.IjkExoMediaPlayer) build on this class.
 */
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.media.MediaDataSource;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.Map;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;
import tv.danmaku.ijk.media.player.misc.IMediaFormat;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

public class AndroidMediaPlayer implements IMediaPlayer {

    protected final MediaPlayer player = new MediaPlayer();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;
    private OnTimedTextListener onTimedTextListener;
    private boolean prepared;
    private boolean renderingStarted;
    private boolean released;
    private long position;

    public AndroidMediaPlayer() {
        player.setOnPreparedListener(mp -> {
            prepared = true;
            if (onPreparedListener != null)
                onPreparedListener.onPrepared(this);
        });
        player.setOnCompletionListener(mp -> {
            if (onCompletionListener != null)
                onCompletionListener.onCompletion(this);
        });
        player.setOnBufferingUpdateListener((mp, percent) -> {
            if (onBufferingUpdateListener != null)
                onBufferingUpdateListener.onBufferingUpdate(this, percent);
        });
        player.setOnSeekCompleteListener(mp -> {
            if (onSeekCompleteListener != null)
                onSeekCompleteListener.onSeekComplete(this);
        });
        player.setOnVideoSizeChangedListener((mp, width, height) -> {
            if (onVideoSizeChangedListener != null)
                onVideoSizeChangedListener.onVideoSizeChanged(this, width, height, 1, 1);
        });
        player.setOnErrorListener((mp, what, extra) -> {
            prepared = false;
            return onErrorListener != null && onErrorListener.onError(this, what, extra);
        });
        player.setOnInfoListener((mp, what, extra) -> {
            if (what == MEDIA_INFO_VIDEO_RENDERING_START) {
                // A repeated rendering-start report from the platform player is swallowed here
                // until reset; ijkplayer's AndroidMediaPlayer passes every info report through to
                // its listener.
                if (renderingStarted)
                    return true;
                renderingStarted = true;
            }
            return onInfoListener != null && onInfoListener.onInfo(this, what, extra);
        });
        player.setOnTimedTextListener((mp, text) -> {
            if (onTimedTextListener != null)
                onTimedTextListener.onTimedText(this, text == null ? null : new IjkTimedText(text.getText()));
        });
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        player.setDisplay(sh);
    }

    @Override
    public void setSurface(Surface surface) {
        player.setSurface(surface);
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        player.setDataSource(context, uri, headers);
    }

    @Override
    public void setDataSource(String path) throws IOException {
        player.setDataSource(path);
    }

    @Override
    public void setDataSource(final IMediaDataSource mediaDataSource) throws IOException {
        player.setDataSource(new MediaDataSource() {
            @Override
            public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
                return mediaDataSource.readAt(position, buffer, offset, size);
            }

            @Override
            public long getSize() throws IOException {
                return mediaDataSource.getSize();
            }

            @Override
            public void close() throws IOException {
                mediaDataSource.close();
            }
        });
    }

    @Override
    public void prepareAsync() {
        player.prepareAsync();
    }

    @Override
    public void start() {
        player.start();
        if (prepared && !renderingStarted) {
            renderingStarted = true;
            handler.post(() -> {
                if (!released && onInfoListener != null)
                    onInfoListener.onInfo(this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
            });
        }
    }

    /** Like the ijkplayer players, stop and pause are accepted in any state. */
    @Override
    public void stop() {
        try {
            player.stop();
        } catch (IllegalStateException ignored) {
        }
    }

    @Override
    public void pause() {
        try {
            player.pause();
        } catch (IllegalStateException ignored) {
        }
    }

    @Override
    public void reset() {
        prepared = false;
        renderingStarted = false;
        position = 0;
        player.reset();
    }

    @Override
    public void release() {
        released = true;
        prepared = false;
        player.release();
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        player.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public void setAudioStreamType(int streamType) {
        player.setAudioStreamType(streamType);
    }

    @Override
    public boolean isPlaying() {
        return !released && player.isPlaying();
    }

    @Override
    public void seekTo(long msec) {
        player.seekTo((int) msec);
    }

    /** 0 until prepared; after an error or release, the last position read while prepared. */
    @Override
    public long getCurrentPosition() {
        if (prepared)
            position = player.getCurrentPosition();
        return position;
    }

    @Override
    public long getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    @Override
    public int getVideoWidth() {
        return prepared ? player.getVideoWidth() : 0;
    }

    @Override
    public int getVideoHeight() {
        return prepared ? player.getVideoHeight() : 0;
    }

    @Override
    public int getVideoSarNum() {
        return 1;
    }

    @Override
    public int getVideoSarDen() {
        return 1;
    }

    /** The platform player's tracks, null before prepared. */
    @Override
    public ITrackInfo[] getTrackInfo() {
        // This stub asks the platform player for tracks only once prepared; ijkplayer's
        // AndroidMediaPlayer queries the platform player whatever its state.
        if (!prepared)
            return null;
        MediaPlayer.TrackInfo[] tracks = player.getTrackInfo();
        if (tracks == null)
            return null;
        ITrackInfo[] trackInfos = new ITrackInfo[tracks.length];
        for (int i = 0; i < tracks.length; i++) {
            trackInfos[i] = new TrackInfo(tracks[i], wrapFormat(tracks[i].getFormat()));
        }
        return trackInfos;
    }

    /** The format reported with a track; the platform player's own format type is not an IjkMediaFormat. */
    protected IMediaFormat wrapFormat(final MediaFormat format) {
        if (format == null)
            return null;
        return name -> format.containsKey(name) ? String.valueOf(format.getString(name)) : null;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    @Override
    public void setOnTimedTextListener(OnTimedTextListener listener) {
        onTimedTextListener = listener;
    }

    private static class TrackInfo implements ITrackInfo {
        private final MediaPlayer.TrackInfo track;
        private final IMediaFormat format;

        TrackInfo(MediaPlayer.TrackInfo track, IMediaFormat format) {
            this.track = track;
            this.format = format;
        }

        @Override
        public int getTrackType() {
            return track.getTrackType();
        }

        @Override
        public IMediaFormat getFormat() {
            return format;
        }

        @Override
        public String getInfoInline() {
            MediaFormat platformFormat = track.getFormat();
            return platformFormat != null && platformFormat.containsKey(MediaFormat.KEY_MIME) ? platformFormat.getString(MediaFormat.KEY_MIME) : "";
        }

        @Override
        public String getLanguage() {
            return track.getLanguage();
        }
    }
}
