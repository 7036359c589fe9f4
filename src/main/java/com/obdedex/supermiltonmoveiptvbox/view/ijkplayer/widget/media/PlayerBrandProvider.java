/*
 * Surface holder events are stored in fields and passed on to every registered RenderCallback,
 * each time with renderHolder. renderHolder's bindToMediaPlayer attaches a player to this view's
 * holder. Video size, sample ratio and aspect mode go into a RenderMeasure and request a layout,
 * so onMeasure recomputes the view size from them. A callback added after the surface exists has
 * created and changed replayed at once, so it does not matter whether a callback registers before
 * or after surface creation.
 */
package com.obdedex.supermiltonmoveiptvbox.view.ijkplayer.widget.media;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The surface render view (render type 1): the player draws through this SurfaceView's holder.
 * The class also carries the hidden brand strings other screens read; their values are not part of
 * this build, so they are empty.
 */
public class PlayerBrandProvider extends SurfaceView implements RenderView {
    private final RenderMeasure renderMeasure = new RenderMeasure();
    private final List<RenderCallback> renderCallbacks = new ArrayList<RenderCallback>();
    private final RenderHolder renderHolder = new RenderHolder() {
        @Override
        public void bindToMediaPlayer(IMediaPlayer mp) {
            // A null player is ignored, so binding may be attempted before a player exists.
            if (mp != null)
                mp.setDisplay(getHolder());
        }

        @NonNull
        @Override
        public RenderView getRenderView() {
            return PlayerBrandProvider.this;
        }
    };
    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed; addRenderCallback reads it to decide
     * whether to replay the surface to a new callback.
     */
    private boolean surfaceCreated;
    /**
     * Format and size come from the last surfaceChanged and stay zero until the first one.
     * surfaceCreated reports the stored size, so a new surface is first announced with the
     * previous size, or with zeros.
     */
    private int surfaceFormat;
    private int surfaceWidth;
    private int surfaceHeight;

    public static String getBrandA() {
        return "";
    }

    public static String getBrandB() {
        return "";
    }

    public PlayerBrandProvider(Context context) {
        super(context);
        getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceCreated = true;
                // Loops over a copy, so a callback may add or remove callbacks while being
                // notified without a ConcurrentModificationException.
                for (RenderCallback callback : new ArrayList<RenderCallback>(renderCallbacks))
                    callback.onSurfaceCreated(renderHolder, surfaceWidth, surfaceHeight);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                surfaceFormat = format;
                surfaceWidth = width;
                surfaceHeight = height;
                for (RenderCallback callback : new ArrayList<RenderCallback>(renderCallbacks))
                    callback.onSurfaceChanged(renderHolder, format, width, height);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceCreated = false;
                for (RenderCallback callback : new ArrayList<RenderCallback>(renderCallbacks))
                    callback.onSurfaceDestroyed(renderHolder);
            }
        });
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean shouldWaitForResize() {
        return false;
    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {
        renderMeasure.setVideoSize(videoWidth, videoHeight);
        requestLayout();
    }

    @Override
    public void setVideoSampleAspectRatio(int videoSarNum, int videoSarDen) {
        renderMeasure.setVideoSampleAspectRatio(videoSarNum, videoSarDen);
        requestLayout();
    }

    /** A surface cannot be turned, so the rotation is not applied. */
    @Override
    public void setVideoRotation(int degree) {
    }

    @Override
    public void setAspectRatio(int aspectRatio) {
        renderMeasure.setAspectRatio(aspectRatio);
        requestLayout();
    }

    /** A surface that already exists is reported to the new callback at once. */
    @Override
    public void addRenderCallback(@NonNull RenderCallback callback) {
        renderCallbacks.add(callback);
        if (surfaceCreated) {
            callback.onSurfaceCreated(renderHolder, surfaceWidth, surfaceHeight);
            // Replays with the stored format and size; if surfaceChanged has not run yet, these
            // are zeros.
            callback.onSurfaceChanged(renderHolder, surfaceFormat, surfaceWidth, surfaceHeight);
        }
    }

    @Override
    public void removeRenderCallback(@NonNull RenderCallback callback) {
        renderCallbacks.remove(callback);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The specs are passed unchanged. This view applies no rotation, unlike the texture view,
        // which swaps the specs at 90 and 270 degrees.
        renderMeasure.measure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(renderMeasure.getMeasuredWidth(), renderMeasure.getMeasuredHeight());
    }
}
