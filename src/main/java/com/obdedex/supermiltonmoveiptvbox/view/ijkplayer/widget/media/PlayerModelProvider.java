/*
 * SurfaceTexture listener events store the texture and its size, then notify registered
 * RenderCallbacks through renderHolder. renderHolder's bindToMediaPlayer wraps the current texture
 * in a new Surface for the player. Unlike the surface view, availability sends both created and
 * changed, always with format 0. On destruction the callbacks are notified before the texture
 * field is cleared, so they can still reach it. Video size, sample ratio and aspect mode go to a
 * RenderMeasure, rotation also turns the view itself, and each change requests a layout.
 */
package com.obdedex.supermiltonmoveiptvbox.view.ijkplayer.widget.media;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.support.annotation.NonNull;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The texture render view (render type 2): the player draws into a Surface made from this
 * TextureView's SurfaceTexture, once it is available. The class also carries the hidden model
 * strings other screens read; their values are not part of this build, so they are empty.
 */
public class PlayerModelProvider extends TextureView implements RenderView {
    private final RenderMeasure renderMeasure = new RenderMeasure();
    private final List<RenderCallback> renderCallbacks = new ArrayList<RenderCallback>();
    private final RenderHolder renderHolder = new RenderHolder() {
        @Override
        public void bindToMediaPlayer(IMediaPlayer mp) {
            // Binding is skipped while no texture is available, so a player bound before
            // onSurfaceTextureAvailable gets no surface until it is bound again. Each bind makes a
            // new Surface from the same texture.
            if (mp != null && surfaceTexture != null)
                mp.setSurface(new Surface(surfaceTexture));
        }

        @NonNull
        @Override
        public RenderView getRenderView() {
            return PlayerModelProvider.this;
        }
    };
    /**
     * Non-null only between available and destroyed; addRenderCallback checks it to decide whether
     * to replay to a new callback.
     */
    private SurfaceTexture surfaceTexture;
    private int surfaceWidth;
    private int surfaceHeight;
    /**
     * Kept for onMeasure: setRotation only turns how the view is drawn, so the measured box must
     * be swapped separately.
     */
    private int videoRotation;

    public static String getModelA() {
        return "";
    }

    public static String getModelB() {
        return "";
    }

    public PlayerModelProvider(Context context) {
        super(context);
        setSurfaceTextureListener(new SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                surfaceTexture = surface;
                surfaceWidth = width;
                surfaceHeight = height;
                // Loops over a copy, so callbacks may register or unregister while being notified.
                for (RenderCallback callback : new ArrayList<RenderCallback>(renderCallbacks)) {
                    callback.onSurfaceCreated(renderHolder, width, height);
                    // The texture listener supplies no pixel format, so 0 is passed here and in
                    // every later change.
                    callback.onSurfaceChanged(renderHolder, 0, width, height);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                surfaceWidth = width;
                surfaceHeight = height;
                for (RenderCallback callback : new ArrayList<RenderCallback>(renderCallbacks))
                    callback.onSurfaceChanged(renderHolder, 0, width, height);
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                for (RenderCallback callback : new ArrayList<RenderCallback>(renderCallbacks))
                    callback.onSurfaceDestroyed(renderHolder);
                surfaceTexture = null;
                // Returning true lets the TextureView release the texture itself; the field is
                // already cleared, so no later bind wraps it.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
    }

    /**
     * Returns the same holder the callbacks receive, so a player can be bound outside a callback.
     */
    public RenderHolder getSurfaceHolder() {
        return renderHolder;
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

    @Override
    public void setVideoRotation(int degree) {
        videoRotation = degree;
        // setRotation turns the view about its centre; the layout request lets onMeasure swap the
        // specs for 90 and 270 degrees.
        setRotation(degree);
        requestLayout();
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
        if (surfaceTexture != null) {
            callback.onSurfaceCreated(renderHolder, surfaceWidth, surfaceHeight);
            callback.onSurfaceChanged(renderHolder, 0, surfaceWidth, surfaceHeight);
        }
    }

    @Override
    public void removeRenderCallback(@NonNull RenderCallback callback) {
        renderCallbacks.remove(callback);
    }

    /** Turned a quarter, the view's own width lies along the parent's height. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: the parent offers 1920x1080 and rotation is 90, so RenderMeasure sees 1080 wide
        // by 1920 tall. In fit mode a 16:9 video becomes 1080x607, which, once turned, fills 607
        // across and 1080 down.
        if (videoRotation == 90 || videoRotation == 270)
            renderMeasure.measure(heightMeasureSpec, widthMeasureSpec);
        else
            renderMeasure.measure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(renderMeasure.getMeasuredWidth(), renderMeasure.getMeasuredHeight());
    }
}
