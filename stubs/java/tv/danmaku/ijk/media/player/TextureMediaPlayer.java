/*
 * Stand-in for ijkplayer's tv.danmaku.ijk.media.player.TextureMediaPlayer (a wrapper that keeps a
 * player drawing into a texture view's surface). Written from this app's callers: it hands every
 * call on to the wrapped player, which getInternalMediaPlayer returns.
 */
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.Map;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

/**
 * Unlike the library's TextureMediaPlayer, which keeps a SurfaceTexture for a texture view and has
 * methods to hand it over and swap it, this class keeps no surface of its own.
 */
public class TextureMediaPlayer implements IMediaPlayer {

    private final IMediaPlayer backend;

    public TextureMediaPlayer(IMediaPlayer backend) {
        this.backend = backend;
    }

    public IMediaPlayer getInternalMediaPlayer() {
        return backend;
    }

    /**
     * Passed on whatever the state, whereas the library's class ignores setDisplay and setSurface
     * while it holds a SurfaceTexture, so that its texture is not replaced.
     */
    @Override
    public void setDisplay(SurfaceHolder sh) {
        backend.setDisplay(sh);
    }

    @Override
    public void setSurface(Surface surface) {
        backend.setSurface(surface);
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        backend.setDataSource(context, uri, headers);
    }

    @Override
    public void setDataSource(String path) throws IOException {
        backend.setDataSource(path);
    }

    @Override
    public void setDataSource(IMediaDataSource mediaDataSource) throws IOException {
        backend.setDataSource(mediaDataSource);
    }

    @Override
    public void prepareAsync() {
        backend.prepareAsync();
    }

    @Override
    public void start() {
        backend.start();
    }

    @Override
    public void stop() {
        backend.stop();
    }

    @Override
    public void pause() {
        backend.pause();
    }

    @Override
    public void reset() {
        backend.reset();
    }

    @Override
    public void release() {
        backend.release();
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        backend.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public void setAudioStreamType(int streamType) {
        backend.setAudioStreamType(streamType);
    }

    @Override
    public boolean isPlaying() {
        return backend.isPlaying();
    }

    @Override
    public void seekTo(long msec) {
        backend.seekTo(msec);
    }

    @Override
    public long getCurrentPosition() {
        return backend.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return backend.getDuration();
    }

    @Override
    public int getVideoWidth() {
        return backend.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return backend.getVideoHeight();
    }

    @Override
    public int getVideoSarNum() {
        return backend.getVideoSarNum();
    }

    @Override
    public int getVideoSarDen() {
        return backend.getVideoSarDen();
    }

    @Override
    public ITrackInfo[] getTrackInfo() {
        return backend.getTrackInfo();
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        backend.setOnPreparedListener(listener);
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        backend.setOnCompletionListener(listener);
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        backend.setOnBufferingUpdateListener(listener);
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        backend.setOnSeekCompleteListener(listener);
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        backend.setOnVideoSizeChangedListener(listener);
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        backend.setOnErrorListener(listener);
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        backend.setOnInfoListener(listener);
    }

    @Override
    public void setOnTimedTextListener(OnTimedTextListener listener) {
        backend.setOnTimedTextListener(listener);
    }
}
