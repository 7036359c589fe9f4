/*
 * Plays one stream in a FrameLayout through an IMediaPlayer picked from the player settings (the
 * Android player, IjkExoMediaPlayer or IjkMediaPlayer), drives the activity's own control views,
 * and implements MediaController.MediaPlayerControl for an attached controller. The host calls
 * bindViews first and then setVideoPath or setVideoUri. A player is opened only once both a URI
 * and a render surface exist, so openVideo runs from openUri or from the render callback's
 * onSurfaceCreated, whichever comes last. currentState records what the player is doing and
 * targetState what the caller last asked for, and the prepare and surface callbacks start playback
 * only when targetState asks to play. Info and error events feed setPlayState, which swaps the
 * loading, play and pause views, reapplies track choices saved in SharedPreferences and, on error,
 * saves the position and reopens after a delay up to five times.
 */
package com.obdedex.supermiltonmoveiptvbox.view.ijkplayer.widget.media;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.obdedex.supermiltonmoveiptvbox.data.local.PreferenceHelper;
import com.obdedex.supermiltonmoveiptvbox.miscelleneious.common.AppUtils;
import com.obdedex.supermiltonmoveiptvbox.view.ijkplayer.service.PlayerHolder;
import com.obdedex.supermiltonmoveiptvbox.view.ijkplayer.settings.PlayerSettings;
import com.obdedex.supermiltonmoveiptvbox.view.ijkplayer.widget.media.RenderView.RenderCallback;
import com.obdedex.supermiltonmoveiptvbox.view.ijkplayer.widget.media.RenderView.RenderHolder;
import com.yougotv.R;
import tv.danmaku.ijk.media.exo.IjkExoMediaPlayer;
import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.IjkTimedText;
import tv.danmaku.ijk.media.player.TextureMediaPlayer;
import tv.danmaku.ijk.media.player.misc.IMediaFormat;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;
import tv.danmaku.ijk.media.player.misc.IjkMediaFormat;

public class NSTIJKPlayerRecording extends FrameLayout implements MediaController.MediaPlayerControl {

    /**
     * Order matters: toggleAspectRatio uses a position in this array both to pick the render mode
     * and to choose the label it shows, so index 4 is the 16:9 fit and index 5 the 4:3 fit, and
     * wrapping past 5 returns to fit-parent.
     */
    private static final int[] aspectRatioOptions = {
        RenderView.AR_ASPECT_FIT_PARENT,
        RenderView.AR_ASPECT_FILL_PARENT,
        RenderView.AR_ASPECT_WRAP_CONTENT,
        RenderView.AR_MATCH_PARENT,
        RenderView.AR_16_9_FIT_PARENT,
        RenderView.AR_4_3_FIT_PARENT
    };
    /**
     * timeFormatter writes into timeBuilder; both are created in openVideo, and formatMilliseconds
     * empties the builder before every call because a Formatter keeps appending to its target.
     */
    Formatter timeFormatter;
    SharedPreferences.Editor prefsEditor;
    private String logTag = "NSTIJKPlayerRecording";
    private Uri videoUri;
    private Map<String, String> headers;
    /**
     * Holds the last code passed to setPlayState: the info listener sends 1 when input opens or
     * buffering starts, 2 when video or audio rendering starts and 6 when buffering ends, and the
     * error listener sends -1.
     */
    public int playState = 0;
    /**
     * Values set in this class: 0 idle or released, 1 after openVideo has called prepareAsync, 2
     * prepared, 3 started, 4 paused, 5 completed, -1 error. isInPlaybackState treats -1, 0 and 1
     * as states in which the player must not be driven.
     */
    private int currentState = 0;
    /**
     * The caller's last request: 3 from start, 4 from pause, 5 on completion, 0 from release and
     * -1 on error. onPrepared and onSurfaceChanged start playback only when it is 3, so a start()
     * made before preparation still takes effect later.
     */
    private int targetState = 0;
    private IMediaPlayer mediaPlayer = null;
    private RenderHolder surfaceHolder = null;
    /**
     * Last percentage reported by the buffering listener; reset to 0 on each open and returned by
     * getBufferPercentage only while a player exists.
     */
    private int bufferPercent;
    private boolean pauseAllowed = true;
    private boolean seekBackAllowed = true;
    private boolean seekForwardAllowed = true;
    /**
     * initialVolume and screenBrightness hold the baseline taken at the first scroll event of a
     * gesture, with -1 meaning not yet taken; resetGestureState sets both back to -1 on finger up,
     * so each drag starts from the current level.
     */
    private int initialVolume = -1;
    private long lastTouchTime = -1;
    private float screenBrightness = -1.0f;
    private int currentWindowIndex = 0;
    public boolean autoStart = true;
    private boolean progressBarShown = false;
    private boolean controlsShown;
    /**
     * Delay in milliseconds handed to showControls after a single tap or a pause; the posted hide
     * runs once this time has passed.
     */
    private int hideDelayMs = 7000;
    /**
     * Counts reconnect attempts since the last rendering start, buffering end or play state, each
     * of which resets it to 0; setPlayState(-1) stops retrying once it reaches maxErrorRetries.
     */
    public int errorRetries = 0;
    private int maxErrorRetries = 5;
    /**
     * Set when a retry is scheduled; the progress loop uses it to restore the saved position after
     * the reopen and then clears it, and giving up on retries also clears it.
     */
    public boolean reconnecting = false;
    // -----------------------
    // Extend: Diagnostic Info
    // -----------------------
    private long openTimeMs = 0;
    /**
     * Wall-clock millisecond stamps taken when preparation finishes and when a seek is issued and
     * completes, alongside openTimeMs taken just before prepareAsync.
     */
    private long prepareTimeMs = 0;
    private long seekStartMs = 0;
    private long seekCompleteMs = 0;
    // --------------------
    // Extend: Aspect Ratio
    // --------------------
    private int aspectRatioIndex = 4;
    /**
     * The render mode constant last applied through toggleAspectRatio, taken from
     * aspectRatioOptions; setRender passes it to a texture render view created while a player
     * already exists.
     */
    private int aspectRatio = aspectRatioOptions[0];
    // ---------------
    // Extend: Render
    // ---------------
    private List<Integer> renderTypes = new ArrayList<Integer>();
    /**
     * Position in renderTypes used by initRenderers; at 0 it takes the first render type that the
     * settings enable.
     */
    private int renderIndex = 0;
    private int renderType = 0;
    // ---------------
    // Extend: Player
    // ---------------
    private boolean backgroundPlayEnabled = false;
    /**
     * Read on each open to choose the player class, the decoder, the audio output, the pixel
     * format and which render views are allowed.
     */
    private PlayerSettings playerSettings;
    private RenderView renderView;
    private View touchView;
    private MediaControllerView mediaController;
    public TextView subtitleView;
    private PreferenceHelper preferenceHelper;
    /**
     * Optional listeners set by the host. The completion listener is called after the next-item
     * click, the info listener before the internal handling, and the error listener after the
     * retry logic has already run.
     */
    private IMediaPlayer.OnCompletionListener userCompletionListener;
    private IMediaPlayer.OnErrorListener userErrorListener;
    private IMediaPlayer.OnInfoListener userInfoListener;
    /**
     * A position in milliseconds asked for through seekTo while the player could not seek yet.
     * onPrepared and onSurfaceChanged apply it, seekTo resets it to 0 once a real seek is issued,
     * and openUri clears it for each new stream.
     */
    private int seekOnPrepare;
    private SeekBar seekBar;
    private TextView timeText;
    /**
     * progressHandler and progressRunnable form the once-a-second progress loop built in
     * openVideo; both release and the next openVideo remove its pending posts.
     */
    private Handler progressHandler;
    private Runnable progressRunnable;
    /**
     * True while the finger is on the seek bar; updateProgress then returns at once so the bar is
     * not pulled back under the finger.
     */
    private boolean userSeeking;
    private boolean progressRefreshing;
    /**
     * Created in bindViews; carries the delayed hide posted by showControls, and hideControlsNow
     * and clearPendingMessages empty it.
     */
    private Handler hideHandler;
    /**
     * Carries only the delayed reconnect posted by setPlayState(-1); release and
     * clearPendingMessages cancel it.
     */
    private Handler reconnectHandler = new Handler();
    /**
     * PlayerMessageHandler keeps this view through a WeakReference, so a queued message does not
     * keep the view alive and is dropped once the view is gone.
     */
    private Handler messageHandler = new PlayerMessageHandler(this);
    /**
     * Hides the aspect-ratio label 3000 ms after the last toggle; created in bindViews.
     */
    private Handler aspectHandler;
    private boolean hasFullscreenButton;
    private boolean fullScreen;
    private AlertDialog infoDialog;
    public boolean infoShown = false;
    /**
     * Display width in pixels taken in openVideo; the scroll gesture compares the down position
     * against half of it to choose volume or brightness.
     */
    private int screenWidth;
    public boolean volumeAdjusting = false;
    public boolean brightnessAdjusting = false;
    public boolean seekRestored = false;
    public boolean retryPending = false;
    public boolean progressInitialized = false;
    public boolean playbackCompleted = false;
    // -------------------------
    // Extend: Resume Playback
    // -------------------------
    private SharedPreferences seekTimePrefs;
    /**
     * loginPrefs holds the aspect_ratio index, which toggleAspectRatio writes and setRenderView
     * reads back.
     */
    SharedPreferences.Editor loginEditor;
    SharedPreferences loginPrefs;
    private SharedPreferences.Editor audioEditor;
    private SharedPreferences.Editor videoEditor;
    private SharedPreferences.Editor subtitleEditor;
    private SharedPreferences userAgentPrefs;
    StringBuilder timeBuilder;
    /**
     * The DisableAdded flags make sure each radio group gets one Disable button per call of
     * setupTrackSelectors. The hasTracks flags decide which no-track labels are shown at the end
     * of that call.
     */
    private Boolean videoDisableAdded = false;
    private Boolean audioDisableAdded = false;
    private Boolean subtitleDisableAdded = false;
    private Boolean hasVideoTracks = false;
    private Boolean hasAudioTracks = false;
    private Boolean hasSubtitleTracks = false;
    private SharedPreferences autoStartPrefs;
    /**
     * audioPrefs, videoPrefs and subtitlePrefs are assigned in setPlayState(2). The radio
     * listeners in setupTrackSelectors write through them, so they need rendering to have started
     * at least once.
     */
    private SharedPreferences audioPrefs;
    private SharedPreferences videoPrefs;
    private SharedPreferences subtitlePrefs;
    /**
     * Set by bindViews. openVideo, createPlayer, setPlayState and the gesture code use it without
     * a null check, so bindViews must run before a URI is opened.
     */
    private Activity activity;
    private Context appContext;
    /**
     * The view handed to bindViews. Its height scales scroll distances in the gesture listener,
     * and its hideSystemUi runs when the media info dialog closes.
     */
    private NSTIJKPlayerRecording rootView;
    // ------------------
    // Extend: Gestures
    // ------------------
    private AudioManager audioManager;
    /**
     * Maximum index of the music stream, read in openVideo; adjustVolume scales scroll fractions
     * by it and clamps to it.
     */
    private int maxVolume;

    /**
     * Looks up the activity's control views by id; created in bindViews, and any id the layout
     * lacks is skipped without error.
     */
    private ViewHelper viewHelper;
    private Button closeButton;
    private GestureDetector gestureDetector;

    /**
     * Size reported by the last onSurfaceChanged; onPrepared compares it with the video size to
     * decide whether a further surface-changed callback will arrive.
     */
    private int surfaceWidth;
    private int surfaceHeight;

    // rotation degree
    private int videoRotation;

    /**
     * Video size and sample aspect ratio as last read from the player; setRenderView hands them to
     * a new render view when they are positive.
     */
    private int videoWidth;
    private int videoHeight;
    private int sarNum;
    private int sarDen;

    // Playback completed: show the controls and move on to the next item
    private IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        // performClick runs the next button's click handler synchronously, so the host's move to
        // the next item happens before the user completion listener is told. Both states are set
        // to 5 first, so isInPlaybackState stays true for the finished player.
        public void onCompletion(IMediaPlayer mp) {
            currentState = 5;
            targetState = 5;
            if (mediaController != null) {
                mediaController.hide();
            }
            activity.findViewById(R.id.controls).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.exo_next).performClick();
            if (userCompletionListener != null) {
                userCompletionListener.onCompletion(mediaPlayer);
            }
        }
    };

    private IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        // The user listener runs first and its return value is ignored, and this listener returns
        // true for every event. Rendering start maps to 2, which reapplies saved tracks, and a
        // rotation change is kept in videoRotation so that a render view created later gets it
        // too.
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {

            if (userInfoListener != null) {
                userInfoListener.onInfo(mp, what, extra);
            }
            switch (what) {
                case IMediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                    Log.d(logTag, "MEDIA_INFO_VIDEO_TRACK_LAGGING:");
                    break;
                case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    setPlayState(2);
                    Log.d(logTag, "MEDIA_INFO_VIDEO_RENDERING_START:");
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                    setPlayState(1);
                    Log.d(logTag, "MEDIA_INFO_BUFFERING_START:");
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    setPlayState(6);
                    Log.d(logTag, "MEDIA_INFO_BUFFERING_END:");
                    break;
                case IMediaPlayer.MEDIA_INFO_NETWORK_BANDWIDTH:
                    Log.d(logTag, "MEDIA_INFO_NETWORK_BANDWIDTH: " + extra);
                    break;
                case IMediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                    Log.d(logTag, "MEDIA_INFO_BAD_INTERLEAVING:");
                    break;
                case IMediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                    Log.d(logTag, "MEDIA_INFO_NOT_SEEKABLE:");
                    break;
                case IMediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                    Log.d(logTag, "MEDIA_INFO_METADATA_UPDATE:");
                    break;
                case IMediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
                    Log.d(logTag, "MEDIA_INFO_UNSUPPORTED_SUBTITLE:");
                    break;
                case IMediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
                    Log.d(logTag, "MEDIA_INFO_SUBTITLE_TIMED_OUT:");
                    break;
                case IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED:
                    videoRotation = extra;
                    Log.d(logTag, "MEDIA_INFO_VIDEO_ROTATION_CHANGED: " + extra);
                    if (renderView != null) {
                        renderView.setVideoRotation(extra);
                    }
                    break;
                case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
                    setPlayState(2);
                    Log.d(logTag, "MEDIA_INFO_AUDIO_RENDERING_START:");
                    break;
                case IMediaPlayer.MEDIA_INFO_OPEN_INPUT:
                    setPlayState(1);
                    Log.d(logTag, "MEDIA_INFO_OPEN_INPUT:");
                    break;
            }
            return true;
        }
    };
    private IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        // Both states go to -1 before setPlayState(-1), so isInPlaybackState is false while the
        // retry is scheduled. The user listener is asked only afterwards, and true is returned
        // whatever it answers.
        public boolean onError(IMediaPlayer mp, int framework_err, int impl_err) {

            Log.d(logTag, "Error: " + framework_err + "," + impl_err);
            currentState = -1;
            targetState = -1;
            // Cancel the control unit display
            if (mediaController != null) {
                mediaController.hide();
            }

            setPlayState(-1);

            /* If an error handler has been supplied, use it and finish. */
            if (userErrorListener != null) {
                if (userErrorListener.onError(mediaPlayer, framework_err, impl_err)) {
                    return true;
                }
            }

            return true;
        }
    };
    private IMediaPlayer.OnBufferingUpdateListener bufferingListener = new IMediaPlayer.OnBufferingUpdateListener() {
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            // Stored only; getBufferPercentage reports it while a player exists.
            bufferPercent = percent;
        }
    };
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress is in thousandths of the duration. With a 600,000 ms duration and progress
            // 250 the seek goes to 150,000 ms and the text reads 02:30/10:00. Each drag step
            // issues its own seek.
            if (mediaPlayer == null || !fromUser) {
                // We're not interested in programmatically generated changes to
                // the progress bar's position.
                return;
            }

            long duration = mediaPlayer.getDuration();
            long newPosition = (duration * progress) / 1000L;
            mediaPlayer.seekTo((int) newPosition);

            timeText.setText(formatMilliseconds((int) newPosition) + "/" + formatMilliseconds((int) duration));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // 3600000 ms keeps the controls up for an hour while dragging, and removing message 2
            // stops handler-driven progress updates from moving the bar under the finger.
            showControls(3600000);
            userSeeking = true;
            messageHandler.removeMessages(2);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // userSeeking is cleared first so updateProgress can refresh the bar once. The
            // controls then hide 3000 ms later and message 2 restarts the handler's progress
            // updates.
            userSeeking = false;
            updateProgress();
            updatePlayPauseButton();
            showControls(3000);

            messageHandler.sendEmptyMessage(2);
        }
    };
    /**
     * Message 2 calls hideControls(false), which acts only when controlsShown is true. Message 4,
     * posted 500 ms after finger up by resetGestureState, hides the volume, brightness and
     * fast-forward overlays.
     */
    private Handler gestureHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 2:
                    hideControls(false);
                    break;
                case 4:
                    viewHelper.findView(R.id
                            .app_video_volume_box).hide();
                    viewHelper.findView(R.id
                            .app_video_brightness_box).hide();
                    viewHelper.findView(R.id
                            .app_video_fastForward_box).hide();
                    break;
                default:
                    break;
            }
        }
    };
    IMediaPlayer.OnVideoSizeChangedListener videoSizeListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height,
                                       int sarNumber, int sarDenominator) {
            // The size and sample aspect ratio are read back from the player instead of the
            // callback arguments. A zero width or height is stored but not passed on until a real
            // size arrives.
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            sarNum = mp.getVideoSarNum();
            sarDen = mp.getVideoSarDen();
            if (videoWidth != 0 && videoHeight != 0) {
                if (renderView != null) {
                    renderView.setVideoSize(videoWidth, videoHeight);
                    renderView.setVideoSampleAspectRatio(sarNum, sarDen);
                }
                requestLayout();
            }
        }
    };
    IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {

        public void onPrepared(IMediaPlayer mp) {
            // currentState becomes 2 before the user listener and the pending seek run, so
            // isInPlaybackState already holds and seekTo seeks at once instead of storing the
            // position again.
            prepareTimeMs = System.currentTimeMillis();
            currentState = 2;

            if (userPreparedListener != null) {
                userPreparedListener.onPrepared(mediaPlayer);
            }
            if (mediaController != null) {
                mediaController.setEnabled(true);
            }

            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();

            // seekOnPrepare may be changed after seekTo() call
            int seekToPosition = seekOnPrepare;
            // Since the state is 2, seekTo issues the seek now and resets seekOnPrepare to 0. The
            // local copy keeps the value for the paused-with-position check below.
            if (seekToPosition != 0) {
                seekTo(seekToPosition);
            }

            if (videoWidth != 0 && videoHeight != 0) {
                if (renderView != null) {
                    renderView.setVideoSize(videoWidth, videoHeight);
                    renderView.setVideoSampleAspectRatio(sarNum, sarDen);
                    if (!renderView.shouldWaitForResize() || (surfaceWidth == videoWidth && surfaceHeight == videoHeight)) {
                        // We didn't actually change the size (it was already at the size
                        // we need), so we won't get a "surface changed" callback, so
                        // start the video here instead of in the callback.
                        if (targetState == 3) {
                            start();
                            if (mediaController != null) {
                                mediaController.show();
                            }
                        } else if (!isPlaying() &&
                                (seekToPosition != 0 || getCurrentPosition() > 0)) {
                            if (mediaController != null) {
                                // Show the media controls when we're paused into a video and make 'em stick.
                                mediaController.show(0);
                            }
                        }
                    }
                }
            } else {
                // We don't know the video size yet, but should start anyway.
                // The video size might be reported to us later.
                if (targetState == 3) {

                    start();
                }
            }
        }
    };
    private IMediaPlayer.OnSeekCompleteListener seekCompleteListener = new IMediaPlayer.OnSeekCompleteListener() {
        public void onSeekComplete(IMediaPlayer mp) {
            seekCompleteMs = System.currentTimeMillis();
        }
    };
    private IMediaPlayer.OnTimedTextListener timedTextListener = new IMediaPlayer.OnTimedTextListener() {
        @Override
        public void onTimedText(IMediaPlayer mp, IjkTimedText text) {
            // for Internal TimedText, text may be null
            if (text != null) {
                // Strips the four literal bold and italic on and off tags, each with its
                // backslash. Any other markup in the text is shown as it is.
                String strCap = text.getText();
                strCap = strCap.replace("{\\b1}", "");
                strCap = strCap.replace("{\\b0}", "");
                strCap = strCap.replace("{\\i1}", "");
                strCap = strCap.replace("{\\i0}", "");
                subtitleView.setText(strCap);
            }
        }
    };

    /**
     * Example: 1920, 1080 with SAR 1:1 gives "1920 x 1080", while 720, 576 with SAR 16:15 gives
     * "720 x 576[16:15]"; the ratio is added when either part exceeds 1.
     */
    private String formatResolution(int videoWidth, int videoHeight, int sarNum, int sarDen) {
        StringBuilder str = new StringBuilder();
        str.append(videoWidth);
        str.append(" x ");
        str.append(videoHeight);
        if (sarNum > 1 || sarDen > 1) {
            str.append("[");
            str.append(sarNum);
            str.append(":");
            str.append(sarDen);
            str.append("]");
        }

        return str.toString();
    }

    /**
     * Examples: 5,400,000 ms gives "01:30:00", 125,000 ms gives "02:05", 360,000,000 ms (100
     * hours) gives "100:00:00", and 0 or a negative value gives "--:--".
     */
    private String formatDuration(long duration) {
        long total_seconds = duration / 1000;
        long hours = total_seconds / 3600;
        long minutes = (total_seconds % 3600) / 60;
        long seconds = total_seconds % 60;

        if (duration <= 0) {
            return "--:--";
        } else if (hours >= 100) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        } else if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format(Locale.US, "%02d:%02d", minutes, seconds);
        }
    }

    /**
     * The base brightness is read once per gesture. A window value of 0 or below, including the
     * negative value that means the system default is used, starts from 0.50. The scroll fraction
     * is added to that base and clamped to 0.01..1.0, so 0.50 plus 0.30 shows "80%".
     */
    private void adjustBrightness(float percent) {
        if (activity != null) {
            if (screenBrightness < 0) {
                screenBrightness = activity.getWindow().getAttributes().screenBrightness;
                if (screenBrightness <= 0.00f)
                    screenBrightness = 0.50f;
                else if (screenBrightness < 0.01f)
                    screenBrightness = 0.01f;
            }

            Log.d(this.getClass().getSimpleName(), "brightness:" + screenBrightness + ",percent:" + percent);

            viewHelper.findView(R.id.app_video_volume_box).hide();
            viewHelper.findView(R.id.app_video_brightness_box).show();


            WindowManager.LayoutParams lpa = activity.getWindow().getAttributes();
            lpa.screenBrightness = screenBrightness + percent;
            if (lpa.screenBrightness > 1.0f)
                lpa.screenBrightness = 1.0f;
            else if (lpa.screenBrightness < 0.01f)
                lpa.screenBrightness = 0.01f;
            viewHelper.findView(R.id.app_video_brightness).setText((int) (lpa.screenBrightness * 100) + "%");
            activity.getWindow().setAttributes(lpa);
        }
    }

    /**
     * Every constructor ends in init. The LOLLIPOP annotation matches the four-argument
     * FrameLayout constructor, which exists only from API 21.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NSTIJKPlayerRecording(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public NSTIJKPlayerRecording(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public NSTIJKPlayerRecording(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NSTIJKPlayerRecording(Context context) {
        super(context);
        init(context);
    }

    /**
     * initBackgroundPlay runs before initRenderers so that a player kept by PlayerHolder can be
     * bound to a texture render view as it is created. Both states start at 0.
     */
    private void init(Context context) {
        appContext = context.getApplicationContext();
        playerSettings = new PlayerSettings(appContext);
        initBackgroundPlay();
        initRenderers();

        videoWidth = 0;
        videoHeight = 0;
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        currentState = 0;
        targetState = 0;

        // Added after the render view, so at this point it sits above it in the FrameLayout. It is
        // pinned to the bottom in 24sp white and is filled by timedTextListener.
        subtitleView = new TextView(context);
        subtitleView.setTextSize(24);
        subtitleView.setTextColor(context.getResources().getColor(R.color.white));
        subtitleView.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM);
        addView(subtitleView, params);
    }

    /**
     * Opens with no request headers; see openUri.
     */
    public void setVideoUri(Uri uri, boolean fullscreen, String name) {
        openUri(uri, null, fullscreen, name);
    }

    /**
     * The old player, its progress loop and any pending retry are released before opening.
     * openVideo returns early if the surface does not exist yet, and onSurfaceCreated opens the
     * stream once it does.
     */
    private void openUri(Uri uri, Map<String, String> headers, boolean fullscreen, String name) {

        videoUri = uri;
        mediaName = name;
        this.headers = headers;
        seekOnPrepare = 0;
        fullScreen = fullscreen;
        release();
        openVideo();

        requestLayout();
        invalidate();
    }

    public void setFullScreen(Boolean screen) {
        fullScreen = screen;
    }

    /**
     * Hides the video view and shows the status box with the given text; used when retries are
     * exhausted.
     */
    private void showStatusMessage(String msg) {
        viewHelper.findView(R.id.video_view).hide();
        viewHelper.findView(R.id.app_video_status).show();
        viewHelper.findView(R.id.app_video_status_text).setText(msg);
    }

    /**
     * Fills three radio groups from the player's track list, adding a Disable button to each group
     * once and checking the currently selected track. A choice is saved to preferences, applied to
     * the player and closes the popup 500 ms later. Returns at once without a player.
     */
    @SuppressLint({"SetTextI18n", "ResourceType"})
    public void setupTrackSelectors(RadioGroup mGroupVideo, RadioGroup mGroupAudio, RadioGroup mGroupSubtitle, PopupWindow popupWindow, TextView videoDisabled, TextView audioDisabled, TextView subtitleDisabled) {

        if (mediaPlayer == null)
            return;
        hasSubtitleTracks = false;
        hasAudioTracks = false;
        hasVideoTracks = false;
        audioDisableAdded = false;
        videoDisableAdded = false;
        subtitleDisableAdded = false;

        // The indexes currently selected, as returned by ClockUtil.getSelectedTrack. A value of -1
        // makes the Disable button the checked one.
        final int videoStream = ClockUtil.getSelectedTrack(mediaPlayer, ITrackInfo.MEDIA_TRACK_TYPE_VIDEO);
        int audioStream = ClockUtil.getSelectedTrack(mediaPlayer, ITrackInfo.MEDIA_TRACK_TYPE_AUDIO);
        int subTitleStream = ClockUtil.getSelectedTrack(mediaPlayer, ITrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT);
        ITrackInfo[] trackInfos = mediaPlayer.getTrackInfo();
        if (trackInfos != null && trackInfos.length > 0) {
            RadioButton rdBtnVideo;
            RadioButton rdBtnAudio;
            RadioButton rdBtnSubTitle;
            int index = -1;
            // index counts every track, including the ones skipped below for a missing or non-Ijk
            // format, so it stays equal to the player's own track index that selectTrack and
            // deselectTrack expect.
            for (ITrackInfo trackInfo : trackInfos) {
                index += 1;

                int trackType = trackInfo.getTrackType();
                IMediaFormat mediaFormat = trackInfo.getFormat();
                if (mediaFormat == null)
                    continue;
                if (!(mediaFormat instanceof IjkMediaFormat))
                    continue;

                switch (trackType) {
                    case ITrackInfo.MEDIA_TRACK_TYPE_VIDEO:
                        hasVideoTracks = true;
                        /* Add disable options only of first track */
                        if (!videoDisableAdded) {
                            videoDisableAdded = true;
                            rdBtnVideo = new RadioButton(activity);
                            rdBtnVideo.setText(getResources().getString(R.string.disable));
                            rdBtnVideo.setTextColor(getResources().getColor(R.color.black));
                            rdBtnVideo.setTextSize(18);
                            // The Disable buttons use ids 11111111 for video, 1111111 for audio
                            // and 111111 for subtitles; the group listeners compare against these
                            // to tell Disable from a real track index.
                            rdBtnVideo.setId(11111111);
                            rdBtnVideo.setPadding(10, 10, 15, 10);
                            rdBtnVideo.setOnFocusChangeListener(new FocusScaleListener(rdBtnVideo));
                            if (videoStream == -1) {
                                rdBtnVideo.setChecked(true);
                                // The listener is cleared before addView, because
                                // RadioGroup.addView of a button that is already checked updates
                                // the group's checked id and would fire the listener set for an
                                // earlier track.
                                mGroupVideo.setOnCheckedChangeListener(null);
                            }
                            rdBtnVideo.setTag("2");
                            mGroupVideo.addView(rdBtnVideo);
                        }
                        // Track buttons use the track index as their view id, and the listeners
                        // pass that id straight to selectTrack.
                        rdBtnVideo = new RadioButton(activity);
                        trackInfo.getInfoInline();
                        rdBtnVideo.setText(index + ", " + trackInfo.getInfoInline());
                        /*
                         * We always have to give this a value!
                         * If preselecting first stream it would
                         * always be 0 and we couldn't add more
                         * options then
                         */
                        if (index == -1)
                            rdBtnVideo.setId(111);
                        else
                            rdBtnVideo.setId(index);
                        rdBtnVideo.setTextColor(getResources().getColor(R.color.black));
                        rdBtnVideo.setTextSize(18);
                        rdBtnVideo.setPadding(10, 10, 15, 10);
                        rdBtnVideo.setOnFocusChangeListener(new FocusScaleListener(rdBtnVideo));
                        if (index == videoStream) {
                            rdBtnVideo.setChecked(true);
                            mGroupVideo.setOnCheckedChangeListener(null);
                        }
                        rdBtnVideo.setTag("2");
                        mGroupVideo.addView(rdBtnVideo);
                        // Each video track sets the group listener again. The last one set handles
                        // changes: it stores the chosen index, or -1 for Disable, in
                        // currentVideoTrack and selects it, or deselects the track that was
                        // selected when the selectors were built.
                        mGroupVideo.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(RadioGroup group, int checkedId) {
                                videoEditor = videoPrefs.edit();

                                if (checkedId != 111 && checkedId != 11111111) {
                                    videoEditor.putInt("currentVideoTrack", checkedId);
                                    selectTrack(checkedId);
                                } else {
                                    videoEditor.putInt("currentVideoTrack", -1);
                                    deselectTrack(videoStream);
                                }
                                videoEditor.apply();

                                // The popup closes 500 ms after a choice.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        popupWindow.dismiss();
                                    }
                                }, 500);
                            }
                        });
                        break;
                    case ITrackInfo.MEDIA_TRACK_TYPE_AUDIO:
                        hasAudioTracks = true;
                        if (!audioDisableAdded) {
                            audioDisableAdded = true;
                            rdBtnAudio = new RadioButton(activity);

                            rdBtnAudio.setText(getResources().getString(R.string.disable));
                            rdBtnAudio.setTextColor(getResources().getColor(R.color.black));
                            rdBtnAudio.setTextSize(18);
                            rdBtnAudio.setId(1111111);
                            rdBtnAudio.setPadding(10, 10, 15, 10);
                            rdBtnAudio.setOnFocusChangeListener(new FocusScaleListener(rdBtnAudio));
                            if (audioStream == -1) {
                                rdBtnAudio.setChecked(true);
                                mGroupAudio.setOnCheckedChangeListener(null);
                            }
                            rdBtnAudio.setTag("2");
                            mGroupAudio.addView(rdBtnAudio);
                        }

                        rdBtnAudio = new RadioButton(activity);
                        // Audio labels add the language, with "und" when the track has none.
                        rdBtnAudio.setText(index + ", " + trackInfo.getInfoInline() + ", " + defaultLanguage(trackInfo.getLanguage()));
                        rdBtnAudio.setTextColor(getResources().getColor(R.color.black));
                        rdBtnAudio.setTextSize(18);
                        if (index == -1)
                            rdBtnAudio.setId(1111);
                        else
                            rdBtnAudio.setId(index);
                        rdBtnAudio.setPadding(10, 10, 15, 10);
                        rdBtnAudio.setOnFocusChangeListener(new FocusScaleListener(rdBtnAudio));

                        if (index == audioStream) {
                            rdBtnAudio.setChecked(true);
                            mGroupAudio.setOnCheckedChangeListener(null);
                        }
                        rdBtnAudio.setTag("2");
                        mGroupAudio.addView(rdBtnAudio);
                        mGroupAudio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(RadioGroup group, int checkedId) {
                                audioEditor = audioPrefs.edit();
                                if (checkedId != 1111 && checkedId != 1111111) {
                                    audioEditor.putInt("currentAudioTrack", checkedId);

                                    // The position is taken before the audio track changes and
                                    // sought back afterwards, so switching the audio resumes at
                                    // the same point.
                                    int position = (int) mediaPlayer.getCurrentPosition();
                                    selectTrack(checkedId);
                                    mediaPlayer.seekTo(position);
                                } else {
                                    audioEditor.putInt("currentAudioTrack", -1);
                                    deselectTrack(audioStream);
                                }
                                audioEditor.apply();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        popupWindow.dismiss();
                                    }
                                }, 500);
                            }
                        });

                        break;
                    case ITrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT:
                        hasSubtitleTracks = true;
                        // Only tracks of the timed-text type are listed as subtitles.
                        if (!subtitleDisableAdded) {
                            subtitleDisableAdded = true;
                            rdBtnSubTitle = new RadioButton(activity);

                            rdBtnSubTitle.setText(getResources().getString(R.string.disable));
                            rdBtnSubTitle.setTextColor(getResources().getColor(R.color.black));
                            rdBtnSubTitle.setTextSize(18);
                            rdBtnSubTitle.setId(111111);
                            rdBtnSubTitle.setPadding(10, 10, 15, 10);
                            rdBtnSubTitle.setOnFocusChangeListener(new FocusScaleListener(rdBtnSubTitle));
                            if (subTitleStream == -1) {
                                rdBtnSubTitle.setChecked(true);
                                mGroupSubtitle.setOnCheckedChangeListener(null);
                            }
                            rdBtnSubTitle.setTag("2");
                            mGroupSubtitle.addView(rdBtnSubTitle);
                        }
                        rdBtnSubTitle = new RadioButton(activity);
                        rdBtnSubTitle.setText(index + ", " + trackInfo.getInfoInline());
                        rdBtnSubTitle.setTextColor(getResources().getColor(R.color.black));
                        rdBtnSubTitle.setTextSize(18);
                        if (index == -1)
                            rdBtnSubTitle.setId(11111);
                        else
                            rdBtnSubTitle.setId(index);
                        rdBtnSubTitle.setPadding(10, 10, 15, 10);
                        rdBtnSubTitle.setOnFocusChangeListener(new FocusScaleListener(rdBtnSubTitle));

                        if (index == subTitleStream) {
                            rdBtnSubTitle.setChecked(true);
                            mGroupSubtitle.setOnCheckedChangeListener(null);
                        }
                        rdBtnSubTitle.setTag("2");
                        mGroupSubtitle.addView(rdBtnSubTitle);


                        mGroupSubtitle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(RadioGroup group, int checkedId) {
                                subtitleEditor = subtitlePrefs.edit();
                                if (checkedId != 11111 && checkedId != 111111) {
                                    subtitleEditor.putInt("currentSubtitleTrack", checkedId);
                                    selectTrack(checkedId);
                                } else {
                                    subtitleEditor.putInt("currentSubtitleTrack", -1);
                                    deselectTrack(subTitleStream);
                                }
                                subtitleEditor.apply();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        popupWindow.dismiss();
                                    }
                                }, 500);
                            }
                        });
                        break;

                }
            }
            // A no-track label is shown for each type that had no track with an Ijk format.
            if (!hasVideoTracks) {
                videoDisabled.setVisibility(VISIBLE);
            }
            if (!hasAudioTracks) {
                audioDisabled.setVisibility(VISIBLE);
            }
            if (!hasSubtitleTracks) {
                subtitleDisabled.setVisibility(VISIBLE);
            }
        } else {
            // With no track list at all, all three no-track labels are shown.
            videoDisabled.setVisibility(VISIBLE);
            audioDisabled.setVisibility(VISIBLE);
            subtitleDisabled.setVisibility(VISIBLE);
        }
    }

    /**
     * Empty or null languages become "und", the ISO 639 code for an undetermined language.
     */
    private String defaultLanguage(String lang) {
        return TextUtils.isEmpty(lang) ? "und" : lang;
    }

    public Boolean getFullScreenValue() {
        return fullScreen;
    }

    /**
     * Parses the string into a Uri; a plain path has no scheme, which openVideo may route through
     * PlayerKeyProvider.
     */
    public void setVideoPath(String path, boolean fullscreen, String name) {

        setVideoUri(Uri.parse(path), fullscreen, name);
    }

    /**
     * Shows or hides the current time, end time and seek bar views together.
     */
    public void setInfoVisibility(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;

        viewHelper.findView(R.id.app_video_currentTime).setVisibility(visibility);
        viewHelper.findView(R.id.app_video_endTime).setVisibility(visibility);
        viewHelper.findView(R.id.app_video_seekBar).setVisibility(visibility);
    }


    /**
     * Type 1 gives the Android player and type 3 IjkExoMediaPlayer. Any other value gives
     * IjkMediaPlayer configured from the settings, and only when a URI is set. The chosen player
     * is wrapped in TextureMediaPlayer when the detached surface texture setting is on.
     */
    public IMediaPlayer createPlayer(int playerType) {
        IMediaPlayer mediaPlayer = null;
        switch (playerType) {
            case 1: {
                mediaPlayer = new AndroidMediaPlayer();
            }
            break;
            case 3: {
                viewHelper.findView(R.id
                        .exo_decoder_sw).hide();
                viewHelper.findView(R.id
                        .exo_decoder_hw).hide();
                viewHelper.findView(R.id
                        .exo_subtitle).setInvisible();
                // The software and hardware decoder labels are hidden and the subtitle control is
                // made invisible for this player.
                mediaPlayer = new IjkExoMediaPlayer(appContext);
            }
            break;
            default: {
                viewHelper.findView(R.id
                        .app_video_loading).show();
                if (videoUri != null) {
                    IjkMediaPlayer ijkMediaPlayer = new IjkMediaPlayer();
                    mediaPlayer = ijkMediaPlayer;
                    IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_DEBUG);
                    // With MediaCodec on, decoding uses the hardware path and the hw label is
                    // shown. Auto-rotate and resolution-change handling follow their own settings,
                    // and with MediaCodec off the sw label is shown instead.
                    if (playerSettings.getUsingMediaCodec()) {
                        viewHelper.findView(R.id
                                .exo_decoder_sw).hide();
                        viewHelper.findView(R.id
                                .exo_decoder_hw).show();
                        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);
                        if (playerSettings.getUsingMediaCodecAutoRotate()) {
                            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 1);
                        } else {
                            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 0);
                        }

                        if (playerSettings.getMediaCodecHandleResolutionChange()) {
                            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 1);
                        } else {
                            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 0);
                        }

                    } else {
                        viewHelper.findView(R.id
                                .exo_decoder_sw).show();

                        viewHelper.findView(R.id
                                .exo_decoder_hw).hide();
                        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 0);
                    }

                    // Enable subtitle support
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "subtitle", 1);

                    if (playerSettings.getUsingOpenSLES()) {
                        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 1);
                    } else {
                        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 0);
                    }
                    // An empty pixel format setting selects RV32. Any non-empty setting selects
                    // the one fixed format string below; the stored value itself is not passed to
                    // the player.
                    String pixelFormat = playerSettings.getPixelFormat();
                    if (TextUtils.isEmpty(pixelFormat)) {
                        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);
                    } else {
                        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", "fcc-_es2");
                    }
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);
                    // With start-on-prepared set, the native player begins playing as soon as
                    // preparation finishes.
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 1);

                    // The user agent comes from the user_agent preferences file, and an empty
                    // stored value falls back to the same default name.
                    userAgentPrefs = activity.getSharedPreferences("user_agent", Context.MODE_PRIVATE);
                    String user_agent = userAgentPrefs.getString("user_agent", "ExampleMediaClient");

                    if (!user_agent.equals("")) {
                        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "user_agent", user_agent);
                    } else {
                        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "user_agent", "ExampleMediaClient");
                    }
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48);
                }
            }
            break;
        }

        // The wrap is applied to whichever player was made above.
        if (playerSettings.getEnableDetachedSurfaceTextureView()) {
            mediaPlayer = new TextureMediaPlayer(mediaPlayer);
        }

        return mediaPlayer;
    }

    private String mediaName;


    /**
     * Returns at once unless both a URI and a surface holder exist. Listeners are attached before
     * the data source and prepareAsync, so no early event is missed. Open failures of the two
     * caught kinds go through errorListener and so into the retry logic.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void openVideo() {
        if (videoUri == null || surfaceHolder == null) {
            return;
        }

        // we shouldn't clear the target state, because somebody might have
        // called start() previously
        resetPlayer(false);

        AudioManager am = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);

        assert am != null;
        // Requests permanent focus on the music stream without a focus listener; release and
        // resetPlayer abandon it again.
        am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        try {
            mediaPlayer = createPlayer(playerSettings.getPlayer());

            final Context context = getContext();

            mediaPlayer.setOnPreparedListener(this.preparedListener);
            mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
            mediaPlayer.setOnCompletionListener(this.completionListener);
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.setOnInfoListener(infoListener);
            mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
            mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
            mediaPlayer.setOnTimedTextListener(timedTextListener);
            bufferPercent = 0;
            // The scheme decides the data source path below.
            String scheme = videoUri.getScheme();

            // On API 23 and later, when the media-data-source setting is on, a URI with no scheme
            // or a "file" scheme is read through PlayerKeyProvider on a File built from the URI
            // string, or from the path of a "file" URI. Every other URI goes through
            // setDataSource together with the request headers.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && playerSettings.getUsingMediaDataSource() && (TextUtils.isEmpty(scheme) || scheme.equalsIgnoreCase("file"))) {
                PlayerKeyProvider dataSource = new PlayerKeyProvider(new File(TextUtils.isEmpty(scheme) ? videoUri.toString() : videoUri.getPath()));
                mediaPlayer.setDataSource(dataSource);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

                mediaPlayer.setDataSource(appContext, videoUri, headers);
            } else {
                mediaPlayer.setDataSource(videoUri.toString());
            }

            // The surface is bound before prepareAsync so the first decoded frame has a target.
            bindSurfaceHolder(mediaPlayer, surfaceHolder);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setScreenOnWhilePlaying(true);

            openTimeMs = System.currentTimeMillis();

            // prepareAsync returns at once; preparation ends in onPrepared or in the error
            // listener.
            mediaPlayer.prepareAsync();

            // The gesture setup is repeated on each open: the screen width, the music stream
            // maximum, a new GestureDetector and a new touch listener on the video box.
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            screenWidth = dm.widthPixels;
            audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            assert audioManager != null;
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            gestureDetector = new GestureDetector(activity, new GestureListener());
            setupTouchListener();
            // Pending runs of the previous loop are removed before the new handler is made, so
            // only one progress loop ticks.
            if (progressHandler != null) {
                progressHandler.removeCallbacksAndMessages(null);
            }
            progressHandler = new Handler();

            // Each tick updates the bar and time text only while the player is playing; the
            // reconnect restore inside runs once after a retry.
            progressRunnable = new Runnable() {

                @Override
                public void run() {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        int position = (int) mediaPlayer.getCurrentPosition();
                        int duration = (int) mediaPlayer.getDuration();

                        if (seekBar != null && duration > 0) {
                            long pos = 1000L * position / duration;
                            // Restore the saved position after a reconnect
                            if ((pos == 0 || position < 2000) && (reconnecting || seekRestored)) {
                                // Reconnect restore. The saved "currentSeekTime" is applied only
                                // once playback is under way and the bar still reads 0, or within
                                // the first two seconds, which this once-a-second loop always sees
                                // (at 600,000 ms the bar reads 0 only below 600 ms). Both flags
                                // are cleared, so it is applied once.
                                seekTimePrefs = activity.getSharedPreferences("currentSeekTime", Context.MODE_PRIVATE);
                                String currentSeekTime = seekTimePrefs.getString("currentSeekTime", "0");
                                mediaPlayer.seekTo(Long.parseLong(currentSeekTime));
                                seekRestored = false;
                                reconnecting = false;
                            }
                        }
                        // The bar range is set once, because progressInitialized is not cleared by
                        // openVideo. setMin exists only from API 26.
                        if (!progressInitialized) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                assert seekBar != null;
                                seekBar.setMin(0);

                            }

                            assert seekBar != null;
                            seekBar.setMax(1000);
                            progressInitialized = true;
                        }
                        updateProgress();
                    }
                    // Reliable update with one-second granularity.
                    progressHandler.postDelayed(progressRunnable, 1000);
                }
            };

            // The first run is immediate. After that the runnable reposts itself every 1000 ms
            // whether or not the player is playing, until the next open or release removes it.
            progressRunnable.run();

            // The range is also set here so the bar uses thousandths before the first playing
            // tick.
            if (seekBar != null) {
                seekBar.setOnSeekBarChangeListener(seekBarListener);
                seekBar.setMax(1000);
            }

            // Rebuilt on each open; formatMilliseconds depends on both.
            timeBuilder = new StringBuilder();
            timeFormatter = new Formatter(timeBuilder, Locale.getDefault());
            // we don't set the target state here either, but preserve the
            // target state that was there before.
            currentState = 1;

        } catch (IOException ex) {
            // Both exception kinds take the same path: the states go to -1 and errorListener runs,
            // which schedules a retry or gives up.
            Log.w(logTag, "Unable to open content: " + videoUri, ex);
            currentState = -1;
            targetState = -1;
            errorListener.onError(mediaPlayer, IjkMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        } catch (IllegalArgumentException ex) {
            Log.w(logTag, "Unable to open content: " + videoUri, ex);
            currentState = -1;
            targetState = -1;
            errorListener.onError(mediaPlayer, IjkMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /**
     * Example: 3,725,000 ms gives "1:02:05" and 125,000 ms gives "02:05"; hours are not
     * zero-padded, while minutes and seconds always take two digits.
     */
    private String formatMilliseconds(int timeMs) {
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        timeBuilder.setLength(0);
        return hours > 0 ?
                timeFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() :
                timeFormatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * Maps a play-state code to the visible controls. -1 retries or gives up, 1 shows loading, 2
     * reapplies saved tracks and then continues into 6, 6 and 3 show the pause button and clear
     * the retry count, and 4 shows the play button and the controls.
     */
    private void setPlayState(final int state) {

        playState = state;
        switch (state) {
            case -1: {
                boolean uiActive = getFullScreenValue();


                // After maxErrorRetries attempts, the loading and status views are reset, the
                // error message is shown in the status box and the player is released, which also
                // cancels any pending retry.
                if (errorRetries >= maxErrorRetries) {


                    hideLoadingState();
                    String msg = activity.getResources().getString(R.string.small_problem);
                    showStatusMessage(msg);
                    release();
                    reconnecting = false;
                } else {
                    // The position is saved as a string under currentSeekTime; after the reopen
                    // the progress loop reads it back and seeks there once playback is under way.
                    long currentSeekTime = mediaPlayer.getCurrentPosition();

                    seekTimePrefs = activity.getSharedPreferences("currentSeekTime", Context.MODE_PRIVATE);
                    prefsEditor = seekTimePrefs.edit();
                    prefsEditor.putString("currentSeekTime", String.valueOf(currentSeekTime));
                    prefsEditor.apply();
                    reconnecting = true;
                    // Retry playback after a short delay
                    reconnectHandler.postDelayed(new Runnable() {
                        public void run() {
                            // The count rises before the toast, so the first retry shows "(1/5)".
                            // start after openVideo sets targetState to 3, so playback begins as
                            // soon as the new player is prepared.
                            errorRetries++;
                            hideLoadingState();
                            AppUtils.showToast(activity, activity.getResources().getString(R.string.play_back_error) + " (" + errorRetries + "/" + maxErrorRetries + ")");
                            openVideo();
                            start();
                        }
                    }, 3000);
                }
                break;
            }
            case 1: {
                viewHelper.findView(R.id
                        .app_video_loading).show();
                break;
            }
            case 2: {
                // The saved track preferences use -2 for nothing saved and -1 for disabled. A
                // saved value is applied only when it differs from the track the player selected
                // by itself.
                int videoIndex = ClockUtil.getSelectedTrack(mediaPlayer, ITrackInfo.MEDIA_TRACK_TYPE_VIDEO);
                int audioIndex = ClockUtil.getSelectedTrack(mediaPlayer, ITrackInfo.MEDIA_TRACK_TYPE_AUDIO);
                int subtitleIndex = ClockUtil.getSelectedTrack(mediaPlayer, ITrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT);


                autoStartPrefs = activity.getSharedPreferences("auto_start", Context.MODE_PRIVATE);

                Boolean subtitleState = autoStartPrefs.getBoolean("subtitle_active", true);
                subtitlePrefs = activity.getSharedPreferences("currentSubtitleTrack", Context.MODE_PRIVATE);
                int currentSubtitleIndex = subtitlePrefs.getInt("currentSubtitleTrack", -2);
                // With subtitles active, only a saved choice is applied. Example: saved 3 and
                // current 2 gives selectTrack(3), while saved -1 and current 2 gives
                // deselectTrack(2).
                if (subtitleState) {

                    if (currentSubtitleIndex != -2 && currentSubtitleIndex != subtitleIndex) {
                        if (currentSubtitleIndex != -1)
                            selectTrack(currentSubtitleIndex);
                        else
                            deselectTrack(subtitleIndex);
                    }
                } else {
                    // With subtitles inactive and nothing saved, any selected subtitle track is
                    // turned off; a saved choice still wins over the inactive flag.
                    if (currentSubtitleIndex == -2) {
                        if (subtitleIndex != -1)
                            deselectTrack(subtitleIndex);
                    } else if (currentSubtitleIndex != subtitleIndex) {
                        if (currentSubtitleIndex != -1)
                            selectTrack(currentSubtitleIndex);
                        else
                            deselectTrack(subtitleIndex);
                    }
                }

                audioPrefs = activity.getSharedPreferences("currentAudioTrack", Context.MODE_PRIVATE);
                // The same rule is applied to audio and then to video.
                int currentAudioIndex = audioPrefs.getInt("currentAudioTrack", -2);

                if (currentAudioIndex != -2 && currentAudioIndex != audioIndex) {
                    if (currentAudioIndex != -1)
                        selectTrack(currentAudioIndex);
                    else
                        deselectTrack(audioIndex);
                }

                videoPrefs = activity.getSharedPreferences("currentVideoTrack", Context.MODE_PRIVATE);
                int currentVideoIndex = videoPrefs.getInt("currentVideoTrack", -2);

                if (currentVideoIndex != -2 && currentVideoIndex != videoIndex) {
                    if (currentVideoIndex != -1)
                        selectTrack(currentVideoIndex);
                    else
                        deselectTrack(videoIndex);
                }
                // falls through
            }
            // Reached both from case 2 and from buffering end. It resets the retry count, shows
            // the video view and the pause button and hides the loading and status views.
            case 6: {
                errorRetries = 0;

                viewHelper.findView(R.id.
                        app_video_status).hide();
                viewHelper.findView(R.id
                        .video_view).show();
                viewHelper.findView(R.id.
                        exo_play).hide();
                viewHelper.findView(R.id.
                        exo_pause).show();
                viewHelper.findView(R.id
                        .app_video_loading).hide();
                break;
            }
            case 3: {
                errorRetries = 0;
                viewHelper.findView(R.id
                        .exo_play).hide();
                viewHelper.findView(R.id
                        .exo_pause).show();

                // Focus moves to the pause button only in full screen.
                if(fullScreen)
                viewHelper.findView(R.id
                        .exo_pause).requestViewFocus();
                viewHelper.findView(R.id
                        .app_video_loading).hide();
                break;
            }
            // The controls are shown for hideDelayMs, and in full screen focus moves to the play
            // button.
            case 4: {
                viewHelper.findView(R.id
                        .exo_play).show();
                viewHelper.findView(R.id
                        .exo_pause).hide();
                if(fullScreen)
                viewHelper.findView(R.id
                        .exo_play).requestViewFocus();
                showControls(hideDelayMs);

                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * A null holder detaches the display, and a null player is ignored.
     */
    private void bindSurfaceHolder(IMediaPlayer mp, RenderHolder holder) {
        if (mp == null) return;
        if (holder == null) {
            mp.setDisplay(null);
            return;
        }
        holder.bindToMediaPlayer(mp);
    }

    /**
     * Maps a track type to its localized label; unknown types get the unknown label.
     */
    private String getTrackTypeName(int trackType) {
        Context ctx = getContext();
        int resId;
        switch (trackType) {
            case ITrackInfo.MEDIA_TRACK_TYPE_VIDEO:
                resId = R.string.TrackType_video;
                break;
            case ITrackInfo.MEDIA_TRACK_TYPE_AUDIO:
                resId = R.string.TrackType_audio;
                break;
            case ITrackInfo.MEDIA_TRACK_TYPE_SUBTITLE:
                resId = R.string.TrackType_subtitle;
                break;
            case ITrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT:
                resId = R.string.TrackType_timedtext;
                break;
            case ITrackInfo.MEDIA_TRACK_TYPE_METADATA:
                resId = R.string.TrackType_metadata;
                break;
            default:
                resId = R.string.TrackType_unknown;
        }

        return ctx.getString(resId);
    }

    /**
     * Returns the current position, or 0 while the finger is on the bar or with no player.
     * Example: 90,000 ms of 3,600,000 ms sets progress 25. Without the long, 1000 times a position
     * above about 2,147,483 ms would overflow an int.
     */
    private int updateProgress() {

        if (mediaPlayer == null || userSeeking) {
            return 0;
        }

        int positionInt = (int) mediaPlayer.getCurrentPosition();
        int durationInt = (int) mediaPlayer.getDuration();


        if (seekBar != null) {
            // With an unknown or zero duration the bar keeps its value and only the text is
            // updated.
            if (durationInt > 0) {
                // use long to avoid overflow
                long pos = 1000L * positionInt / durationInt;
                seekBar.setProgress((int) pos);
            }
        }

        timeText.setText(formatMilliseconds(positionInt) + "/" + formatMilliseconds(durationInt));

        return positionInt;
    }

    /**
     * Touches on the video box go to the gesture detector first. On finger up the gesture
     * baselines are reset, and false is returned otherwise so the box still handles its clicks.
     */
    private void setupTouchListener() {

        touchView = activity.findViewById(R.id.app_video_box);
        touchView.setClickable(true);
        touchView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event != null) {
                    if (gestureDetector.onTouchEvent(event))
                        return true;

                    // 处理手势结束
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            resetGestureState();

                            break;
                    }

                }
                return false;
            }
        });
    }

    /**
     * A pending message 4 is replaced, so the overlays hide 500 ms after the last finger lift
     * rather than the first.
     */
    private void resetGestureState() {
        // 还原基准
        initialVolume = -1;
        screenBrightness = -1f;
        // 隐藏
        long time = lastTouchTime;

        gestureHandler.removeMessages(4);
        gestureHandler.sendEmptyMessageDelayed(4, 500);
    }

    /**
     * The direction and screen half are decided once, at the first scroll event after onDown, and
     * kept for the rest of the gesture.
     */
    public class GestureListener extends GestureDetector.SimpleOnGestureListener {

        private boolean scrollStart;
        private boolean rightSideScroll;
        private boolean horizontalScroll;

        @Override
        public boolean onDown(MotionEvent e) {
            scrollStart = true;
            return super.onDown(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Without both events the call returns false, since parseBoolean of null is false.
            if (e1 == null || e2 == null)
                return Boolean.parseBoolean(null);
            float downX = e1.getX();
            float deltaY = e1.getY() - e2.getY();

            // 滑动中的坐标点
            float moveX = e2.getX();

            if (scrollStart) {
                float absDistanceX = Math.abs(distanceX);
                float absDistanceY = Math.abs(distanceY);
                // A tie counts as horizontal, and horizontal drags do nothing here.
                horizontalScroll = absDistanceX >= absDistanceY;
                // Half the display width is the boundary: a drag starting right of it changes
                // volume, otherwise brightness.
                rightSideScroll = downX > ((float) screenWidth * 0.5);
                scrollStart = false;
            }

            if (horizontalScroll) {
                return super.onScroll(e1, e2, distanceX, distanceY);
            }

            // deltaY is measured from the down point and is positive when moving up, so this
            // fraction is cumulative for the gesture and is added to the baseline taken at its
            // start. Example: 540 px up on a 1080 px view gives 0.5.
            float percentage =  deltaY /rootView.getHeight();


            if (rightSideScroll) {
                // This is the right side of the view, handle volume
                adjustVolume(percentage);
            } else {
                // This is the left side of the view, handle brightness
                adjustBrightness(percentage);
            }

            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return true;
        }

        /**
         * With controlsShown set, the tap only hides the controls. Otherwise a visible top box
         * means the three control layouts are hidden directly, and if none of these applies the
         * controls are shown for hideDelayMs.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            if (controlsShown) {
                hideControlsIfNeeded(false);
                return true;
            }

            LinearLayout controlsLayout = (LinearLayout) activity.findViewById(R.id
                    .app_video_top_box);
            LinearLayout exoController = (LinearLayout) activity.findViewById(R.id.
                    controls);
            LinearLayout progressLayout = (LinearLayout) activity.findViewById(R.id
                    .ll_seekbar_time);
            if (controlsLayout.getVisibility() == View.VISIBLE) {
                controlsLayout.setVisibility(View.GONE);
                exoController.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
                return true;
            }
            showControls(hideDelayMs);
            return true;
        }

        /**
         * Same views as hideControls, without clearing controlsShown before hideControlsNow does
         * so.
         */
        public void hideControlsIfNeeded(boolean ignoreModals) {
            if (ignoreModals || controlsShown) {

                setInfoVisibility(false);
                viewHelper.findView(R.id
                        .app_video_top_box).hide();
                viewHelper.findView(R.id.
                        controls).hide();
                viewHelper.findView(R.id
                        .app_video_fullscreen).setInvisible();
                viewHelper.findView(R.id
                        .ll_seekbar_time).hide();

                hideControlsNow();
            }
        }
    }

    /**
     * Example: with maxVolume 15, a baseline of 7 and a fraction of 0.2, (int)(3.0) + 7 gives 10,
     * clamped to 0..15, which shows "66%". A result of 0 shows "off" with the muted icon.
     */
    private void adjustVolume(float percent) {

        if (audioManager != null) {
            if (initialVolume == -1) {
                initialVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if (initialVolume < 0)
                    initialVolume = 0;
            }
            // The controls are hidden whatever controlsShown is, so they do not sit on top of the
            // volume overlay.
            hideControls(true);
            // Show volume percentage and icon
            int newVolume = (int) (maxVolume * percent) + initialVolume;
            if (newVolume > maxVolume) {
                newVolume = maxVolume;
            } else if (newVolume < 0) {
                newVolume = 0;
            }
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);

            int volumePercent = (int) (1.0 * newVolume / maxVolume * 100);

            String percentInfo = volumePercent + "%";
            if (volumePercent == 0) {
                percentInfo = "off";
            }

            @DrawableRes int iconResourceId =
                    volumePercent == 0 ? R.drawable.ic_volume_off_white_36dp : R.drawable.ic_volume_up_white_36dp;
            viewHelper.findView(R.id.app_video_volume_icon).setImageResource(iconResourceId);

            viewHelper.findView(R.id.app_video_brightness_box).hide();

            viewHelper.findView(R.id.app_video_volume_box).show();
            viewHelper.findView(R.id.app_video_volume).setText(percentInfo).show();
        }
    }

    /**
     * The visible button follows the player's real state, and focus moves to whichever button is
     * left showing.
     */
    private void updatePlayPauseButton() {

        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            viewHelper.findView(R.id
                    .exo_play).hide();
            viewHelper.findView(R.id
                    .exo_pause).show();

            viewHelper.findView(R.id
                    .exo_pause).requestViewFocus();
        } else {
            viewHelper.findView(R.id
                    .exo_pause).hide();
            viewHelper.findView(R.id
                    .exo_play).show();
            viewHelper.findView(R.id
                    .exo_play).requestViewFocus();
        }
    }

    /**
     * Clears loading, status, the time views and the control layouts, and cancels the pending
     * auto-hide.
     */
    private void hideLoadingState() {

        viewHelper.findView(R.id
                .app_video_loading).hide();
        viewHelper.findView(R.id.
                app_video_status).hide();
        setInfoVisibility(false);
        hideControlsNow();
    }

    /**
     * The old controller is hidden before being replaced. The new one is wired up now only if a
     * player already exists.
     */
    public void setMediaController(MediaControllerView controller) {
        if (mediaController != null) {
            mediaController.hide();
        }
        mediaController = controller;
        attachMediaController();
    }

    /**
     * Does nothing without a player. Otherwise it stops and frees the player, clears both states,
     * removes the progress loop and pending retry, and gives up audio focus.
     */
    public void release() {

        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = 0;
            targetState = 0;
            if (progressHandler != null) {
                progressHandler.removeCallbacksAndMessages(null);
            }
            reconnectHandler.removeCallbacksAndMessages(null);
            AudioManager am = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);

            assert am != null;
            am.abandonAudioFocus(null);
        }

    }

    /**
     * The controller is anchored to the parent view when there is one, and enabled only while the
     * player can be driven.
     */
    private void attachMediaController() {
        if (mediaPlayer != null && mediaController != null) {
            mediaController.setMediaPlayer(this);
            View anchorView = this.getParent() instanceof View ?
                    (View) this.getParent() : this;
            mediaController.setAnchorView(anchorView);
            mediaController.setEnabled(isInPlaybackState());
        }
    }

    /**
     * Needs a controller; onKeyDown checks for one before calling here.
     */
    private void toggleControls() {
        if (mediaController.isShowing()) {
            mediaController.hide();
        } else {
            mediaController.show();
        }

    }

    /**
     * targetState becomes 4 even when the player cannot pause yet, so a later prepare or surface
     * change does not start playback.
     */
    @Override
    public void pause() {
        if (isInPlaybackState()) {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                currentState = 4;

            }
        }
        targetState = 4;
    }

    /**
     * Returns -1 until the player is prepared.
     */
    @Override
    public int getDuration() {
        if (isInPlaybackState()) {
            return (int) mediaPlayer.getDuration();
        }

        return -1;
    }

    @Override
    public int getCurrentPosition() {
        if (isInPlaybackState()) {

            return (int) mediaPlayer.getCurrentPosition();
        } else return 0;
    }

    /**
     * Seeks now when the player can; otherwise the position is kept in seekOnPrepare for
     * onPrepared or onSurfaceChanged. A real seek stores 0 so the same position is not applied
     * twice.
     */
    @Override
    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            seekStartMs = System.currentTimeMillis();
            mediaPlayer.seekTo(msec);
            msec = 0;
        }
        seekOnPrepare = msec;
    }

    /**
     * False before preparation even if the native player reports playing.
     */
    @Override
    public boolean isPlaying() {

        return isInPlaybackState() && mediaPlayer != null && mediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        if (mediaPlayer != null) {
            return bufferPercent;
        }
        return 0;
    }

    /**
     * Needs a player and a state other than error (-1), idle (0) or opening (1).
     */
    private boolean isInPlaybackState() {
        return (mediaPlayer != null &&
                currentState != -1 &&
                currentState != 0 &&
                currentState != 1);
    }

    /**
     * These fields are only set at their declarations, so all three answers are true.
     */
    @Override
    public boolean canPause() {
        return pauseAllowed;
    }

    @Override
    public boolean canSeekBackward() {
        return seekBackAllowed;
    }

    @Override
    public boolean canSeekForward() {
        return seekForwardAllowed;
    }

    /**
     * No session id is tracked; 0 is returned.
     */
    @Override
    public int getAudioSessionId() {
        return 0;
    }

    public void clearPendingMessages() {
        // Clear any lingering hide commands
        if (hideHandler != null) {
            // This clears every runnable on hideHandler, and the delayed reconnect queued after a
            // playback error, not just the auto-hide of the controls.
            hideHandler.removeCallbacksAndMessages(null);
            reconnectHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Shows the top box, the control bar, the seek bar row, the full-screen button and the
     * categories layout, and syncs the play and pause buttons.
     */
    public void showControls(int duration) {
        viewHelper.findView(R.id
                .app_video_top_box).show();
        viewHelper.findView(R.id.
                controls).show();
        viewHelper.findView(R.id
                .ll_seekbar_time).show();
        // progressBarShown is only set at its declaration, so the time views are shown here.
        if (!progressBarShown) {
            setInfoVisibility(true);
        }

        if (!hasFullscreenButton)
            viewHelper.findView(R.id
                    .app_video_fullscreen).show();
        LinearLayout categoriesLayout = (LinearLayout) activity.findViewById(R.id
                .ll_categories_view);
        categoriesLayout.setVisibility(VISIBLE);
        // The hide is scheduled duration ms ahead. Earlier hide runnables are not removed, so
        // the first one to fire hides the controls.
        hideHandler.postDelayed(new Runnable() {
            public void run() {
                hideControlsNow();
            }
        }, duration);

        updatePlayPauseButton();

    }

    /**
     * Acts only when asked to ignore that flag or when controlsShown is set, and then hides the
     * info views and the full-screen button along with the control layouts.
     */
    public void hideControls(boolean ignoreModals) {
        if (ignoreModals || controlsShown) {
            setInfoVisibility(false);
            viewHelper.findView(R.id
                    .app_video_top_box).hide();
            viewHelper.findView(R.id.
                    controls).hide();
            viewHelper.findView(R.id
                    .app_video_fullscreen).setInvisible();
            viewHelper.findView(R.id
                    .ll_seekbar_time).hide();
            controlsShown = false;
            hideControlsNow();
        }
    }

    public void hideControlsNow() {

        viewHelper.findView(R.id
                .app_video_top_box).hide();
        viewHelper.findView(R.id.
                controls).hide();

        viewHelper.findView(R.id
                .ll_seekbar_time).hide();

        controlsShown = false;
        // The delayed reconnect posted by setPlayState(-1) is on reconnectHandler, so clearing
        // hideHandler here leaves a pending retry in place.
        hideHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Builds the media information dialog from the player: the name, resolution and length, then
     * one section per track with its type and language and, for Ijk formats, codec details. The
     * dialog is shown at once, and closing it restores immersive mode on the root view.
     */
    public void showMediaInfo() {
        if (mediaPlayer == null)
            return;

        final int selectedVideoStream = ClockUtil.getSelectedTrack(mediaPlayer, ITrackInfo.MEDIA_TRACK_TYPE_VIDEO);
        int selectedAudioStream = ClockUtil.getSelectedTrack(mediaPlayer, ITrackInfo.MEDIA_TRACK_TYPE_AUDIO);
        int selectedSubtitleStream = ClockUtil.getSelectedTrack(mediaPlayer, ITrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT);

        ScreenInfo builder = new ScreenInfo(getContext());
        builder.appendSection(R.string.mi_media);
        builder.appendRow(R.string.name, mediaName);
        builder.appendRow(R.string.mi_resolution, formatResolution(videoWidth, videoHeight, sarNum, sarDen));
        builder.appendRow(R.string.mi_length, formatDuration(mediaPlayer.getDuration()));


        ITrackInfo[] trackInfos = mediaPlayer.getTrackInfo();

        // index counts every track so it matches the selected indexes from ClockUtil.
        if (trackInfos != null) {
            int index = -1;
            for (ITrackInfo trackInfo : trackInfos) {

                index += 1;

                String type = "";
                int trackType = trackInfo.getTrackType();
                // Selection is checked in the order video, audio, subtitle, and the first match
                // adds its label to the section title.
                if (index == selectedVideoStream) {
                    type = getContext().getString(R.string.mi_stream_fmt1, index) + " " + getContext().getString(R.string.mi__selected_video_track);
                    builder.appendSection(type);
                } else if (index == selectedAudioStream) {
                    type = getContext().getString(R.string.mi_stream_fmt1, index) + " " + getContext().getString(R.string.mi__selected_audio_track);
                    builder.appendSection(type);
                } else if (index == selectedSubtitleStream) {
                    type = getContext().getString(R.string.mi_stream_fmt1, index) + " " + getContext().getString(R.string.mi__selected_subtitle_track);
                    builder.appendSection(type);
                } else {
                    type = getContext().getString(R.string.mi_stream_fmt1, index);
                    builder.appendSection(type);
                }

                builder.appendRow(R.string.mi_type, getTrackTypeName(trackType));
                String lang = defaultLanguage(trackInfo.getLanguage());
                builder.appendRow(R.string.mi_language, lang);

                // The type and language rows are already added when a track without an Ijk format
                // is skipped here.
                IMediaFormat mediaFormat = trackInfo.getFormat();
                if (mediaFormat == null)
                    continue;
                if (!(mediaFormat instanceof IjkMediaFormat))
                    continue;

                switch (trackType) {
                    case ITrackInfo.MEDIA_TRACK_TYPE_VIDEO:
                        builder.appendRow(R.string.mi_codec, mediaFormat.getString("ijk-codec-long-name-ui"));
                        builder.appendRow(R.string.mi_profile_level, mediaFormat.getString("ijk-profile-level-ui"));
                        builder.appendRow(R.string.mi_pixel_format, mediaFormat.getString("ijk-pixel-format-ui"));
                        builder.appendRow(R.string.mi_resolution, mediaFormat.getString("ijk-resolution-ui"));
                        builder.appendRow(R.string.mi_frame_rate, mediaFormat.getString("ijk-frame-rate-ui"));
                        builder.appendRow(R.string.mi_bit_rate, mediaFormat.getString("ijk-bit-rate-ui"));
                        break;
                    case ITrackInfo.MEDIA_TRACK_TYPE_AUDIO:
                        builder.appendRow(R.string.mi_codec, mediaFormat.getString("ijk-codec-long-name-ui"));
                        builder.appendRow(R.string.mi_profile_level, mediaFormat.getString("ijk-profile-level-ui"));
                        builder.appendRow(R.string.mi_sample_rate, mediaFormat.getString("ijk-sample-rate-ui"));
                        builder.appendRow(R.string.mi_channels, mediaFormat.getString("ijk-channel-ui"));
                        builder.appendRow(R.string.mi_bit_rate, mediaFormat.getString("ijk-bit-rate-ui"));
                        break;
                }
            }
        }

        AlertDialog.Builder adb = builder.buildAlertDialogBuilder();
        adb.setTitle(R.string.media_information);

        adb.setNegativeButton(R.string.close, null);

        infoDialog = adb.create();
        // Closing the dialog hides the system bars again through the view given to bindViews.
        infoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (rootView != null) {
                    rootView.hideSystemUi();
                }
            }
        });
        infoDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Styled in onShow because AlertDialog.getButton returns a button only once the
                // dialog exists. Tag "1" lets FocusScaleListener swap this button's background on
                // focus.
                closeButton = infoDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                closeButton.setTag("1");
                closeButton.setOnFocusChangeListener(new FocusScaleListener(closeButton));
                closeButton.setTextColor(activity.getResources().getColor(R.color.white));
                closeButton.setTextSize(16);
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) closeButton.getLayoutParams();
                params.setMargins(0, 10, 50, 10);
                // Large screens get the dark background and a height of 100, and other sizes the
                // effect background and a height of 110; the width is 230 in both.
                int screen = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
                if (screen == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                    closeButton.setBackground(activity.getResources().getDrawable(R.drawable.black_button_dark));
                    params.height = 100;
                    params.width = 230;
                } else {
                    closeButton.setBackground(activity.getResources().getDrawable(R.drawable.back_btn_effect));
                    params.height = 110;
                    params.width = 230;
                }
            }
        });
        infoDialog.show();

    }

    /**
     * Runs on the root view given to bindViews; the sticky immersive flag keeps the bars hidden
     * after a swipe reveals them.
     */
    @SuppressLint("InlinedApi")
    public void hideSystemUi() {
        rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );
    }


    /**
     * Must run before a URI is opened: it supplies the activity, the seek bar and time text, and
     * creates the handlers and helpers that the open, state and gesture code use.
     */
    public void bindViews(Activity activity, NSTIJKPlayerRecording rootView, SeekBar seekBar, TextView timeText) {


        this.activity = activity;
        this.rootView = rootView;
        hideHandler = new Handler();

        this.seekBar = seekBar;
        this.timeText = timeText;
        aspectHandler = new Handler();
        preferenceHelper = new PreferenceHelper(activity);
        viewHelper = new ViewHelper(activity);

    }

    /**
     * Thin passes to ClockUtil with the current player; the index is the player's track index.
     */
    public void selectTrack(int stream) {
        ClockUtil.selectTrack(mediaPlayer, stream);
    }


    /**
     * Unlike release, this keeps targetState unless asked, and it leaves the progress loop and
     * pending retry alone; openVideo uses it so a start() made earlier survives the reopen.
     */
    public void resetPlayer(boolean resetTargetState) {

        if (mediaPlayer != null) {

            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = 0;
            if (resetTargetState) {
                targetState = 0;
            }

            AudioManager am = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);

            assert am != null;
            am.abandonAudioFocus(null);
        }


    }

    public void deselectTrack(int stream) {
        ClockUtil.deselectTrack(mediaPlayer, stream);
    }

    /**
     * Called when the surface is destroyed so the player stops drawing into it.
     */
    public void clearDisplay() {
        if (mediaPlayer != null)
            mediaPlayer.setDisplay(null);
    }

    /**
     * Back, volume, menu and call keys go straight to the default handling. Other keys act only
     * while the player can be driven and a controller is set. Play/pause toggles, play only
     * starts, and stop or pause only pauses.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isKeyCodeSupported = keyCode != KeyEvent.KEYCODE_BACK &&
                keyCode != KeyEvent.KEYCODE_VOLUME_DOWN &&
                keyCode != KeyEvent.KEYCODE_VOLUME_UP &&
                keyCode != KeyEvent.KEYCODE_VOLUME_MUTE &&
                keyCode != KeyEvent.KEYCODE_MENU &&
                keyCode != KeyEvent.KEYCODE_CALL &&
                keyCode != KeyEvent.KEYCODE_ENDCALL;
        if (isInPlaybackState() && isKeyCodeSupported && mediaController != null) {
            if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
                    || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    pause();
                    mediaController.show();
                } else {

                    start();
                    mediaController.hide();
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
                if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                    start();
                    mediaController.hide();
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP
                    || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    pause();
                    mediaController.show();
                }
                return true;
            } else {
                // Any other key toggles the controller and is still passed to the default handling
                // below.
                toggleControls();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * PlayerHolder holds the player statically; initBackgroundPlay takes it back when a new
     * instance is created with background play on.
     */
    public void attachPlayerHolder() {
        PlayerHolder.setMediaPlayer(mediaPlayer);
    }

    public void detachPlayerHolder() {
        PlayerHolder.setMediaPlayer(null);
    }

    /**
     * Sets the title text view in the activity.
     */
    public void setTitle(CharSequence title) {
        viewHelper.findView(R.id
                .app_video_title).setText(title);
    }

    /**
     * Track radio buttons, tagged "2", get the checkbox selector background on focus and are not
     * scaled. Other views scale to 1.12 over 150 ms, and the close button, tagged "1", also swaps
     * its background; losing focus scales back to 1.
     */
    private class FocusScaleListener implements View.OnFocusChangeListener {
        private final View view;

        public FocusScaleListener(View view) {
            this.view = view;
        }


        private void animateScaleX(float end) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.SCALE_X.getName(), end);
            animator.setDuration(150);
            animator.start();
        }

        private void animateScaleY(float end) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.SCALE_Y.getName(), end);
            animator.setDuration(150);
            animator.start();
        }

        @SuppressLint("ResourceType")
        @Override
        public void onFocusChange(View view, boolean hasFocus) {

            float end = 1f;

            if (hasFocus) {
                // The tag of the view given to the constructor decides the style.
                if (this.view != null && this.view.getTag() != null && this.view.getTag().equals("2")) {
                    view.setBackground(getResources().getDrawable(R.drawable.selector_checkbox));
                } else {
                    end = hasFocus ? 1.12f : 1f;
                    animateScaleX(end);
                    animateScaleY(end);
                    if (this.view != null && this.view.getTag() != null && this.view.getTag().equals("1") && closeButton != null) {
                        closeButton.setBackgroundResource(R.drawable.back_btn_effect);
                    }

                }

            } else if (!hasFocus) {
                if (this.view != null && this.view.getTag() != null && this.view.getTag().equals("1") && closeButton != null)
                    closeButton.setBackgroundResource(R.drawable.black_button_dark);

                animateScaleX(end);
                animateScaleY(end);

            }
        }
    }

    /**
     * Enabled types are added in the order surface (1), texture (2), none (0), with surface used
     * when none is enabled. Example: only texture enabled gives [2], so renderIndex 0 picks
     * texture.
     */
    private void initRenderers() {
        renderTypes.clear();
        if (playerSettings.getEnableSurfaceView()) {
            renderTypes.add(1);
        }
        if (playerSettings.getEnableTextureView() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            renderTypes.add(2);
        }
        if (playerSettings.getEnableNoView()) {
            renderTypes.add(0);
        }

        if (renderTypes.isEmpty()) {
            renderTypes.add(1);
        }

        renderType = renderTypes.get(renderIndex);
        setRender(renderType);
    }

    /**
     * With background play on, the held player, if any, becomes this view's player before any
     * render view is built.
     */
    private void initBackgroundPlay() {
        backgroundPlayEnabled = playerSettings.getEnableBackgroundPlay();

        if (backgroundPlayEnabled) {
            PlayerHolder.init(getContext());
            mediaPlayer = PlayerHolder.getMediaPlayer();
        }
    }

    public boolean isBackgroundPlayEnabled() {
        return backgroundPlayEnabled;
    }

    /**
     * Null without a player.
     */
    public ITrackInfo[] getTrackInfo() {
        if (mediaPlayer == null)
            return null;

        return mediaPlayer.getTrackInfo();
    }

    /**
     * 切换视频比例
     */
    public int toggleAspectRatio() {
        // The index wraps with the modulo: from 5 it becomes 6 % 6 = 0, fit-parent. The new index
        // is saved under aspect_ratio, and the label is shown only when a render view exists.
        aspectRatioIndex++;
        loginPrefs = activity.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
        loginEditor = loginPrefs.edit();
        aspectRatioIndex %= aspectRatioOptions.length;
        aspectRatio = aspectRatioOptions[aspectRatioIndex];
        if (renderView != null) {
            final LinearLayout aspectLayout = (LinearLayout) activity.findViewById(R.id
                    .ll_aspect_ratio);
            final TextView aspectText = (TextView) activity.findViewById(R.id
                    .app_aspect_ratio_text);

            renderView.setAspectRatio(aspectRatio);
            if (aspectRatioIndex == 0) {
                aspectText.setText(getResources().getString(R.string.fit_parent));
            } else if (aspectRatioIndex == 1) {
                aspectText.setText(getResources().getString(R.string.fill_parent));
            } else if (aspectRatioIndex == 2) {
                aspectText.setText(getResources().getString(R.string.wrap_parent));
            } else if (aspectRatioIndex == 3) {
                aspectText.setText(getResources().getString(R.string.match_parent));
            } else if (aspectRatioIndex == 4) {
                aspectText.setText("16:9");
            } else if (aspectRatioIndex == 5) {
                aspectText.setText("4:3");
            }
            loginEditor.putInt("aspect_ratio", aspectRatioIndex);
            loginEditor.apply();
            aspectLayout.setVisibility(VISIBLE);

            // Earlier hides are removed, so the label stays 3000 ms after the last toggle.
            aspectHandler.removeCallbacksAndMessages(null);
            aspectHandler.postDelayed(new Runnable() {
                public void run() {
                    aspectLayout.setVisibility(GONE);
                }
            }, 3000);
        }

        return aspectRatio;
    }


    /**
     * 0 removes the render view, 2 builds a PlayerModelProvider and binds it to any existing
     * player, and 1 builds a PlayerBrandProvider. Any other value is logged and leaves the current
     * view in place.
     */
    public void setRender(int render) {
        RenderView renderViewType;

        switch (render) {
            case 0: {
                renderViewType = null;
                break;
            }
            // An existing player is bound at once and given its size, sample aspect ratio and the
            // current aspect mode, since no surface-created path will open it again.
            case 2: {

                PlayerModelProvider mRenderTexturePlayer = new PlayerModelProvider(getContext());
                if (mediaPlayer != null) {
                    mRenderTexturePlayer.getSurfaceHolder().bindToMediaPlayer(mediaPlayer);
                    mRenderTexturePlayer.setVideoSize(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
                    mRenderTexturePlayer.setVideoSampleAspectRatio(mediaPlayer.getVideoSarNum(), mediaPlayer.getVideoSarDen());
                    mRenderTexturePlayer.setAspectRatio(aspectRatio);
                }

                renderViewType = mRenderTexturePlayer;
                break;
            }
            case 1: {
                 renderViewType = new PlayerBrandProvider(getContext());
                 break;
            }
            default: {
                Log.e(logTag, String.format(Locale.getDefault(), "invalid render %d\n", render));
                return;
            }
        }

        setRenderView(renderViewType);
    }

    /**
     * The old view is detached from the player and its callback removed before it leaves the
     * layout, so its surface events are no longer handled. A null view leaves no render view.
     */
    public void setRenderView(RenderView view) {
        if (renderView != null) {
            if (mediaPlayer != null)
                mediaPlayer.setDisplay(null);

            View oldView = renderView.getView();
            renderView.removeRenderCallback(renderCallback);
            renderView = null;
            removeView(oldView);
        }

        if (view == null)
            return;

        renderView = view;
        loginPrefs = appContext.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);

        // The saved index defaults to 4 and is handed to the view as it is.
        aspectRatioIndex = loginPrefs.getInt("aspect_ratio", 4);

        view.setAspectRatio(aspectRatioIndex);

        // A known size and sample aspect ratio are applied so a new view lays out correctly
        // without waiting for the player.
        if (videoWidth > 0 && videoHeight > 0)
            view.setVideoSize(videoWidth, videoHeight);
        if (sarNum > 0 && sarDen > 0)
            view.setVideoSampleAspectRatio(sarNum, sarDen);

        View renderUIView = renderView.getView();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);
        renderUIView.setLayoutParams(lp);

        addView(renderUIView);
        // Adding the callback after the view is in the layout lets onSurfaceCreated drive the
        // binding or the open.
        renderView.addRenderCallback(renderCallback);
        renderView.setVideoRotation(videoRotation);
    }

    public void setHudView(TableLayout tableLayout) {

    }

    public int getCurrentWindowIndex() {
        return currentWindowIndex;
    }

    public void setCurrentWindowIndex(int currentWindowIndex) {
        this.currentWindowIndex = currentWindowIndex;
    }


    /**
     * Must be set before the stream is prepared; onPrepared calls it before the pending seek and
     * start.
     */
    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        userPreparedListener = listener;
    }

    private IMediaPlayer.OnPreparedListener userPreparedListener;

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        userCompletionListener = listener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        userInfoListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        userErrorListener = listener;
    }

    /**
     * Events from a render view that has since been replaced are logged and ignored.
     */
    RenderCallback renderCallback = new RenderCallback() {
        @Override
        public void onSurfaceCreated(@NonNull RenderHolder holder, int width, int height) {
            if (holder.getRenderView() != renderView) {
                Log.e(logTag, "onSurfaceCreated: unmatched render callback\n");
                return;
            }

            // With a player the new surface is bound to it; without one the stream is opened now
            // that a surface exists.
            surfaceHolder = holder;
            if (mediaPlayer != null) {
                bindSurfaceHolder(mediaPlayer, holder);
            } else {
                openVideo();
            }
        }

        @Override
        public void onSurfaceChanged(@NonNull RenderHolder holder, int format, int w, int h) {
            if (holder.getRenderView() != renderView) {
                Log.e(logTag, "onSurfaceChanged: unmatched render callback\n");
                return;
            }

            // Playback starts here only when it was asked for and the surface already matches the
            // video size or the view does not wait for a resize; a pending seek is applied first.
            surfaceWidth = w;
            surfaceHeight = h;
            boolean isValidState = (targetState == 3);
            boolean hasValidSize = !renderView.shouldWaitForResize() || (videoWidth == w && videoHeight == h);
            if (mediaPlayer != null && isValidState && hasValidSize) {
                if (seekOnPrepare != 0) {
                    seekTo(seekOnPrepare);
                }
                start();
            }
        }

        @Override
        public void onSurfaceDestroyed(@NonNull RenderHolder holder) {
            if (holder.getRenderView() != renderView) {
                Log.e(logTag, "onSurfaceDestroyed: unmatched render callback\n");
                return;
            }

            // after we return from this we can't use the surface any more
            surfaceHolder = null;
            // The surface cannot be used after this returns, so it is detached now.
            clearDisplay();
        }
    };

    /**
     * targetState becomes 3 even before preparation, so onPrepared or onSurfaceChanged start
     * playback later.
     */
    @Override
    public void start() {
        if (isInPlaybackState()) {
            mediaPlayer.start();
            currentState = 3;
        }
        targetState = 3;
    }

    /**
     * Message 1 hides the controls unconditionally; message 2 refreshes the progress and reposts
     * itself while not seeking, refreshing and playing.
     */
    private static class PlayerMessageHandler extends Handler {
        private final WeakReference<NSTIJKPlayerRecording> nstijkPlayerWeakReference;

        PlayerMessageHandler(NSTIJKPlayerRecording nstijkPlayer) {
            nstijkPlayerWeakReference = new WeakReference<NSTIJKPlayerRecording>(nstijkPlayer);
        }


        @Override
        public void handleMessage(Message msg) {
            NSTIJKPlayerRecording nstijkPlayer = nstijkPlayerWeakReference.get();
            // Messages are dropped once the view or its player is gone.
            if (nstijkPlayer == null || nstijkPlayer.mediaPlayer == null) {
                return;
            }

            int pos;
            switch (msg.what) {
                case 1:
                    nstijkPlayer.hideControls(true);
                    break;
                case 2:
                    pos = nstijkPlayer.updateProgress();
                    // The delay lands the next update on the next whole second: at 12,345 ms it
                    // waits 655 ms.
                    if (!nstijkPlayer.userSeeking && nstijkPlayer.progressRefreshing && nstijkPlayer.mediaPlayer.isPlaying()) {
                        msg = obtainMessage(2);
                        sendMessageDelayed(msg, 1000 - (pos % 1000));

                    }
                    break;
            }

        }
    }


    /**
     * Holds one looked-up view at a time: findView replaces it and the following calls act on it,
     * so a chain must start with findView. Views that are missing, or of the wrong kind for text
     * or image calls, are skipped.
     */
    class ViewHelper {
        private final Activity activity;
        private View view;

        public ViewHelper(Activity activity) {
            this.activity = activity;
        }

        public ViewHelper show() {
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
            return this;
        }

        public ViewHelper hide() {
            if (view != null) {
                view.setVisibility(View.GONE);
            }
            return this;
        }

        /**
         * Looks up the id in the activity each time; nothing is cached between lookups.
         */
        public ViewHelper findView(int viewId) {
            view = activity.findViewById(viewId);
            return this;
        }

        public ViewHelper setVisibility(int visibility) {
            if (view != null) {
                view.setVisibility(visibility);
            }
            return this;
        }

        public ViewHelper setInvisible() {
            if (view != null) {
                view.setVisibility(View.INVISIBLE);
            }
            return this;
        }

        /**
         * Only TextViews take text; other views are left as they are.
         */
        public ViewHelper setText(CharSequence text) {
            if (view != null && view instanceof TextView) {
                TextView textView = (TextView) view;
                textView.setText(text);
            }
            return this;
        }

        public ViewHelper requestViewFocus() {
            if (view != null) {
                view.requestFocus();
            }
            return this;
        }

        /**
         * Only ImageViews take the image; a null or other view is skipped.
         */
        public ViewHelper setImageResource(int iconResourceId) {
            if (view instanceof ImageView) {
                ImageView iv = (ImageView) view;
                iv.setImageResource(iconResourceId);
            }
            return this;
        }
    }


}
