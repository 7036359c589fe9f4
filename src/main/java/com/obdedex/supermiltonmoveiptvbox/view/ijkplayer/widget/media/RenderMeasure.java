/*
 * The setters only store inputs. measure combines them with the parent's specs and leaves the
 * result in measuredWidth and measuredHeight, which the caller reads straight after. An
 * unspecified spec takes the video's own size. With no video size, no offered space, or
 * AR_MATCH_PARENT, the offered space is used as is.
 */
package com.obdedex.supermiltonmoveiptvbox.view.ijkplayer.widget.media;

import android.view.View;

/**
 * The size a render view takes inside the space its parent offers, from the video size, sample
 * aspect ratio and RenderView AR_* mode. Shared by PlayerBrandProvider and
 * PlayerModelProvider.
 */
final class RenderMeasure {
    private int videoWidth;
    private int videoHeight;
    private int sarNum;
    private int sarDen;
    private int aspectRatio = RenderView.AR_ASPECT_FIT_PARENT;
    private int measuredWidth;
    private int measuredHeight;

    void setVideoSize(int videoWidth, int videoHeight) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
    }

    void setVideoSampleAspectRatio(int sarNum, int sarDen) {
        this.sarNum = sarNum;
        this.sarDen = sarDen;
    }

    void setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    void measure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        if (View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.UNSPECIFIED)
            width = videoWidth;
        if (View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.UNSPECIFIED)
            height = videoHeight;
        measuredWidth = width;
        measuredHeight = height;
        if (videoWidth <= 0 || videoHeight <= 0 || width <= 0 || height <= 0
                || aspectRatio == RenderView.AR_MATCH_PARENT)
            return;

        // Display size of the video: the sample aspect ratio widens or narrows it.
        double displayWidth = videoWidth;
        double displayHeight = videoHeight;
        if (sarNum > 0 && sarDen > 0)
            displayWidth = displayWidth * sarNum / sarDen;

        double ratio;
        if (aspectRatio == RenderView.AR_16_9_FIT_PARENT)
            ratio = 16.0 / 9.0;
        else if (aspectRatio == RenderView.AR_4_3_FIT_PARENT)
            ratio = 4.0 / 3.0;
        else
            ratio = displayWidth / displayHeight;

        // Wrap mode shows the video at its display size only if it fits in both directions;
        // otherwise it falls through to fitting like the default mode.
        if (aspectRatio == RenderView.AR_ASPECT_WRAP_CONTENT
                && displayWidth <= width && displayHeight <= height) {
            measuredWidth = (int) displayWidth;
            measuredHeight = (int) displayHeight;
            return;
        }
        // Fill covers the offered space (cropping), every other mode fits inside it.
        boolean widerThanSpace = ratio > (double) width / height;
        // Example: 1920x1080 is offered and the video is 4:3. The ratio 1.33 is not wider than
        // 1.78, so fit keeps a height of 1080 and gets a width of 1440. Fill takes the other
        // branch, giving 1920 by 1440.
        if (widerThanSpace != (aspectRatio == RenderView.AR_ASPECT_FILL_PARENT)) {
            measuredWidth = width;
            measuredHeight = (int) (width / ratio);
        } else {
            measuredWidth = (int) (height * ratio);
            measuredHeight = height;
        }
    }

    int getMeasuredWidth() {
        return measuredWidth;
    }

    int getMeasuredHeight() {
        return measuredHeight;
    }
}
