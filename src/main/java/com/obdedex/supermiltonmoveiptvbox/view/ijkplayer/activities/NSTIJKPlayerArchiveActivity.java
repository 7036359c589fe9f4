/*
 * Plays one catch-up (timeshift) recording from the IPTV server the user logged in to, in an
 * IJK-based video view with an overlay of controls for touch and TV remotes. onCreate reads the
 * login and format preferences and the intent extras to build a timeshift base URL, binds the
 * player, seekbar and layout views, and registers this activity as the click listener. Each
 * onResume reopens the stream as that base URL plus the channel id and format extension, then
 * starts it. The overlay is shown and hidden through one Handler that arms a 7-second auto-hide,
 * and most click and key paths cancel it, show the controls and arm it again. The playback
 * position is kept in the "currentSeekTime" preference, and a background thread refreshes the
 * clock about every 500 ms until onDestroy interrupts it.
 */
package com.obdedex.supermiltonmoveiptvbox.view.ijkplayer.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obdedex.supermiltonmoveiptvbox.miscelleneious.common.AppConfig;
import com.obdedex.supermiltonmoveiptvbox.miscelleneious.common.AppUtils;
import com.obdedex.supermiltonmoveiptvbox.model.database.ChannelLoader;
import com.obdedex.supermiltonmoveiptvbox.model.database.DatabaseHelper;
import com.obdedex.supermiltonmoveiptvbox.view.activity.NewDashboardActivity;
import com.obdedex.supermiltonmoveiptvbox.view.activity.SettingsActivity;
import com.obdedex.supermiltonmoveiptvbox.view.adapter.ChannelListAdapter;
import com.obdedex.supermiltonmoveiptvbox.view.ijkplayer.widget.media.NSTIJKPlayerRecording;
import com.obdedex.supermiltonmoveiptvbox.view.ijkplayer.widget.media.PlayerMediaController;
import com.yougotv.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Activity for archive playback. The NavigationView and SurfaceHolder callbacks it implements do
 * nothing here: item selection returns false and the three surface callbacks are empty.
 * View.OnClickListener is the single entry point for every overlay button.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class NSTIJKPlayerArchiveActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, SurfaceHolder.Callback, View.OnClickListener {

    ChannelLoader channelStore;
    public RelativeLayout middleLayout;
    // Player view bound from R.id.video_view in onCreate. All playback, seeking, decoder switching
    // and the track dialog go through it, and onStop or onDestroy release it.
    private NSTIJKPlayerRecording archivePlayer;
    public Context activityContext;
    // Static, so every instance of this activity shares one reference. It is reassigned in each
    // onCreate before the time-format pattern is read.
    private static SharedPreferences timeFormatPrefs;
    public boolean autoHideEnabled = true;
    public long overlayDelayMs = 2500;
    public boolean keepScreenOn = true;
    boolean isFirstLoad = true;
    // Container extension read from the "allowedFormat" preference and appended after the stream
    // id and a dot in onResume's URL. If nothing was stored it is the empty string.
    public String allowedFormat;
    ProgressBar listLoader;
    public RelativeLayout categoriesLayout;
    public TextView categoriesView;
    RecyclerView recyclerView;
    ProgressBar loader;
    Toolbar toolbar;
    SearchView searchView;
    TextView noStreamText;
    TextView noRecordText;
    AppBarLayout appBar;
    RelativeLayout settingsLayout;
    ChannelListAdapter channelAdapter;
    // Subtitle track settings menu items
    TextView noAudioTrackText;
    TextView noSubtitleTrackText;
    TextView noVideoTrackText;
    View subtitleDelayPlusButton;
    View subtitleDelayMinusButton;
    Button browseSubtitleButton;
    Handler uiHandler;
    LinearLayout channelJumpLayout;
    TextView channelJumpText;
    Menu optionsMenu;
    MenuItem selectedMenuItem;
    SharedPreferences.Editor mediaCodecEditor;
    RelativeLayout skyLayout;
    LinearLayout hideLayout1;
    LinearLayout hideLayout4;
    RelativeLayout hideLayout5;
    RelativeLayout hideLayout6;
    RelativeLayout footerInfoLayout;
    RelativeLayout videoBoxLayout;
    // EPG boxes
    LinearLayout epg1Box;
    LinearLayout epg2Box;
    LinearLayout epg3Box;
    LinearLayout epg4Box;
    LinearLayout noGuideLayout;
    LinearLayout epgLoaderLayout;
    // EPG date and program texts
    TextView epg1Date;
    TextView epg2Date;
    TextView epg3Date;
    TextView epg4Date;
    TextView epg1Program;
    TextView epg2Program;
    TextView epg3Program;
    TextView epg4Program;
    public TextView currentProgramText;
    public TextView currentTimeText;
    public TextView nextProgramText;
    public TextView nextProgramTimeText;
    public LinearLayout seekbarTimeLayout;
    public ImageView channelLogo;

    public String videoTitle;
    TextView dateText;
    boolean isInitialized = false;
    LinearLayout statusLayout;
    TextView statusText;
    TextView displayText;
    SeekBar seekBar;
    SurfaceView subtitlesSurface;
    ProgressBar progressBar;
    boolean searchSuppressed = false;
    boolean keepNoRecordText = false;
    public int currentChannel;
    public boolean isDefaultVisible = true;
    public boolean fullScreen = false;
    public boolean isMuted = false;
    public boolean isLocked = false;
    public boolean isEnabled = true;
    // Normalized form of timeshiftUrl. onResume appends the stream id and extension to it to form
    // the address it opens.
    public String timeshiftBaseUrl;
    public View playButton, pauseButton, prevButton, nextButton, rewindButton, fastForwardButton, listButton;
    public View aspectRatioButton, subtitleButton, softwareDecoderButton, hardwareDecoderButton;
    public View infoButton, audioButton;
    String sourceFormat = "";
    String sourceUrl = "";
    private int pendingSeekPosition = 0;
    private int pendingOffset = 0;
    StringBuilder textBuilder = new StringBuilder();
    int selectedIndex = -1;
    private Boolean isSubtitleEnabled = false;
    private String timeshiftUrl = "";
    private int videoNumber = 0;
    // Pending relative seek in milliseconds, built up by fast-forward and rewind presses. It is
    // applied once the presses stop for a second and then reset to 0.
    private int seekOffsetMs = 0;
    // Runs ClockUpdater and is started in onCreate. Interrupting it in onDestroy ends its loop.
    private Thread clockThread;
    // Starts at -1 but is always replaced in onCreate by the OPENED_STREAM_ID extra, which
    // defaults to 0 when absent. Its value is copied into currentChannel.
    private int openedStreamId = -1;
    // End time from the STREAM_STOP_TIME extra. It becomes the first time segment of the timeshift
    // path, ahead of the start time.
    private String stopTime = "";
    // Full-screen track-selection popup. It is rebuilt on each call to showSubtitleOptions.
    private PopupWindow subtitlePopup;


    // create database object
    private DatabaseHelper dataHelper;
    Handler hideHandler;
    Handler refreshHandler;
    Handler reloadHandler;
    Handler retryHandler;
    Handler seekHandler; // For seek overlay with delay
    Handler seekResetHandler; // For resetting seek offset
    LinearLayout seekOverlayLayout; // For seek overlay in seekbar
    TextView seekOverlayText; // For seek overlay text in seekbar
    private SharedPreferences loginPrefs;
    private SharedPreferences loginPrefsCopy;
    private SharedPreferences mediaCodecPrefs;
    private SharedPreferences formatPrefs;
    // store currently playing video
    private SharedPreferences playingVideoPrefs;
    private SharedPreferences playingPositionPrefs;
    private SharedPreferences.Editor playingVideoEditor;
    private SharedPreferences.Editor playingPositionEditor;
    // store current audio, video, and subtitle track
    private SharedPreferences subtitleTrackPrefs, audioTrackPrefs, videoTrackPrefs;
    private SharedPreferences.Editor audioTrackEditor, videoTrackEditor, subtitleTrackEditor;
    private SimpleDateFormat timeFormatter;
    private SharedPreferences seekTimePrefs;
    private SharedPreferences.Editor seekTimeEditor;
    private PlayerMediaController mediaController;
    private AppCompatImageView categoryBackButton;
    private AppCompatImageView categoryForwardButton;

    // Builds and shows a full-screen, focusable popup with video, audio and subtitle radio groups,
    // but only while a player exists. LayoutInflater.inflate(int, ViewGroup) attaches the new
    // layout to a non-null root and returns that root; when the activity has no
    // subtitle_radio_group view, it returns the new layout itself. The view lookups below then run
    // on whatever view came back. setupTrackSelectors fills the three groups from the player and
    // is handed the "no track" texts for empty groups. Dismissing the popup hides the system UI
    // again.
    @SuppressLint("ResourceType")
    // to show subtitle options
    private void showSubtitleOptions(Context context) {
        if (archivePlayer != null) {
            RadioGroup radioGroup = findViewById(R.id.subtitle_radio_group);
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            assert layoutInflater != null;
            // Inflate new layout
            View view = layoutInflater.inflate(R.layout.subtitle_layout, radioGroup);
            // Initialize PopupWindow to occupy full screen
            subtitlePopup = new PopupWindow(context);
            subtitlePopup.setContentView(view);
            subtitlePopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            subtitlePopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            // A focusable popup receives D-pad and back keys, so remote users can move through the
            // radio buttons and close it.
            subtitlePopup.setFocusable(true);
            subtitlePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (archivePlayer != null) {
                        archivePlayer.hideSystemUi();
                    }
                }
            });
            // Initialize views from the new layout
            RelativeLayout subtitleLayout = view.findViewById(R.id.rl_subtitle_layout);
            RadioGroup subtitleRadioGroup = view.findViewById(R.id.subtitle_radio_group);
            RadioGroup audioRadioGroup = view.findViewById(R.id.audio_radio_group);
            RadioGroup videoRadioGroup = view.findViewById(R.id.video_radio_group);
            noAudioTrackText = view.findViewById(R.id.tv_no_audio_track);
            noSubtitleTrackText = view.findViewById(R.id.tv_no_subtitle_track);
            noVideoTrackText = view.findViewById(R.id.tv_no_video_track);
            subtitleDelayPlusButton = view.findViewById(R.id.subtitle_delay_plus);
            subtitleDelayText = view.findViewById(R.id.subtitle_delay_ms);
            subtitleDelayMinusButton = view.findViewById(R.id.subtitle_delay_minus);
            browseSubtitleButton = view.findViewById(R.id.bt_browse_subtitle);
            if (archivePlayer != null) {
                archivePlayer.setupTrackSelectors(videoRadioGroup, audioRadioGroup, subtitleRadioGroup, subtitlePopup, noVideoTrackText, noAudioTrackText, noSubtitleTrackText);
            }
            // Gravity CENTER_HORIZONTAL with zero offsets, which for a MATCH_PARENT popup covers
            // the whole window.
            subtitlePopup.showAtLocation(view, Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }


    // Custom overlay info text
    private TextView overlayInfoText;

    // Method to hide controls using Handler
    private void scheduleControlsHide() {
        hideHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideControls();
                if (AppConfig.showWatermark)
                    findViewById(R.id.watrmrk).setVisibility(View.VISIBLE);
            }
        }, 7000);
    }

    // Method to cancel hide using Handler
    private void cancelControlsHide() {
        hideHandler.removeCallbacksAndMessages(null);
    }



    // Label for the subtitle delay. It is bound each time the track popup is built.
    TextView subtitleDelayText;

    // Update UI for pause button
    private void showPauseButton() {
        playButton.setVisibility(View.GONE);
        pauseButton.setVisibility(View.VISIBLE);
    }

    // Update UI for play button
    private void showPlayButton() {
        pauseButton.setVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);
        if (AppConfig.showWatermark)
            findViewById(R.id.watrmrk).setVisibility(View.VISIBLE);
    }

    // Save seek position method
    private void saveSeekPosition() {
        if (archivePlayer != null) {
            long pos = archivePlayer.getCurrentPosition();
            seekTimePrefs = getSharedPreferences("currentSeekTime", Context.MODE_PRIVATE);
            seekTimeEditor = seekTimePrefs.edit();
            seekTimeEditor.putString("currentSeekTime", String.valueOf(pos));
            seekTimeEditor.apply();
        }
    }

    // Search view suppression helpers
    private void collapseSearch() {
        searchSuppressed = true;
        toolbar.collapseActionView();
        if (noRecordText != null && !keepNoRecordText) {
            noRecordText.setVisibility(View.GONE);
        }
    }

    // These four labels are bound in onCreate. timeText receives the clock string from
    // updateClock.
    TextView videoWidthText;
    TextView videoHeightText;
    TextView videoMarginRightText;
    TextView timeText;

    // Called from the ClockUpdater thread, so the view updates are posted to the UI thread, where
    // Android requires view changes. The time comes from AppUtils using this context. The date is
    // derived from Date.toString() of the current instant. Null checks cover the labels before
    // onCreate binds them, and any exception is swallowed so one failed update does not crash the
    // UI thread.
    public void updateClock() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Update date and time here
                    Date d = Calendar.getInstance().getTime();
                    String currDateTime = d.toString();
                    String currTime = AppUtils.getFormattedTime(activityContext);
                    String currDate = AppUtils.getFormattedDate(currDateTime);
                    if (timeText != null)
                        timeText.setText(currTime);
                    if (dateText != null)
                        dateText.setText(currDate);
                } catch (Exception e) {
                    // Handle exception silently for now
                }
            }
        });
    }

    // Shows the top bar, the control row and the seekbar/time row together. hideControls hides the
    // same three views, and other code tests the top box or the control row to tell whether the
    // overlay is up.
    public void showControls() {
        findViewById(R.id.app_video_top_box).setVisibility(View.VISIBLE);
        findViewById(R.id.controls).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_seekbar_time).setVisibility(View.VISIBLE);
        if (AppConfig.showWatermark)
            findViewById(R.id.watrmrk).setVisibility(View.VISIBLE);
    }

    // Hides the same three views that showControls shows. The watermark, when enabled, stays
    // visible while the overlay is gone.
    public void hideControls() {
        findViewById(R.id.app_video_top_box).setVisibility(View.GONE);
        findViewById(R.id.controls).setVisibility(View.GONE);
        findViewById(R.id.ll_seekbar_time).setVisibility(View.GONE);
        if(AppConfig.showWatermark)
            findViewById(R.id.watrmrk).setVisibility(View.VISIBLE);
    }

    // Returns the screen to plain playback: system UI hidden, subtitles visible, settings panel
    // gone, and the full-screen flag reapplied to the player. It then shows the controls with a
    // fresh 7-second hide. onResume and a tap on the video box call it.
    public void restorePlayer() {
        archivePlayer.hideSystemUi();
        if (archivePlayer != null && archivePlayer.subtitleView != null) {
            archivePlayer.subtitleView.setVisibility(View.VISIBLE);
        }
        settingsLayout.setVisibility(View.GONE);
        archivePlayer.setFullScreen(this.fullScreen);
        // Make controls visible and schedule auto-hide
        cancelControlsHide();
        showControls();
        scheduleControlsHide();
    }
    // Clears the saved seek position to 0 first. If the overlay is up, this press only hides it,
    // and the next press leaves the activity with the fade transition.
    @Override
    public void onBackPressed() {
        if (activityContext != null) {
            seekTimePrefs = activityContext.getSharedPreferences("currentSeekTime", Context.MODE_PRIVATE);
            seekTimeEditor = seekTimePrefs.edit();
            seekTimeEditor.putString("currentSeekTime", String.valueOf(0));
            seekTimeEditor.apply();
        }
        if ((findViewById(R.id.app_video_top_box).getVisibility()) == View.VISIBLE) {
            hideControls();
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
        }
    }

    // Common pattern: when the control row is hidden, a press only reveals the controls and arms
    // the auto-hide, so the first tap on a remote never triggers an action by accident. The
    // button's action runs only while the controls are visible, and those paths also restart the
    // 7-second timer.
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Handle player controls
            case R.id.btn_list:
                if (appBar != null) {
                    toggleView(appBar);
                    appBar.requestFocusFromTouch();
                }
                break;
            case R.id.btn_aspect_ratio:
                // Check if controls are visible, if not, make them visible
                if ((findViewById(R.id.controls)).getVisibility() == View.VISIBLE) {
                    // Cancel any pending hide and reschedule
                    cancelControlsHide();
                    showControls();
                    scheduleControlsHide();
                    if (archivePlayer != null) {
                        archivePlayer.toggleAspectRatio();
                    }
                } else {
                    cancelControlsHide();
                    showControls();
                    scheduleControlsHide();
                }
                break;
            // The audio button is registered in onCreate, but a press is consumed here with no
            // action.
            case R.id.vlc_exo_audio:
                break;
            case R.id.exo_subtitle:
                if ((findViewById(R.id.controls)).getVisibility() == View.VISIBLE) {
                    cancelControlsHide();
                    showControls();
                    scheduleControlsHide();
                    showSubtitleOptions(activityContext);
                } else {
                    cancelControlsHide();
                    showControls();
                    scheduleControlsHide();
                }
                break;
            // While the controls are visible this only opens the media info. Unlike the other
            // buttons, it does not restart the hide timer.
            case R.id.exo_info:
                if ((findViewById(R.id.controls)).getVisibility() == View.VISIBLE) {
                    if (archivePlayer != null) {
                        archivePlayer.showMediaInfo();
                    }
                } else {
                    cancelControlsHide();
                    showControls();
                    scheduleControlsHide();
                }
                break;
            // Starts playback, swaps to the pause button and gives it focus, so the next center
            // press on a remote pauses.
            case R.id.exo_play:
                if ((findViewById(R.id.controls)).getVisibility() == View.VISIBLE) {
                    cancelControlsHide();
                    showControls();
                    scheduleControlsHide();
                    if (playButton != null) {
                        archivePlayer.start();
                        showPauseButton();
                        pauseButton.requestFocus();
                    }
                } else {
                    cancelControlsHide();
                    showControls();
                    scheduleControlsHide();
                }
                break;
            case R.id.exo_pause:
                if ((findViewById(R.id.controls)).getVisibility() == View.VISIBLE) {
                    cancelControlsHide();
                    showControls();
                    scheduleControlsHide();
                    if (pauseButton != null) {
                        archivePlayer.pause();
                        showPlayButton();
                        playButton.requestFocus();
                    }
                } else {
                    cancelControlsHide();
                    showControls();
                    scheduleControlsHide();
                }
                break;
            // Each press adds 10 s to seekOffsetMs, drops any pending seek and shows the running
            // total, such as "+30s". The seek runs only after 1 s with no further press, as one
            // jump by the accumulated offset. Example: three quick presses at a 60,000 ms position
            // give one seekTo(90000). A further 3 s later the overlay hides and the offset is
            // cleared again.
            case R.id.exo_ffwd:
                if ((findViewById(R.id.controls)).getVisibility() == View.VISIBLE) {
                    cancelControlsHide();
                    showControls();
                    scheduleControlsHide();
                    if (archivePlayer != null) {
                        seekHandler.removeCallbacksAndMessages(null);
                        seekOffsetMs += 10000;
                        seekOverlayText.setText((seekOffsetMs > 0 ? "+" : "") + (seekOffsetMs/1000) + "s");
                        seekOverlayLayout.setVisibility(View.VISIBLE);
                        seekHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The offset is read when the delayed runnable runs, so it
                                // includes every press made before the 1-second delay expired.
                                archivePlayer.seekTo(archivePlayer.getCurrentPosition() + seekOffsetMs);
                                seekOffsetMs = 0;
                                seekResetHandler.removeCallbacksAndMessages(null);
                                seekResetHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        seekOffsetMs = 0;
                                        seekOverlayLayout.setVisibility(View.GONE);
                                    }
                                }, 3000);
                            }
                        }, 1000);
                    }
                } else {
                    cancelControlsHide();
                    showControls();
                    scheduleControlsHide();
                }
                break;
            // Same batching as fast-forward, but it acts only while the player is playing and
            // subtracts 10 s per press. The text shows no plus sign for negative totals, for
            // example "-20s".
            case R.id.exo_rew:
                if ((findViewById(R.id.controls)).getVisibility() == View.VISIBLE) {
                    cancelControlsHide();
                    showControls();
                    scheduleControlsHide();
                    if (archivePlayer != null && archivePlayer.isPlaying()) {
                        seekHandler.removeCallbacksAndMessages(null);
                        seekOffsetMs -= 10000;
                        seekOverlayText.setText((seekOffsetMs > 0 ? "+" : "") + (seekOffsetMs/1000) + "s");
                        seekOverlayLayout.setVisibility(View.VISIBLE);
                        seekHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The + binds before > and the conditional binds last, so this
                                // clamps at zero. Example: position 15,000 with offset -20,000
                                // gives -5,000, which is not above 0, so it seeks to 0. Position
                                // 50,000 with the same offset seeks to 30,000.
                                archivePlayer.seekTo(archivePlayer.getCurrentPosition() + seekOffsetMs > 0 ? archivePlayer.getCurrentPosition() + seekOffsetMs : 0);
                                seekOffsetMs = 0;
                                seekResetHandler.removeCallbacksAndMessages(null);
                                seekResetHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        seekOffsetMs = 0;
                                        seekOverlayLayout.setVisibility(View.GONE);
                                    }
                                }, 3000);
                            }
                        }, 1000);
                    }
                } else {
                    cancelControlsHide();
                    showControls();
                    scheduleControlsHide();
                }
                break;
            // Pressing the software-decoder button swaps the visible button to the hardware one
            // and saves the position. It stores the hardware-decoder string in the
            // "pref.using_media_codec" preference, then reopens and restarts the video so the
            // player picks up the new setting. seekRestored is set before openVideo, as in
            // onResume. Both branches below do the same reopen, with or without the preference
            // write.
            case R.id.exo_decoder_sw:
                if ((findViewById(R.id.controls)).getVisibility() == View.VISIBLE) {
                    hardwareDecoderButton.setVisibility(View.VISIBLE);
                    softwareDecoderButton.setVisibility(View.GONE);
                    if (archivePlayer != null) {
                        hardwareDecoderButton.requestFocus();
                        saveSeekPosition();
                        mediaCodecPrefs = getSharedPreferences("pref.using_media_codec", Context.MODE_PRIVATE);
                        mediaCodecEditor = mediaCodecPrefs.edit();
                        if (mediaCodecEditor != null) {
                            mediaCodecEditor.putString("pref.using_media_codec", getResources().getString(R.string.hardware_decoder));
                            mediaCodecEditor.apply();
                            archivePlayer.seekRestored = true;
                            archivePlayer.openVideo();
                            archivePlayer.start();
                        } else {
                            archivePlayer.seekRestored = true;
                            archivePlayer.openVideo();
                            archivePlayer.start();
                        }
                    }
                } else {
                    cancelControlsHide();
                    showControls();
                    scheduleControlsHide();
                }
                break;
            // Mirror of the branch above. It shows the software button, stores the
            // software-decoder string, saves the position, and reopens and restarts the video.
            case R.id.exo_decoder_hw:
                if ((findViewById(R.id.controls)).getVisibility() == View.VISIBLE) {
                    softwareDecoderButton.setVisibility(View.VISIBLE);
                    hardwareDecoderButton.setVisibility(View.GONE);
                    if (archivePlayer != null) {
                        softwareDecoderButton.requestFocus();
                        saveSeekPosition();
                        mediaCodecPrefs = getSharedPreferences("pref.using_media_codec", Context.MODE_PRIVATE);
                        mediaCodecEditor = mediaCodecPrefs.edit();
                        if (mediaCodecEditor != null) {
                            mediaCodecEditor.putString("pref.using_media_codec", getResources().getString(R.string.software_decoder));
                            mediaCodecEditor.apply();
                            archivePlayer.seekRestored = true;
                            archivePlayer.openVideo();
                            archivePlayer.start();
                        } else {
                            archivePlayer.seekRestored = true;
                            archivePlayer.openVideo();
                            archivePlayer.start();
                        }
                    }
                } else {
                    cancelControlsHide();
                    showControls();
                    scheduleControlsHide();
                }
                break;
            // Next and previous, including the presses forwarded from channel and D-pad up/down
            // keys, only keep the overlay up here. They do not change what is playing.
            case R.id.exo_next:
            case R.id.exo_prev:
                cancelControlsHide();
                showControls();
                scheduleControlsHide();
                break;
            // A tap on the video area goes through restorePlayer, which reshows the controls and
            // restarts the auto-hide.
            case R.id.app_video_box:
                restorePlayer();
                break;
        }
    }

    // Only delegates to the superclass. Nothing in this class reacts to the new configuration.
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    // Order matters at the start. requestWindowFeature has to run before the content view is set,
    // so it comes ahead of super.onCreate and setContentView. The context field must be assigned
    // before the preference lookups that go through it.
    @SuppressLint("CommitPrefEdits")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nst_vlc_player_archive);
        overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
        activityContext = NSTIJKPlayerArchiveActivity.this;
        // Both fields open the same "loginPrefs" file. They are read for the credentials and
        // server address used in the URL below.
        loginPrefs = getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
        loginPrefsCopy = activityContext.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
        mediaCodecPrefs = activityContext.getSharedPreferences("pref.using_media_codec", Context.MODE_PRIVATE);
        formatPrefs = activityContext.getSharedPreferences("allowedFormat", Context.MODE_PRIVATE);
        playingVideoPrefs = getSharedPreferences("currentlyPlayingVideo", Context.MODE_PRIVATE);
        playingVideoEditor = playingVideoPrefs.edit();
        playingPositionPrefs = getSharedPreferences("currentlyPlayingVideoPosition", Context.MODE_PRIVATE);
        playingPositionEditor = playingPositionPrefs.edit();
        subtitleTrackPrefs = activityContext.getSharedPreferences("currentSubtitleTrack", Context.MODE_PRIVATE);
        audioTrackPrefs = activityContext.getSharedPreferences("currentAudioTrack", Context.MODE_PRIVATE);
        videoTrackPrefs = activityContext.getSharedPreferences("currentVideoTrack", Context.MODE_PRIVATE);
        audioTrackEditor = audioTrackPrefs.edit();
        videoTrackEditor = videoTrackPrefs.edit();
        subtitleTrackEditor = subtitleTrackPrefs.edit();
        // Clears the stored audio, video and subtitle track choices, so each archive playback
        // starts with all three preference files empty.
        audioTrackEditor.clear().apply();
        videoTrackEditor.clear().apply();
        subtitleTrackEditor.clear().apply();
        // Missing values come back as empty strings. The URL below is still built from them, with
        // empty segments in their place.
        String username = loginPrefs.getString("username", "");
        String password = loginPrefs.getString("password", "");
        allowedFormat = formatPrefs.getString("allowedFormat", "");
        String serverUrl = loginPrefs.getString("serverUrl", "");
        String serverPort = loginPrefs.getString("serverPort", "");
        // OPENED_STREAM_ID becomes currentChannel at the end of onCreate. onResume places it
        // before the extension in the stream URL.
        openedStreamId = getIntent().getIntExtra("OPENED_STREAM_ID", 0);
        videoNumber = getIntent().getIntExtra("VIDEO_NUM", 0);
        getIntent().getIntExtra("OPENED_CAT_ID", 0);
        videoNumber = getIntent().getIntExtra("VIDEO_NUM", 0);
        videoTitle = getIntent().getStringExtra("VIDEO_TITLE");
        String startTime = getIntent().getStringExtra("STREAM_START_TIME");
        stopTime = getIntent().getStringExtra("STREAM_STOP_TIME");
        // Construct timeshift playback URL
        timeshiftUrl = "http://" + serverUrl + ":" + serverPort + "/timeshift/" + username + "/" + password + "/" +
                stopTime + "/" + startTime + "/";
        timeshiftBaseUrl = AppUtils.normalizeUrl(timeshiftUrl);
        channelStore = new ChannelLoader(this);
        dataHelper = new DatabaseHelper(activityContext);
        // Each handler is created on the main thread, so it uses the main looper and the runnables
        // posted to it run on the UI thread. Because every use gets its own handler, cancelling
        // one, for example all hide callbacks, does not drop the pending seeks.
        uiHandler = new Handler();
        hideHandler = new Handler();
        refreshHandler = new Handler();
        reloadHandler = new Handler();
        retryHandler = new Handler();
        seekHandler = new Handler();
        seekResetHandler = new Handler();
        archivePlayer = findViewById(R.id.video_view);
        seekBar = findViewById(R.id.vlcSeekbar);
        displayText = findViewById(R.id.txtDisplay);
        seekOverlayLayout = findViewById(R.id.ll_seek_overlay);
        seekOverlayText = findViewById(R.id.tv_seek_overlay);
        // The media controller is attached before bindViews hands the player its seekbar and
        // display text.
        mediaController = new PlayerMediaController(this, false);
        archivePlayer.setMediaController(mediaController);
        archivePlayer.bindViews(this, archivePlayer, seekBar, displayText);

        progressBar = findViewById(R.id.progressBar);
        seekbarTimeLayout = findViewById(R.id.ll_seekbar_time);
        channelLogo = findViewById(R.id.iv_channel_logo);
        currentProgramText = findViewById(R.id.tv_current_program);
        currentTimeText = findViewById(R.id.tv_current_time);
        nextProgramText = findViewById(R.id.tv_next_program);
        nextProgramTimeText = findViewById(R.id.tv_next_program_time);
        categoryBackButton = findViewById(R.id.btn_category_back);
        categoryForwardButton = findViewById(R.id.btn_category_fwd);
        categoriesView = findViewById(R.id.tv_categories_view);
        recyclerView = findViewById(R.id.my_recycler_view);
        loader = findViewById(R.id.pb_loader);
        toolbar = findViewById(R.id.toolbar);
        noStreamText = findViewById(R.id.tv_noStream);
        noRecordText = findViewById(R.id.tv_no_record_found);
        appBar = findViewById(R.id.appbar_toolbar);
        settingsLayout = findViewById(R.id.rl_settings);
        skyLayout = findViewById(R.id.rl_nst_player_sky_layout);
        hideLayout1 = findViewById(R.id.ll_layout_to_hide_1);
        hideLayout4 = findViewById(R.id.ll_layout_to_hide_4);
        hideLayout5 = findViewById(R.id.rl_layout_to_hide_5);
        hideLayout6 = findViewById(R.id.rl_layout_to_hide_6);
        footerInfoLayout = findViewById(R.id.rl_footer_info);
        videoBoxLayout = findViewById(R.id.rl_video_box);
        // EPG boxes
        epg1Box = findViewById(R.id.ll_epg1_box);
        epg2Box = findViewById(R.id.ll_epg2_box);
        epg3Box = findViewById(R.id.ll_epg3_box);
        epg4Box = findViewById(R.id.ll_epg4_box);
        noGuideLayout = findViewById(R.id.ll_no_guide);
        epgLoaderLayout = findViewById(R.id.ll_epg_loader);
        // EPG Date TextViews
        epg1Date = findViewById(R.id.tv_epg1_date);
        epg2Date = findViewById(R.id.tv_epg2_date);
        epg3Date = findViewById(R.id.tv_epg3_date);
        epg4Date = findViewById(R.id.tv_epg4_date);
        // EPG Program TextViews
        epg1Program = findViewById(R.id.tv_epg1_program);
        epg2Program = findViewById(R.id.tv_epg2_program);
        epg3Program = findViewById(R.id.tv_epg3_program);
        epg4Program = findViewById(R.id.tv_epg4_program);
        dateText = findViewById(R.id.date);
        timeText = findViewById(R.id.time);
        videoWidthText = findViewById(R.id.tv_video_width);
        videoHeightText = findViewById(R.id.tv_video_height);
        videoMarginRightText = findViewById(R.id.tv_video_margin_right);
        overlayInfoText = findViewById(R.id.player_overlay_info);

        channelJumpLayout = findViewById(R.id.ll_channel_jumping);
        channelJumpText = findViewById(R.id.app_channel_jumping_text);
        seekBar = findViewById(R.id.vlcSeekbar);
        statusLayout = findViewById(R.id.app_video_status);
        statusText = findViewById(R.id.app_video_status_text);
        subtitlesSurface = findViewById(R.id.subtitles_surface);
        displayText = findViewById(R.id.txtDisplay);
        listLoader = findViewById(R.id.pb_listview_loader);
        // Load IJKPlayer native libs and set profiling
        tv.danmaku.ijk.media.player.IjkMediaPlayer.loadLibrariesOnce(null);
        tv.danmaku.ijk.media.player.IjkMediaPlayer.native_profileBegin("libijkplayer.so");

        // Inflates the search menu into the toolbar before the toolbar becomes the support action
        // bar. onCreateOptionsMenu inflates it into the toolbar again.
        toolbar.inflateMenu(R.menu.menu_search);
        appBar.requestFocusFromTouch();
        setSupportActionBar(toolbar);
        // Starts the clock refresher. onDestroy interrupts this thread to end it.
        clockThread = new Thread(new ClockUpdater());
        clockThread.start();
        // An empty pattern is used when no format was stored. SimpleDateFormat accepts an empty
        // pattern and formats to an empty string.
        timeFormatPrefs = activityContext.getSharedPreferences("timeFormat", Context.MODE_PRIVATE);
        String timeFormatString = timeFormatPrefs.getString("timeFormat", "");
        timeFormatter = new SimpleDateFormat(timeFormatString, Locale.US);
        
        // Registers this activity for the next/previous and category arrow buttons. onClick has no
        // case for the category arrows, so their presses do nothing.
        findViewById(R.id.exo_next).setOnClickListener(this);
        findViewById(R.id.exo_prev).setOnClickListener(this);
        categoriesLayout = findViewById(R.id.rl_categories_view);
        categoryBackButton.setOnClickListener(this);
        categoryForwardButton.setOnClickListener(this);

        // Initialize new player controls
        playButton = findViewById(R.id.exo_play);
        if (playButton != null)
            playButton.setOnClickListener(this);
        pauseButton = findViewById(R.id.exo_pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);
        prevButton = findViewById(R.id.exo_prev);
        if (prevButton != null)
            prevButton.setOnClickListener(this);
        nextButton = findViewById(R.id.exo_next);
        if (nextButton != null)
            nextButton.setOnClickListener(this);
        listButton = findViewById(R.id.btn_list);
        if (listButton != null)
            listButton.setOnClickListener(this);
        aspectRatioButton = findViewById(R.id.btn_aspect_ratio);
        if (aspectRatioButton != null)
            aspectRatioButton.setOnClickListener(this);
        subtitleButton = findViewById(R.id.exo_subtitle);
        if (subtitleButton != null)
            subtitleButton.setOnClickListener(this);
        softwareDecoderButton = findViewById(R.id.exo_decoder_sw);
        if (softwareDecoderButton != null)
            softwareDecoderButton.setOnClickListener(this);
        hardwareDecoderButton = findViewById(R.id.exo_decoder_hw);
        if (hardwareDecoderButton != null)
            hardwareDecoderButton.setOnClickListener(this);
        infoButton = findViewById(R.id.exo_info);
        if (infoButton != null)
            infoButton.setOnClickListener(this);
        audioButton = findViewById(R.id.vlc_exo_audio);
        if (audioButton != null)
            audioButton.setOnClickListener(this);

        // Initialize UI elements
        playButton = findViewById(R.id.exo_play);
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        pauseButton = findViewById(R.id.exo_pause);
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        prevButton = findViewById(R.id.exo_prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        nextButton = findViewById(R.id.exo_next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        fastForwardButton = findViewById(R.id.exo_ffwd);
        if (fastForwardButton != null) {
            fastForwardButton.setOnClickListener(this);
        }

        rewindButton = findViewById(R.id.exo_rew);
        if (rewindButton != null) {
            rewindButton.setOnClickListener(this);
        }

        listButton = findViewById(R.id.btn_list);
        if (listButton != null) {
            listButton.setOnClickListener(this);
        }

        aspectRatioButton = findViewById(R.id.btn_aspect_ratio);
        if (aspectRatioButton != null) {
            aspectRatioButton.setOnClickListener(this);
        }

        subtitleButton = findViewById(R.id.exo_subtitle);
        if (subtitleButton != null) {
            subtitleButton.setOnClickListener(this);
        }

        audioButton = findViewById(R.id.vlc_exo_audio);
        if (audioButton != null) {
            audioButton.setOnClickListener(this);
        }

        middleLayout = findViewById(R.id.middle);

        // Toolbar title in the form "<VIDEO_NUM> - <VIDEO_TITLE>", for example "5 - Evening News".
        // It reads "null" for the title part when the extra is missing.
        archivePlayer.setTitle(videoNumber + " - " + videoTitle);
        // Copied so onResume builds the stream URL from currentChannel.
        currentChannel = openedStreamId;

        // Reset saved seek time
        seekTimePrefs = activityContext.getSharedPreferences("currentSeekTime", Context.MODE_PRIVATE);
        seekTimeEditor = seekTimePrefs.edit();
        seekTimeEditor.putString("currentSeekTime", String.valueOf(0));
        seekTimeEditor.apply();
    }

    // create menu option
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        toolbar.inflateMenu(R.menu.menu_search);
        this.optionsMenu = menu;
        selectedMenuItem = menu.getItem(1).getSubMenu().findItem(R.id.empty);
        @SuppressWarnings("deprecation")
        TypedValue typedValue = new TypedValue();
        int actionBarSize = 0;
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            actionBarSize = TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
        }
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ActionMenuView) {
                Toolbar.LayoutParams layoutParams = (Toolbar.LayoutParams) toolbar.getChildAt(i).getLayoutParams();
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
            }
        }
        return true;
    }

    // Ends the clock thread and releases the player after the superclass teardown. onStop may
    // already have released the player when background play is off.
    @Override
    protected void onDestroy() {
        super.onDestroy();
        clockThread.interrupt();
        if (archivePlayer != null) {
            archivePlayer.release();
        }
    }

    // Channel up/down keys are consumed on key down. They reveal the controls and forward to the
    // next/previous buttons; every other key goes to the superclass.
    @SuppressWarnings("NullableProblems")
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int count = event.getRepeatCount();
        int action = event.getAction();

        switch (keyCode) {
            case KeyEvent.KEYCODE_CHANNEL_UP:
                cancelControlsHide();
                showControls();
                scheduleControlsHide();
                findViewById(R.id.exo_next).performClick();
                return true;

            case KeyEvent.KEYCODE_CHANNEL_DOWN:
                cancelControlsHide();
                showControls();
                scheduleControlsHide();
                findViewById(R.id.exo_prev).performClick();
                return true;

            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    // Show/hide bottom controls
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean initial = event.getRepeatCount() == 0;

        switch (keyCode) {
            // D-pad up and down reuse the next/previous buttons. Those buttons only keep the
            // overlay up, so nothing else changes.
            case KeyEvent.KEYCODE_DPAD_UP:
                // Navigate to Next Media Button
                cancelControlsHide();
                showControls();
                scheduleControlsHide();
                findViewById(R.id.exo_next).performClick();
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // Navigate to Previous Media Button
                cancelControlsHide();
                showControls();
                scheduleControlsHide();
                findViewById(R.id.exo_prev).performClick();
                return true;
            // Left and right restart the hide timer without reshowing the controls. This keeps a
            // visible overlay up while the user moves focus between buttons.
            case KeyEvent.KEYCODE_DPAD_LEFT:
                cancelControlsHide();
                scheduleControlsHide();
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                cancelControlsHide();
                scheduleControlsHide();
                return true;



            // Center or Enter toggles the overlay. When it opens, focus goes to pause if playing
            // and to play if paused, so the next center press flips playback.
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // Toggle controllers
                if ((findViewById(R.id.app_video_top_box)).getVisibility() == View.VISIBLE) {
                    hideControls();
                    return true;
                } else {
                    cancelControlsHide();
                    showControls();
                    scheduleControlsHide();
                    View ctrlPrimary = archivePlayer.isPlaying() ? pauseButton : playButton;
                    ctrlPrimary.requestFocus();
                }
                return true;

            // Acts only on the first, non-repeated event and only when paused. In that case it
            // starts playback and moves focus to pause.
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                if (initial) {
                    if (!archivePlayer.isPlaying()) {
                        cancelControlsHide();
                        showControls();
                        scheduleControlsHide();
                        archivePlayer.start();
                        showPauseButton();
                        pauseButton.requestFocus();
                    }
                }
                return true;
            // Stop is treated the same as pause. Both act only on the first, non-repeated event
            // and only while playing.
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_STOP:
                if (initial) {
                    if (archivePlayer.isPlaying()) {
                        cancelControlsHide();
                        showControls();
                        scheduleControlsHide();
                        archivePlayer.pause();
                        showPlayButton();
                        playButton.requestFocus();
                    }
                }
                return true;
            // Starts only when the event is the first one and the player is stopped. Every other
            // case takes the pause branch, including an event with a repeat count while paused.
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_SPACE:
                if (initial && !archivePlayer.isPlaying()) {
                    cancelControlsHide();
                    showControls();
                    scheduleControlsHide();
                    archivePlayer.start();
                    showPauseButton();
                    pauseButton.requestFocus();
                } else {
                    cancelControlsHide();
                    showControls();
                    scheduleControlsHide();
                    archivePlayer.pause();
                    showPlayButton();
                    playButton.requestFocus();
                }
                return true;
            // showControls runs before the forwarded click, so onClick sees the control row as
            // visible and applies the 10-second step right away instead of only revealing the
            // controls.
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
            case KeyEvent.KEYCODE_MEDIA_STEP_FORWARD:
                cancelControlsHide();
                showControls();
                scheduleControlsHide();
                findViewById(R.id.exo_ffwd).performClick();
                return true;
            case KeyEvent.KEYCODE_MEDIA_REWIND:
            case KeyEvent.KEYCODE_MEDIA_STEP_BACKWARD:
                cancelControlsHide();
                showControls();
                scheduleControlsHide();
                findViewById(R.id.exo_rew).performClick();
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    // Returning false marks the item as not handled.
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        return false;
    }

    // Collapses the search view first, with the suppression flag set, and records the item. Each
    // id is checked separately. Home opens the dashboard and finishes this activity. Settings
    // opens on top of it.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        collapseSearch();
        selectedMenuItem = item;
        int id = item.getItemId();

        if (id == R.id.nav_home) {
            Intent i = new Intent(this, NewDashboardActivity.class);
            startActivity(i);
            finish();
        }

        if (id == R.id.nav_settings) {
            Intent settingsIntent = new Intent(this, SettingsActivity.class);
            startActivity(settingsIntent);
        }

        // Logs out through AppUtils only after the user confirms. "No" only dismisses the dialog.
        if (id == R.id.action_logout1) {
            if (activityContext != null) {
                new AlertDialog.Builder(activityContext, R.style.AlertDialogCustom)
                        .setTitle(getResources().getString(R.string.logout_title))
                        .setMessage(getResources().getString(R.string.logout_message))
                        .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                AppUtils.logoutUser(activityContext);
                            }
                        }).setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).show();
            }
        }
        // Sets up the action view of the search item and returns true so the item counts as
        // handled. The query listener checks the suppression flag before doing anything else.
        if (id == R.id.action_search) {
            searchView = (SearchView) MenuItemCompat.getActionView(item);
            searchView.setQueryHint(getResources().getString(R.string.search_channel));
            searchView.setIconifiedByDefault(false);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }
                @Override
                public boolean onQueryTextChange(String newText) {
                    if (searchSuppressed) {
                        searchSuppressed = false;
                        return false;
                    }
                    // Filtering needs an adapter and the no-stream label. It is skipped while that
                    // label is visible.
                    noRecordText.setVisibility(View.GONE);
                    if (channelAdapter != null && noStreamText != null) {
                        // Only filter while the no-stream message is hidden
                        if (noStreamText.getVisibility() != View.VISIBLE) {
                            channelAdapter.getFilter().filter(newText);
                        }
                    }
                    return false;
                }
            });
            return true;
        }

        // Both refresh items ask for confirmation. Only "yes" starts the reload, of channels and
        // VOD here and of the TV guide in the next block.
        if (id == R.id.menu_load_channels_vod1) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(activityContext.getResources().getString(R.string.confirm_to_refresh));
            alert.setMessage(activityContext.getResources().getString(R.string.do_you_want_toproceed));
            alert.setIcon(R.drawable.questionmark);
            alert.setPositiveButton(activityContext.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    AppUtils.loadChannelsAndVod(activityContext);
                }
            });
            alert.setNegativeButton(activityContext.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            alert.show();
        }

        if (id == R.id.menu_load_tv_guide1) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(activityContext.getResources().getString(R.string.confirm_to_refresh));
            alert.setMessage(activityContext.getResources().getString(R.string.do_you_want_toproceed));
            alert.setIcon(R.drawable.questionmark);
            alert.setPositiveButton(activityContext.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    AppUtils.loadTvGuide(activityContext);
                }
            });
            alert.setNegativeButton(activityContext.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            alert.show();
        }
        return super.onOptionsItemSelected(item);
    }

    // No extra work on pause. Saving the position and releasing the player happen in onStop.
    @Override    
    protected void onPause() {        
        super.onPause();    
    }
    // Reopens the stream on every resume from the timeshift base URL plus "<channel>.<extension>",
    // for example base + "123.ts". It clears the completion, retry-count and reconnecting flags
    // before start, so a stream that ended or failed earlier is tried fresh. It then reshows the
    // controls through restorePlayer.
    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.appResume(activityContext);
        collapseSearch();
        if (archivePlayer != null) {
            // Reopen the stream on resume
            archivePlayer.hideSystemUi();
            archivePlayer.setVideoUri(Uri.parse(timeshiftBaseUrl +currentChannel + "." + allowedFormat), fullScreen, videoTitle);

            archivePlayer.seekRestored = true;
            archivePlayer.playbackCompleted = false;
            archivePlayer.errorRetries = 0;
            archivePlayer.reconnecting = false;
            archivePlayer.start();

            restorePlayer();
        }
    }


    // Runs before super.onStop. It saves the current position under "currentSeekTime". If
    // background play is off, it releases and resets the player and detaches its holder; otherwise
    // it attaches the holder. It ends the native profiling that onCreate began.
    @Override
    protected void onStop() {
        // Save playback position when leaving the screen
        if (archivePlayer != null) {
            long pos = archivePlayer.getCurrentPosition();

            seekTimePrefs = activityContext.getSharedPreferences("currentSeekTime", Context.MODE_PRIVATE);
            seekTimeEditor = seekTimePrefs.edit();
            seekTimeEditor.putString("currentSeekTime", String.valueOf(pos));
            seekTimeEditor.apply();
            if (!archivePlayer.isBackgroundPlayEnabled()) {
                archivePlayer.release();
                archivePlayer.resetPlayer(true);
                archivePlayer.detachPlayerHolder();
            } else
                archivePlayer.attachPlayerHolder();
            // End native profiling
            tv.danmaku.ijk.media.player.IjkMediaPlayer.native_profileEnd();
        }
        super.onStop();
    }


    // Refreshes the clock about every 500 ms. An interrupt during sleep clears the thread's
    // interrupted flag, so the catch sets it again to make the loop condition end the thread.
    // Other exceptions are swallowed and the loop continues.
    class ClockUpdater implements Runnable {
        @Override
        public void run() {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    updateClock();
                    Thread.sleep(500);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                } catch (Exception ee) {
                    // Silently handle exceptions
                }
            }
        }
    }
    // Empty. The player view binds its own surface.
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
    }
    // Swaps only between GONE and VISIBLE. A view that is INVISIBLE stays as it is.
    public void toggleView(View view) {
        if (view.getVisibility() == View.GONE) {
            view.setVisibility(View.VISIBLE);
        } else if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }
}
