/*
 * Plays recorded .ts files from local storage in a full-screen IJK-based player, with on-screen
 * controls, D-pad and media-key handling, and a toolbar menu. onCreate binds the views, clears the
 * saved audio, video and subtitle track choices, starts a clock thread and builds the playlist
 * through loadRecordingFiles. onResume then loads the file at currentFileIndex through playFile
 * and shows the controls again. Next and previous move the player's window index and load the
 * chosen file after a short debounce, while fast-forward and rewind build up a seek offset that is
 * applied after a pause. The playback position is kept in the "currentSeekTime" preference: it is
 * written on decoder switches and on stop, and reset to zero on create and on back press.
 */
package com.obdedex.supermiltonmoveiptvbox.view.ijkplayer.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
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
import android.view.SubMenu;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obdedex.supermiltonmoveiptvbox.model.database.ChannelLoader;
import com.obdedex.supermiltonmoveiptvbox.model.database.DatabaseHelper;
import com.obdedex.supermiltonmoveiptvbox.model.EpgEntry;
import com.obdedex.supermiltonmoveiptvbox.model.StreamItem;
import com.obdedex.supermiltonmoveiptvbox.miscelleneious.common.AppConfig;
import com.obdedex.supermiltonmoveiptvbox.miscelleneious.common.AppUtils;
import com.obdedex.supermiltonmoveiptvbox.view.activity.NewDashboardActivity;
import com.obdedex.supermiltonmoveiptvbox.view.activity.SettingsActivity;
import com.obdedex.supermiltonmoveiptvbox.view.adapter.ChannelListAdapter;
import com.obdedex.supermiltonmoveiptvbox.view.ijkplayer.widget.media.NSTIJKPlayerRecording;
import com.obdedex.supermiltonmoveiptvbox.view.ijkplayer.widget.media.PlayerMediaController;
import com.yougotv.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class NSTIJKPlayerRecordingActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, SurfaceHolder.Callback, View.OnClickListener {
    /**
     * Static, so every instance of this activity shares it; onCreate reassigns it and reads the
     * "timeFormat" pattern from it.
     */
    private static SharedPreferences timeFormatPrefs;

    public LinearLayout seekbarTimeLayout;
    LinearLayout videoStatusLayout;
    TextView videoStatusText;
    TextView displayText;
    SeekBar seekBar;
    ProgressBar loadingProgress;
    public ImageView channelLogo;
    public TextView currentProgramText, currentTimeText, nextProgramText, nextProgramTimeText;
    private AppCompatImageView categoryBackButton, categoryFwdButton;
    public TextView categoriesView;
    ProgressBar pbLoader;
    public RelativeLayout middleLayout;
    Toolbar toolbar;
    SearchView searchView;
    TextView noStreamText, noRecordText;
    AppBarLayout appBar;
    RelativeLayout settingsLayout;
    ChannelListAdapter categoryAdapter;
    RecyclerView recyclerView;
    public String allowedFormat;
    public Context context;
    public RelativeLayout categoriesLayout;
    TextView videoHeightText;
    TextView videoMarginRightText;
    TextView noAudioTrackText, noSubtitleTrackText, noVideoTrackText;
    View subtitleDelayPlus, subtitleDelayMinus;
    TextView subtitleDelayMs;
    Button browseSubtitleButton;
    /**
     * Each kind of delayed work has its own Handler so it can be cancelled on its own with
     * removeCallbacksAndMessages(null): controlsHandler holds the auto-hide, nextHandler the
     * debounced next/previous load, seekStepHandler the pending fast-forward or rewind, and
     * seekOverlayHandler the hiding of the seek overlay.
     */
    Handler nextHandler, controlsHandler, loaderHandler, epgHandler, seekHandler, seekStepHandler, seekOverlayHandler;
    LinearLayout channelJumpingLayout;
    TextView channelJumpingText;
    Menu optionsMenu;
    MenuItem selectedMenuItem;
    private SharedPreferences mediaCodecPrefs;
    SharedPreferences.Editor mediaCodecEditor;
    public View rewButton, ffwdButton;
    LinearLayout seekOverlayLayout;
    TextView seekOverlayText;
    ProgressBar recordingLoader;
    boolean controlsVisible = false;
    boolean firstRun = true;
    boolean suppressSearch = false;
    boolean searchActive = false;
    public boolean fullScreenDefault = true;
    public long hideDelayMs = 2500;
    public boolean showControlsOnStart = true;
    RelativeLayout skyLayout, footerInfoLayout, videoBoxLayout;
    LinearLayout layoutToHide1, layoutToHide4;
    RelativeLayout layoutToHide5, layoutToHide6;
    LinearLayout noGuideLayout, epgLoader;
    LinearLayout epg1Box, epg2Box, epg3Box, epg4Box;
    TextView epg1Date, epg2Date, epg3Date, epg4Date;
    TextView epg1Program, epg2Program, epg3Program, epg4Program;
    TextView dateText, timeText, videoWidthText;
    private TextView playerOverlayInfo;
    private NSTIJKPlayerRecording recordingPlayer;
    private PlayerMediaController mediaController;
    private SharedPreferences loginPrefs;
    private SharedPreferences loginPrefsAlt;
    private SharedPreferences allowedFormatPrefs;
    private SharedPreferences currentlyPlayingPrefs;
    private SharedPreferences playingPositionPrefs;
    private SharedPreferences subtitleTrackPrefs, audioTrackPrefs, videoTrackPrefs;
    private int channelCount = 0;
    private ArrayList<String> tokenList = new ArrayList<String>();
    private SharedPreferences.Editor currentlyPlayingEditor;
    private SharedPreferences.Editor playingPositionEditor;
    private SharedPreferences.Editor subtitleTrackEditor, audioTrackEditor, videoTrackEditor;
    private PopupWindow subtitlePopup;
    private SimpleDateFormat timeFormat;
    public boolean optionEnabled = true;
    public boolean fullScreen = false;
    public boolean playingNext = false;
    public boolean optionActive = false;
    public boolean optionVisible = true;
    String titleText = "";
    String subtitleText = "";
    private int pendingIndex = 0;

    StringBuilder keyBuffer = new StringBuilder();
    int lastChannelIndex = -1;

    private Boolean autoPlayFlag = false;
    private String pendingPath = "";

    /**
     * Index into recordingFiles of the file to play. It starts from the VIDEO_NUM extra,
     * next/previous update it, and onResume passes it to playFile.
     */
    private int currentFileIndex = 0;

    /**
     * Pending seek in milliseconds. Fast-forward adds 10000 per press and rewind subtracts 10000;
     * it goes back to 0 once the seek runs.
     */
    private int seekOffsetMs = 0;
    /**
     * Background thread running ClockUpdateTask; onCreate starts it and onDestroy interrupts it.
     */
    private Thread clockThread;

    /**
     * Set from the OPENED_STREAM_ID extra, or 0 when the extra is missing.
     */
    private int openedStreamId = -1;

    private ArrayList<String> extraNames = new ArrayList<>();

    /**
     * Playlist that the controls step through. It stays null until loadRecordingFiles finds at
     * least one .ts file, and from then on it is the same list object as scannedFiles.
     */
    private ArrayList<File> recordingFiles;

    /**
     * Filled by loadRecordingFiles with the matching .ts files, in reverse of the order they were
     * returned.
     */
    ArrayList<File> scannedFiles = new ArrayList<>();

    private DatabaseHelper databaseHelper;

    ChannelLoader channelRepository;

    private ArrayList<StreamItem> channelsAll, channelsFiltered, channelsCategory;

    private ArrayList<EpgEntry> epgPending, epgPast, epgSearch, epgFiltered, epgCache;

    public View playButton, pauseButton, prevButton, nextButton, listButton, aspectRatioButton,
            subtitleButton, audioButton, softwareDecoderButton, hardwareDecoderButton,
            infoButton;

    /**
     * Hidden by showNoChannel when there is nothing to play.
     */
    SurfaceView subtitleSurface;

    /**
     * Opens the full-screen track picker and does nothing when no player is bound. The popup is
     * focusable, so it takes key and touch input away from the player while it is shown. Its
     * dismiss listener hides the system UI again through the player once the popup closes. The
     * player's setupTrackSelectors receives the video, audio and subtitle radio groups, their "no
     * track" labels and the popup itself.
     */
    @SuppressLint("ResourceType")
    private void showSubtitlePopup(Context mContext) {
        if (recordingPlayer != null) {
            RadioGroup radioGroup = (RadioGroup) findViewById(R.id.subtitle_radio_group);

            LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
            assert layoutInflater != null;
            View customView = layoutInflater.inflate(R.layout.subtitle_layout, radioGroup);
            //instantiate popup window
            subtitlePopup = new PopupWindow(mContext);
            subtitlePopup.setContentView(customView);
            // MATCH_PARENT on both sides makes the popup cover the whole window; showAtLocation
            // with a zero offset then centers it horizontally.
            subtitlePopup.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            subtitlePopup.setHeight(WindowManager.LayoutParams.MATCH_PARENT);

            subtitlePopup.setFocusable(true);
            subtitlePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (recordingPlayer != null)
                        recordingPlayer.hideSystemUi();
                }
            });
            // Initialize views from inflated layout
            RelativeLayout rl_subtitle_layout = (RelativeLayout) customView.findViewById(R.id.rl_subtitle_layout);
            RadioGroup sub_rg = (RadioGroup) customView.findViewById(R.id.subtitle_radio_group);

            RadioGroup audio_rg = (RadioGroup) customView.findViewById(R.id.audio_radio_group);
            RadioGroup video_rg = (RadioGroup) customView.findViewById(R.id.video_radio_group);

            noAudioTrackText = (TextView) customView.findViewById(R.id.tv_no_audio_track);
            noSubtitleTrackText = (TextView) customView.findViewById(R.id.tv_no_subtitle_track);
            noVideoTrackText = (TextView) customView.findViewById(R.id.tv_no_video_track);

            subtitleDelayPlus = customView.findViewById(R.id.subtitle_delay_plus);
            subtitleDelayMs = (TextView) customView.findViewById(R.id.subtitle_delay_ms);
            subtitleDelayMinus = customView.findViewById(R.id.subtitle_delay_minus);
            browseSubtitleButton = (Button) customView.findViewById(R.id.bt_browse_subtitle);

            if (recordingPlayer != null)
                recordingPlayer.setupTrackSelectors(video_rg, audio_rg, sub_rg, subtitlePopup, noVideoTrackText, noAudioTrackText, noSubtitleTrackText);

            //display the popup window
            subtitlePopup.setBackgroundDrawable(new BitmapDrawable());
            subtitlePopup.showAtLocation(customView, Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * Loads and starts the recording at the given index, and does nothing for a null or empty
     * list. The title comes from the list entry, but the path loaded is currentVideoPath. onCreate
     * takes that path from the VIDEO_PATH extra and the next/previous handlers replace it, so the
     * title and the file match only while currentVideoPath points at the same entry. An index
     * outside the list makes get throw IndexOutOfBoundsException.
     */
    private void playFile(ArrayList<File> recordingFiles, int currentFileIndex) {
        if (recordingFiles != null && recordingFiles.size() > 0) {
            String titleText = recordingFiles.get(currentFileIndex).getName();
            recordingPlayer.setCurrentWindowIndex(currentFileIndex);
            recordingPlayer.setTitle(titleText);
            // In either branch fullScreen ends up equal to the player's own full-screen value. It
            // is passed on to setVideoPath here and later to setFullScreen in restorePlayer.
            boolean fullScreenValue = recordingPlayer.getFullScreenValue();
            if (fullScreenValue) {
                fullScreen = recordingPlayer.getFullScreenValue();
            } else {
                fullScreen = false;
            }
            recordingPlayer.clearPendingMessages();

            recordingPlayer.setVideoPath(currentVideoPath, fullScreen, titleText);
            // Zeroes errorRetries and clears reconnecting and playbackCompleted before start().
            // seekRestored is true here, as in the decoder switch, while the next/previous loads
            // set it false.
            recordingPlayer.errorRetries = 0;
            recordingPlayer.reconnecting = false;
            recordingPlayer.seekRestored = true;
            recordingPlayer.playbackCompleted = false;
            recordingPlayer.start();

            // Playback starts with the controls hidden; onResume calls restorePlayer right after,
            // which shows them again and starts the 7 s hide timer.
            hideControls();
        }
    }

    /**
     * Posts the auto-hide on controlsHandler 7000 ms ahead. Callers run cancelHideControls first
     * so only one hide is pending; otherwise an older timer would hide the controls early.
     * Example: presses at t=0 and t=5 s hide the controls at t=12 s, not at t=7 s.
     */
    private void scheduleHideControls() {
        controlsHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideControls();
                if (AppConfig.showWatermark) {
                    findViewById(R.id.watrmrk).setVisibility(View.VISIBLE);
                }
            }
        }, 7000);
    }

    /**
     * Drops every pending runnable on controlsHandler. Only scheduleHideControls posts there, so
     * this cancels just the auto-hide.
     */
    private void cancelHideControls() {
        controlsHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Exactly one of the play/pause pair is visible at a time, and the visible one is the action
     * the next press performs; this shows pause, for use while playing.
     */
    private void showPauseButton() {
        playButton.setVisibility(View.GONE);
        pauseButton.setVisibility(View.VISIBLE);
        if (AppConfig.showWatermark) {
            findViewById(R.id.watrmrk).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The reverse swap, used after pausing, so play becomes the visible and focusable button.
     */
    private void showPlayButton() {
        pauseButton.setVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);
        if (AppConfig.showWatermark) {
            findViewById(R.id.watrmrk).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Preference file holding the saved position; it is fetched again each time it is written.
     */
    private SharedPreferences seekTimePrefs;

    private SharedPreferences.Editor seekTimeEditor;

    /**
     * Stores the player's current position in milliseconds, as a string, under "currentSeekTime"
     * in the preference file of the same name. apply() writes to disk in the background but
     * updates the in-memory value at once, so readers in this process see it straight away.
     */
    private void saveSeekPosition() {
        if (recordingPlayer != null) {
            long currentPos = recordingPlayer.getCurrentPosition();
            // save the current position
            seekTimePrefs = getSharedPreferences("currentSeekTime", Context.MODE_PRIVATE);
            seekTimeEditor = seekTimePrefs.edit();
            seekTimeEditor.putString("currentSeekTime", String.valueOf(currentPos));
            seekTimeEditor.apply();
        }
    }

    /**
     * Moves the player's window index back by one, wrapping from the first file to the last; it
     * loads nothing itself. Example with three files: index 0 goes to 2, and 2 goes to 1. With no
     * recordings it returns before touching the index.
     */
    private void playPrevious() {
        if (recordingFiles == null || recordingFiles.isEmpty()) return;
        int currentIndex = recordingPlayer.getCurrentWindowIndex();
        if (currentIndex == 0) {
            recordingPlayer.setCurrentWindowIndex(recordingFiles.size() - 1);
        } else {
            recordingPlayer.setCurrentWindowIndex(currentIndex - 1);
        }
    }

    /**
     * Moves the window index forward by one, wrapping from the last file to the first. Example
     * with three files: index 2 goes to 0, and 0 goes to 1. Like playPrevious, it only changes the
     * index.
     */
    private void playNext() {
        if (recordingFiles == null || recordingFiles.isEmpty()) return;
        int currentIndex = recordingPlayer.getCurrentWindowIndex();
        if (currentIndex == recordingFiles.size() - 1) {
            recordingPlayer.setCurrentWindowIndex(0);
        } else {
            recordingPlayer.setCurrentWindowIndex(currentIndex + 1);
        }
    }

    /**
     * suppressSearch is set before collapsing so that the one query change this may fire is
     * ignored by onQueryTextChange and does not filter the adapter again. The no-record label is
     * hidden unless a search is active.
     */
    private void collapseSearch() {
        suppressSearch = true;
        toolbar.collapseActionView();
        if (noRecordText != null && !searchActive) {
            noRecordText.setVisibility(View.GONE);
        }

    }


    /**
     * Builds the playlist from AppUtils.getRecordedFiles, keeping only paths that end in .ts and
     * reversing the order they came in. Example: [a.ts, b.mp4, c.ts] gives [c.ts, a.ts], so index
     * 0 is c.ts. When the array is null or empty, recordingFiles keeps its previous value, which
     * is null on first creation, and onResume then shows the no-channel state.
     */
    public void loadRecordingFiles() {

        File[] scannedFilesArray = AppUtils.getRecordedFiles(context);
        if (scannedFilesArray != null) {
            for (File tsFile : scannedFilesArray) {
                if (tsFile.toString().endsWith(".ts")) {
                    List<File> tsFiles = Arrays.asList(tsFile);
                }
            }
        }

        // The match is on the full path string and is case-sensitive, so a name ending in ".TS" is
        // left out.
        if (scannedFilesArray != null && scannedFilesArray.length > 0) {
            for (File tsFile : scannedFilesArray) {
                if (tsFile.toString().endsWith(".ts")) {
                    List<File> tsFiles = Arrays.asList(tsFile);
                    scannedFiles.addAll(tsFiles);
                }
            }
            // currentFileIndex starts from the VIDEO_NUM extra, so that extra is read as an index
            // into this filtered, reversed list.
            Collections.reverse(scannedFiles);
            // recordingFiles and scannedFiles are now one object, so a change to either shows in
            // both.
            recordingFiles = scannedFiles;
        }
    }

    /**
     * Replaces playback with a status message when there is nothing to play. It hides the controls
     * and the subtitle surface, shows the no-channel string, and hides the watermark; every other
     * method here that touches the watermark sets it visible.
     */
    public void showNoChannel() {
        hideControls();
        if (subtitleSurface != null) {
            subtitleSurface.setVisibility(View.GONE);
        }
        videoStatusLayout.setVisibility(View.VISIBLE);
        videoStatusText.setText(getResources().getString(R.string.no_channel_found));
        if (AppConfig.showWatermark) {
            findViewById(R.id.watrmrk).setVisibility(View.GONE);
        }
    }

    /**
     * Called from the clock thread. The work is posted with runOnUiThread because views may only
     * be changed on the main thread. Any exception while formatting or setting the text is
     * ignored, so the previous text stays until the next tick.
     */
    public void updateClock() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String currentDateString = Calendar.getInstance().getTime().toString();
                    String currentTimeStamp = AppUtils.getFormattedTime(context);
                    String currentDate = AppUtils.getFormattedDate(currentDateString);
                    if (timeText != null) {
                        timeText.setText(currentTimeStamp);
                    }
                    if (dateText != null) {
                        dateText.setText(currentDate);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Shows the three overlay parts together: the top box, the control row and the seek-bar row.
     * Other methods test the visibility of app_video_top_box or controls to decide whether the
     * controls are up, so all three must change together.
     */
    public void showControls() {
        findViewById(R.id.app_video_top_box).setVisibility(View.VISIBLE);
        findViewById(R.id.controls).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_seekbar_time).setVisibility(View.VISIBLE);

        if (AppConfig.showWatermark) {
            findViewById(R.id.watrmrk).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the same three parts. When the watermark is enabled it stays visible.
     */
    public void hideControls() {
        findViewById(R.id.app_video_top_box).setVisibility(View.GONE);
        findViewById(R.id.controls).setVisibility(View.GONE);
        findViewById(R.id.ll_seekbar_time).setVisibility(View.GONE);

        if (AppConfig.showWatermark) {
            findViewById(R.id.watrmrk).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the screen to plain playback. It hides the system UI, shows the subtitle view,
     * closes the settings panel and reapplies fullScreen, then shows the controls with a fresh 7 s
     * hide timer. onResume and a tap on the video box both call it.
     */
    public void restorePlayer() {
        recordingPlayer.hideSystemUi();
        if (recordingPlayer != null) {
            if (recordingPlayer.subtitleView != null) {
                recordingPlayer.subtitleView.setVisibility(View.VISIBLE);
            }
        }
        settingsLayout.setVisibility(View.GONE);
        recordingPlayer.setFullScreen(fullScreen);

        cancelHideControls();
        showControls();
        scheduleHideControls();
    }

    /**
     * Sets the saved seek position to 0 first, so the stored position is 0 after any back press. A
     * press while the controls are up only hides them; a press while they are hidden finishes the
     * activity.
     */
    @Override
    public void onBackPressed() {
        if (context != null) {
            seekTimePrefs = context.getSharedPreferences("currentSeekTime", Context.MODE_PRIVATE);
            seekTimeEditor = seekTimePrefs.edit();
            seekTimeEditor.putString("currentSeekTime", String.valueOf(0));
            seekTimeEditor.apply();
        }
        if (findViewById(R.id.app_video_top_box).getVisibility() == View.VISIBLE) {
            hideControls();
        } else {
            super.onBackPressed();
            // Uses the same fade pair for leaving as onCreate uses for entering.
            overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
        }
    }

    /**
     * One click handler serves all control buttons. Most cases act only while the control row is
     * visible. When it is hidden they break out of the switch to the code at the end, which only
     * shows the controls, so the first press on hidden controls reveals them without doing the
     * button's action. Cases that act restart the 7 s hide timer and return.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.exo_next:
                if (findViewById(R.id.controls).getVisibility() == View.VISIBLE) {
                    cancelHideControls();
                    showControls();
                    scheduleHideControls();
                    if (recordingPlayer != null) {
                        nextButton.requestFocus();
                        // Cancels any load still waiting from an earlier press, so quick repeated
                        // presses load only the last file chosen. Example: with five files, three
                        // presses within 1.5 s starting from index 0 load only index 3, 1.5 s
                        // after the third press.
                        nextHandler.removeCallbacksAndMessages(null);
                        playingNext = true;

                        // playNext only moves the player's index; the lines below read it back and
                        // do the actual load.
                        playNext();
                        int currentWindowIndex = recordingPlayer.getCurrentWindowIndex();
                        // Guards the list lookup. When recordingFiles is null or empty the index
                        // stays and nothing loads.
                        if (recordingFiles != null && currentWindowIndex <= recordingFiles.size() - 1) {
                            final String title = recordingFiles.get(currentWindowIndex).getName();
                            // currentFileIndex and currentVideoPath change at once, before the
                            // delayed load, so playFile in onResume reopens this file even if the
                            // activity pauses during the delay.
                            currentFileIndex = currentWindowIndex;
                            currentVideoPath = recordingFiles.get(currentWindowIndex).getAbsolutePath();
                            recordingPlayer.setTitle(title);
                            recordingPlayer.clearPendingMessages();
                            nextHandler.postDelayed(new Runnable() {
                                public void run() {
                                    // Clears the saved audio, video and subtitle track choices, as
                                    // onCreate does, before the new file is loaded.
                                    audioTrackEditor.clear();
                                    audioTrackEditor.apply();

                                    videoTrackEditor.clear();
                                    videoTrackEditor.apply();

                                    subtitleTrackEditor.clear();
                                    subtitleTrackEditor.apply();

                                    recordingPlayer.setVideoPath(currentVideoPath, fullScreen, title);
                                    // Unlike playFile and the decoder switch, which set
                                    // seekRestored true, the next/previous loads set it false.
                                    recordingPlayer.seekRestored = false;
                                    recordingPlayer.playbackCompleted = false;
                                    recordingPlayer.errorRetries = 0;
                                    recordingPlayer.reconnecting = false;
                                    recordingPlayer.start();
                                }
                            }, 1500);
                        }
                    }
                    return;
                }
                break;
            // Same debounced flow as exo_next, but moving back through playPrevious. This runnable
            // leaves playbackCompleted unchanged.
            case R.id.exo_prev:
                if (findViewById(R.id.controls).getVisibility() == View.VISIBLE) {
                    cancelHideControls();
                    showControls();
                    scheduleHideControls();
                    if (recordingPlayer != null) {
                        prevButton.requestFocus();
                        nextHandler.removeCallbacksAndMessages(null);
                        playPrevious();
                        playingNext = true;
                        int currentWindowIndex = recordingPlayer.getCurrentWindowIndex();
                        if (recordingFiles != null && currentWindowIndex <= recordingFiles.size() - 1) {
                            final String title = recordingFiles.get(currentWindowIndex).getName();
                            currentFileIndex = currentWindowIndex;
                            currentVideoPath = recordingFiles.get(currentWindowIndex).getAbsolutePath();
                            recordingPlayer.setTitle(title);
                            recordingPlayer.clearPendingMessages();
                            nextHandler.postDelayed(new Runnable() {
                                public void run() {
                                    audioTrackEditor.clear();
                                    audioTrackEditor.apply();

                                    videoTrackEditor.clear();
                                    videoTrackEditor.apply();

                                    subtitleTrackEditor.clear();
                                    subtitleTrackEditor.apply();

                                    recordingPlayer.setVideoPath(currentVideoPath, fullScreen, title);
                                    recordingPlayer.errorRetries = 0;
                                    recordingPlayer.reconnecting = false;
                                    recordingPlayer.seekRestored = false;
                                    recordingPlayer.start();
                                }
                            }, 1500);
                        }
                    }
                    return;
                }
                break;
            case R.id.exo_play:
                if (findViewById(R.id.controls).getVisibility() == View.VISIBLE) {
                    cancelHideControls();
                    showControls();
                    scheduleHideControls();
                    // After starting, showPauseButton swaps the pair and focus moves to the
                    // now-visible pause button, so the next D-pad center press pauses.
                    if (playButton != null) {
                        recordingPlayer.start();
                        showPauseButton();
                        pauseButton.requestFocus();
                    }
                    return;
                }
                break;
            case R.id.exo_pause:
                if (findViewById(R.id.controls).getVisibility() == View.VISIBLE) {
                    cancelHideControls();
                    showControls();
                    scheduleHideControls();
                    if (pauseButton != null) {
                        // Mirror of play: pause, show the play button and focus it.
                        recordingPlayer.pause();
                        showPlayButton();
                        playButton.requestFocus();
                    }
                    return;
                }
                break;
            // Switching decoder reopens the current source. The position is saved first, the
            // decoder choice is written to the "pref.using_media_codec" preference, and then
            // openVideo and start reload the same file. Pressing the software button stores the
            // hardware decoder string and reveals the hardware button, so the button left visible
            // names the decoder now stored.
            case R.id.exo_decoder_sw:
                if (findViewById(R.id.controls).getVisibility() == View.VISIBLE) {

                    hardwareDecoderButton.setVisibility(View.VISIBLE);
                    softwareDecoderButton.setVisibility(View.GONE);
                    if (recordingPlayer != null) {
                        hardwareDecoderButton.requestFocus();
                        saveSeekPosition();
                        mediaCodecPrefs = getSharedPreferences("pref.using_media_codec", Context.MODE_PRIVATE);
                        mediaCodecEditor = mediaCodecPrefs.edit();
                        if (mediaCodecEditor != null) {
                            mediaCodecEditor.putString("pref.using_media_codec", getResources().getString(R.string.hardware_decoder));
                            mediaCodecEditor.apply();
                            // Has the player seek back to the saved position once it
                            // reloads the source.
                            recordingPlayer.seekRestored = true;
                            recordingPlayer.openVideo();
                            recordingPlayer.start();
                        } else {
                            recordingPlayer.seekRestored = true;
                            recordingPlayer.openVideo();
                            recordingPlayer.start();
                        }
                    }
                    return;
                }
                break;
            // Mirror of the software case: stores the software decoder string and reveals the
            // software button.
            case R.id.exo_decoder_hw:
                if (findViewById(R.id.controls).getVisibility() == View.VISIBLE) {
                    softwareDecoderButton.setVisibility(View.VISIBLE);
                    hardwareDecoderButton.setVisibility(View.GONE);
                    if (recordingPlayer != null) {
                        softwareDecoderButton.requestFocus();
                        saveSeekPosition();
                        mediaCodecPrefs = getSharedPreferences("pref.using_media_codec", Context.MODE_PRIVATE);
                        mediaCodecEditor = mediaCodecPrefs.edit();
                        if (mediaCodecEditor != null) {
                            mediaCodecEditor.putString("pref.using_media_codec", getResources().getString(R.string.software_decoder));
                            mediaCodecEditor.apply();
                            recordingPlayer.seekRestored = true;
                            recordingPlayer.openVideo();
                            recordingPlayer.start();
                        } else {
                            recordingPlayer.seekRestored = true;
                            recordingPlayer.openVideo();
                            recordingPlayer.start();
                        }
                    }
                    return;
                }
                break;
            // Acts whether or not the controls are visible. It toggles the toolbar between GONE
            // and VISIBLE and focuses it, without restarting the hide timer.
            case R.id.btn_list:
                if (appBar != null) {
                    toggleView(appBar);
                    appBar.requestFocusFromTouch();
                }
                return;
            // Cycles the player's aspect ratio and restarts the hide timer.
            case R.id.btn_aspect_ratio:
                if (findViewById(R.id.controls).getVisibility() == View.VISIBLE) {
                    cancelHideControls();
                    showControls();
                    scheduleHideControls();
                    if (recordingPlayer != null) {
                        recordingPlayer.toggleAspectRatio();
                    }
                    return;
                }
                break;
            // Shows media info without restarting the hide timer, so the controls still hide on
            // the existing schedule.
            case R.id.exo_info:
                if (findViewById(R.id.controls).getVisibility() == View.VISIBLE) {
                    if (recordingPlayer != null) {
                        recordingPlayer.showMediaInfo();
                    }
                    return;
                }
                break;
            // Opens the track-picker popup with the activity as its Context.
            case R.id.exo_subtitle:
                if (findViewById(R.id.controls).getVisibility() == View.VISIBLE) {
                    cancelHideControls();
                    showControls();
                    scheduleHideControls();
                    showSubtitlePopup(context);
                    return;
                }
                break;
            // The audio button is consumed with no action, whether or not the controls are
            // visible.
            case R.id.vlc_exo_audio:
                return;
            // Fast-forward acts whether or not the player is playing. Each press adds 10000 ms to
            // seekOffsetMs, shows the total in whole seconds, and restarts the 1 s wait before
            // seeking.
            case R.id.exo_ffwd:
                if (findViewById(R.id.controls).getVisibility() == View.VISIBLE) {
                    cancelHideControls();
                    showControls();
                    scheduleHideControls();
                    if (recordingPlayer != null) {

                        seekStepHandler.removeCallbacksAndMessages(null);

                        seekOffsetMs += 10000;

                        if (seekOffsetMs > 0) {
                            // Integer division drops any remainder. An offset of 20000 ms shows
                            // "+20s", and -10000 ms shows "-10s" through the else branch.
                            seekOverlayText.setText("+" + seekOffsetMs / 1000 + "s");
                        } else {
                            seekOverlayText.setText(seekOffsetMs / 1000 + "s");
                        }

                        seekOverlayLayout.setVisibility(View.VISIBLE);

                        // The seek waits 1 s after the last press and clears the offset it
                        // applied. The overlay is hidden 3 s after the seek runs.
                        seekStepHandler.postDelayed(new Runnable() {
                            public void run() {
                                // The target is the position at the moment the seek runs plus the
                                // whole offset, so playback that continues during the 1 s wait is
                                // counted. Example: at 60000 ms after two presses, the seek goes
                                // to 80000 ms.
                                recordingPlayer.seekTo(recordingPlayer.getCurrentPosition() + seekOffsetMs);
                                seekOffsetMs = 0;
                                // Any earlier overlay-hide is cancelled, so the overlay stays up
                                // for a full 3 s after this seek.
                                seekOverlayHandler.removeCallbacksAndMessages(null);
                                seekOverlayHandler.postDelayed(new Runnable() {
                                    public void run() {
                                        seekOffsetMs = 0;
                                        seekOverlayLayout.setVisibility(View.GONE);
                                    }
                                }, 3000);
                            }
                        }, 1000);
                    }
                    return;
                }
                break;
            // Rewind acts only while the player is playing; when paused, a press restarts the hide
            // timer but leaves the offset alone. Each press subtracts 10000 ms.
            case R.id.exo_rew:
                if (findViewById(R.id.controls).getVisibility() == View.VISIBLE) {
                    cancelHideControls();
                    showControls();
                    scheduleHideControls();
                    if (recordingPlayer != null) {
                        if (recordingPlayer.isPlaying()) {
                            seekStepHandler.removeCallbacksAndMessages(null);

                            seekOffsetMs -= 10000;
                            if (seekOffsetMs > 0) {
                                seekOverlayText.setText("+" + seekOffsetMs / 1000 + "s");
                            } else {
                                seekOverlayText.setText(seekOffsetMs / 1000 + "s");
                            }

                            seekOverlayLayout.setVisibility(View.VISIBLE);

                            seekStepHandler.postDelayed(new Runnable() {
                                public void run() {
                                    // Clamps at zero. Because + binds tighter than > and ?: binds
                                    // loosest, the sum is compared with 0 before a branch is
                                    // chosen. Example: at 15000 ms with offset -20000 the sum is
                                    // -5000, so the seek goes to 0; at 50000 ms it goes to 30000.
                                    recordingPlayer.seekTo(
                                            recordingPlayer.getCurrentPosition()
                                                    + seekOffsetMs > 0 ? recordingPlayer.getCurrentPosition() + seekOffsetMs : 0);
                                    seekOffsetMs = 0;
                                    seekOverlayHandler.removeCallbacksAndMessages(null);
                                    seekOverlayHandler.postDelayed(new Runnable() {
                                        public void run() {
                                            seekOffsetMs = 0;
                                            seekOverlayLayout.setVisibility(View.GONE);
                                        }
                                    }, 3000);
                                }
                            }, 1000);
                        }
                    }
                    return;
                }
                break;
            // Tapping the video area always restores the player view and shows the controls,
            // whatever their state.
            case R.id.app_video_box:
                restorePlayer();
                return;
            // Ids with no case, including the category arrow buttons that onCreate registers,
            // return without showing the controls.
            default:
                return;
        }
        // Controls were hidden: show them again
        cancelHideControls();
        showControls();
        scheduleHideControls();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Absolute path of the file that playFile loads. It is set from the VIDEO_PATH extra and
     * replaced by next/previous.
     */
    public String currentVideoPath;

    /**
     * Sets up the activity in a fixed order: window feature, layout, preferences, intent extras,
     * handlers, views and listeners, native libraries, clock thread, and lastly the playlist and a
     * zeroed seek position. All views used by playFile and restorePlayer must be bound here,
     * because onResume calls both right after onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to come before setContentView, which would otherwise make it
        // throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nst_vlc_player_recordings);
        overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
        context = this;
        loginPrefs = getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
        loginPrefsAlt = context.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
        mediaCodecPrefs = context.getSharedPreferences("pref.using_media_codec", Context.MODE_PRIVATE);
        allowedFormatPrefs = context.getSharedPreferences("allowedFormat", Context.MODE_PRIVATE);
        currentlyPlayingPrefs = getSharedPreferences("currentlyPlayingVideo", Context.MODE_PRIVATE);
        currentlyPlayingEditor = currentlyPlayingPrefs.edit();
        playingPositionPrefs = getSharedPreferences("currentlyPlayingVideoPosition", Context.MODE_PRIVATE);
        playingPositionEditor = playingPositionPrefs.edit();

        subtitleTrackPrefs = context.getSharedPreferences("currentSubtitleTrack", Context.MODE_PRIVATE);
        audioTrackPrefs = context.getSharedPreferences("currentAudioTrack", Context.MODE_PRIVATE);
        videoTrackPrefs = context.getSharedPreferences("currentVideoTrack", Context.MODE_PRIVATE);

        audioTrackEditor = audioTrackPrefs.edit();
        videoTrackEditor = videoTrackPrefs.edit();
        subtitleTrackEditor = subtitleTrackPrefs.edit();

        // Each new creation starts with the audio, video and subtitle track preferences empty.
        audioTrackEditor.clear();
        audioTrackEditor.apply();

        videoTrackEditor.clear();
        videoTrackEditor.apply();

        subtitleTrackEditor.clear();
        subtitleTrackEditor.apply();

        String userName = loginPrefs.getString("username", "");
        String password = loginPrefs.getString("password", "");
        allowedFormat = allowedFormatPrefs.getString("allowedFormat", "");
        String serverUrl = loginPrefs.getString("serverUrl", "");
        String serverPort = loginPrefs.getString("serverPort", "");
        // VIDEO_NUM becomes currentFileIndex (0 when missing) and VIDEO_PATH becomes
        // currentVideoPath (null when missing). Both should point at the same entry of the list
        // that loadRecordingFiles builds.
        openedStreamId = getIntent().getIntExtra("OPENED_STREAM_ID", 0);
        currentFileIndex = getIntent().getIntExtra("VIDEO_NUM", 0);
        int openedCatId = getIntent().getIntExtra("OPENED_CAT_ID", 0);
        currentVideoPath = getIntent().getStringExtra("VIDEO_PATH");
        String streamType = getIntent().getStringExtra("STREAM_TYPE");
        String streamName = getIntent().getStringExtra("VIDEO_TITLE");

        channelRepository = new ChannelLoader(this);
        databaseHelper = new DatabaseHelper(context);
        // All handlers are created here on the main thread, so their delayed runnables run on the
        // UI thread and may change views.
        nextHandler = new Handler();
        controlsHandler = new Handler();
        loaderHandler = new Handler();
        epgHandler = new Handler();
        seekHandler = new Handler();
        seekStepHandler = new Handler();
        seekOverlayHandler = new Handler();
        recordingPlayer = (NSTIJKPlayerRecording) findViewById(R.id.video_view);
        seekBar = (SeekBar) findViewById(R.id.vlcSeekbar);
        displayText = (TextView) findViewById(R.id.txtDisplay);
        seekOverlayLayout = (LinearLayout) findViewById(R.id.ll_seek_overlay);
        seekOverlayText = (TextView) findViewById(R.id.tv_seek_overlay);
        mediaController = new PlayerMediaController(this, false);
        recordingPlayer.setMediaController(mediaController);
        // bindViews hands the player this activity, the player itself, the seek bar and the time
        // display.
        recordingPlayer.bindViews(this, recordingPlayer, seekBar, displayText);
        loadingProgress = (ProgressBar) findViewById(R.id.progressBar);
        seekbarTimeLayout = (LinearLayout) findViewById(R.id.ll_seekbar_time);
        channelLogo = (ImageView) findViewById(R.id.iv_channel_logo);
        currentProgramText = (TextView) findViewById(R.id.tv_current_program);
        currentTimeText = (TextView) findViewById(R.id.tv_current_time);
        nextProgramText = (TextView) findViewById(R.id.tv_next_program);
        nextProgramTimeText = (TextView) findViewById(R.id.tv_next_program_time);
        categoryBackButton = (AppCompatImageView) findViewById(R.id.btn_category_back);
        categoryFwdButton = (AppCompatImageView) findViewById(R.id.btn_category_fwd);
        categoriesView = (TextView) findViewById(R.id.tv_categories_view);
        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        pbLoader = (ProgressBar) findViewById(R.id.pb_loader);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        noStreamText = (TextView) findViewById(R.id.tv_noStream);
        noRecordText = (TextView) findViewById(R.id.tv_no_record_found);
        appBar = (AppBarLayout) findViewById(R.id.appbar_toolbar);
        settingsLayout = (RelativeLayout) findViewById(R.id.rl_settings);
        skyLayout = (RelativeLayout) findViewById(R.id.rl_nst_player_sky_layout);
        layoutToHide1 = (LinearLayout) findViewById(R.id.ll_layout_to_hide_1);
        layoutToHide4 = (LinearLayout) findViewById(R.id.ll_layout_to_hide_4);
        layoutToHide5 = (RelativeLayout) findViewById(R.id.rl_layout_to_hide_5);
        layoutToHide6 = (RelativeLayout) findViewById(R.id.rl_layout_to_hide_6);
        footerInfoLayout = (RelativeLayout) findViewById(R.id.rl_footer_info);
        videoBoxLayout = (RelativeLayout) findViewById(R.id.rl_video_box);
        epg1Box = (LinearLayout) findViewById(R.id.ll_epg1_box);
        epg2Box = (LinearLayout) findViewById(R.id.ll_epg2_box);
        epg3Box = (LinearLayout) findViewById(R.id.ll_epg3_box);
        epg4Box = (LinearLayout) findViewById(R.id.ll_epg4_box);
        noGuideLayout = (LinearLayout) findViewById(R.id.ll_no_guide);
        epgLoader = (LinearLayout) findViewById(R.id.ll_epg_loader);
        epg1Date = (TextView) findViewById(R.id.tv_epg1_date);
        epg2Date = (TextView) findViewById(R.id.tv_epg2_date);
        epg3Date = (TextView) findViewById(R.id.tv_epg3_date);
        epg4Date = (TextView) findViewById(R.id.tv_epg4_date);
        epg1Program = (TextView) findViewById(R.id.tv_epg1_program);
        epg2Program = (TextView) findViewById(R.id.tv_epg2_program);
        epg3Program = (TextView) findViewById(R.id.tv_epg3_program);
        epg4Program = (TextView) findViewById(R.id.tv_epg4_program);
        dateText = (TextView) findViewById(R.id.date);
        timeText = (TextView) findViewById(R.id.time);
        videoWidthText = (TextView) findViewById(R.id.tv_video_width);
        videoHeightText = (TextView) findViewById(R.id.tv_video_height);
        videoMarginRightText = (TextView) findViewById(R.id.tv_video_margin_right);
        playerOverlayInfo = (TextView) findViewById(R.id.player_overlay_info);
        channelJumpingLayout = (LinearLayout) findViewById(R.id.ll_channel_jumping);
        channelJumpingText = (TextView) findViewById(R.id.app_channel_jumping_text);
        seekBar = (SeekBar) findViewById(R.id.vlcSeekbar);
        videoStatusLayout = (LinearLayout) findViewById(R.id.app_video_status);
        videoStatusText = (TextView) findViewById(R.id.app_video_status_text);
        subtitleSurface = (SurfaceView) findViewById(R.id.subtitles_surface);
        displayText = (TextView) findViewById(R.id.txtDisplay);
        recordingLoader = (ProgressBar) findViewById(R.id.pb_listview_loader);

        // Loads the IJK native libraries once per process before any playback. native_profileBegin
        // here pairs with native_profileEnd in onStop.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");

        toolbar.inflateMenu(R.menu.menu_search);

        appBar.requestFocusFromTouch();

        setSupportActionBar(toolbar);

        // A new clock thread starts on every creation; the interrupt in onDestroy ends its loop.
        clockThread = new Thread(new ClockUpdateTask());
        clockThread.start();

        timeFormatPrefs = context.getSharedPreferences("timeFormat", Context.MODE_PRIVATE);
        String timeFormatStrings = timeFormatPrefs.getString("timeFormat", "");
        timeFormat = new SimpleDateFormat(timeFormatStrings, Locale.US);

        findViewById(R.id.exo_next).setOnClickListener(this);
        findViewById(R.id.exo_prev).setOnClickListener(this);
        categoriesLayout = (RelativeLayout) findViewById(R.id.rl_categories_view);
        categoryBackButton.setOnClickListener(this);
        categoryFwdButton.setOnClickListener(this);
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
        softwareDecoderButton = findViewById(R.id.exo_decoder_sw);
        if (softwareDecoderButton != null) {
            softwareDecoderButton.setOnClickListener(this);
        }
        hardwareDecoderButton = findViewById(R.id.exo_decoder_hw);
        if (hardwareDecoderButton != null) {
            hardwareDecoderButton.setOnClickListener(this);
        }
        infoButton = findViewById(R.id.exo_info);
        if (infoButton != null) {
            infoButton.setOnClickListener(this);
        }

        audioButton = findViewById(R.id.vlc_exo_audio);
        if (audioButton != null) {
            audioButton.setOnClickListener(this);
        }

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
        ffwdButton = findViewById(R.id.exo_ffwd);
        if (ffwdButton != null) {
            ffwdButton.setOnClickListener(this);
        }
        rewButton = findViewById(R.id.exo_rew);
        if (rewButton != null) {
            rewButton.setOnClickListener(this);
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

        middleLayout = (RelativeLayout) findViewById(R.id.middle);

        channelsAll = new ArrayList<StreamItem>();
        channelsFiltered = new ArrayList<StreamItem>();
        channelsCategory = new ArrayList<StreamItem>();
        epgPending = new ArrayList<EpgEntry>();
        epgPast = new ArrayList<EpgEntry>();
        epgSearch = new ArrayList<EpgEntry>();
        epgFiltered = new ArrayList<EpgEntry>();
        epgCache = new ArrayList<EpgEntry>();


        // Runs after the view setup; the list it builds is read by onResume, which runs after
        // onCreate returns.
        loadRecordingFiles();

        // Starts the session with a saved seek position of 0.
        seekTimePrefs = context.getSharedPreferences("currentSeekTime", Context.MODE_PRIVATE);
        seekTimeEditor = seekTimePrefs.edit();
        seekTimeEditor.putString("currentSeekTime", String.valueOf(0));
        seekTimeEditor.apply();


    }

    /**
     * Performs periodic UI updates such as date/time and runs every half of a second
     */
    class ClockUpdateTask implements Runnable {
        /**
         * Loops until the thread is interrupted. An interrupt during sleep clears the flag and
         * throws, so the catch sets the flag again and the while test can see it and stop. Any
         * other exception is ignored and the loop goes on.
         */
        @Override
        public void run() {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    updateClock();
                    // update every half of second
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } catch (Exception e) {
                    // noop
                }
            }
        }
    }

    /**
     * Inflates the search menu into the toolbar, keeps the menu, and preselects the "empty" item
     * from the submenu of the second entry. The menu must therefore have at least two entries, and
     * the second must have a submenu. It then centers every ActionMenuView child of the toolbar
     * vertically, and returning true shows the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        toolbar.inflateMenu(R.menu.menu_search);
        optionsMenu = menu;
        MenuItem item = menu.getItem(1);
        SubMenu subMenu = item.getSubMenu();
        selectedMenuItem = subMenu.findItem(R.id.empty);
        TypedValue tv = new TypedValue();
        int actionBarHeight = 85;
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ActionMenuView)
                ((Toolbar.LayoutParams) toolbar.getChildAt(i).getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
        }
        return true;

    }

    /**
     * Stops the clock thread, drops any pending next/previous load so it does not run after the
     * activity is gone, and releases the player.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        clockThread.interrupt();
        nextHandler.removeCallbacksAndMessages(null);
        if (recordingPlayer != null) {
            recordingPlayer.release();
        }
    }

    /**
     * Channel up and down act on key down and are consumed. They show the controls first because
     * the exo_next and exo_prev clicks only switch files while the control row is visible. Other
     * keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {

            case KeyEvent.KEYCODE_CHANNEL_UP: {
                cancelHideControls();
                showControls();
                scheduleHideControls();

                findViewById(R.id.exo_next).performClick();
                return true;

            }
            case KeyEvent.KEYCODE_CHANNEL_DOWN: {
                cancelHideControls();
                showControls();
                scheduleHideControls();
                findViewById(R.id.exo_prev).performClick();

                return true;

            }


            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // True when the event's repeat count is 0. The play and pause cases test it before
        // changing state.
        boolean isFirstEvent = event.getRepeatCount() == 0;
        boolean handled = false;
        switch (keyCode) {
            // Up and down step through the recordings like the channel keys. The controls are
            // shown first so the click switches files instead of only revealing the controls.
            case KeyEvent.KEYCODE_DPAD_UP:
                cancelHideControls();
                showControls();
                scheduleHideControls();
                findViewById(R.id.exo_next).performClick();
                handled = true;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                cancelHideControls();
                showControls();
                scheduleHideControls();
                findViewById(R.id.exo_prev).performClick();

                handled = true;
                break;
            // Left and right only restart the hide timer; they do not show the controls if they
            // are hidden.
            case KeyEvent.KEYCODE_DPAD_LEFT:
                cancelHideControls();
                scheduleHideControls();
                handled = true;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                cancelHideControls();
                scheduleHideControls();
                handled = true;
                break;
            // Center and Enter toggle the overlay. With the controls up they hide them. Otherwise
            // they show them and focus pause while playing or play while paused, so the next press
            // toggles playback.
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                if (findViewById(R.id.app_video_top_box).getVisibility() == View.VISIBLE) {
                    hideControls();
                    handled = true;
                } else {
                    cancelHideControls();
                    showControls();
                    scheduleHideControls();

                    // Determine which button to focus based on current state
                    View targetButton = recordingPlayer.isPlaying() ? pauseButton : playButton;

                    targetButton.requestFocus();

                    handled = true;
                }
                break;

            case KeyEvent.KEYCODE_SPACE:
            case KeyEvent.KEYCODE_HEADSETHOOK:
            // A first, non-repeated press while not playing starts playback. Every other case,
            // including a repeated event, pauses. Focus then goes to the button the swap leaves
            // visible.
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: {
                // Toggle play/pause state
                View targetButton;
                if (isFirstEvent && !recordingPlayer.isPlaying()) {
                    cancelHideControls();
                    showControls();
                    scheduleHideControls();
                    targetButton = pauseButton;
                    recordingPlayer.start();
                    showPauseButton();
                } else {
                    cancelHideControls();
                    showControls();
                    scheduleHideControls();
                    targetButton = playButton;
                    recordingPlayer.pause();
                    showPlayButton();
                }

                targetButton.requestFocus();

                handled = true;
                break;
            }

            // Play and pause keys act only when the state would change, so play while already
            // playing is consumed with no effect.
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                if (isFirstEvent && !recordingPlayer.isPlaying()) {
                    cancelHideControls();
                    showControls();
                    scheduleHideControls();
                    recordingPlayer.start();
                    showPauseButton();
                    pauseButton.requestFocus();
                }
                handled = true;
                break;
            case KeyEvent.KEYCODE_MEDIA_STOP:
            case KeyEvent.KEYCODE_MEDIA_PAUSE: {

                if (isFirstEvent && recordingPlayer.isPlaying()) {
                    cancelHideControls();
                    showControls();
                    scheduleHideControls();
                    recordingPlayer.pause();
                    showPlayButton();
                    playButton.requestFocus();
                }
                handled = true;
                break;
            }

            // Fast-forward and rewind keys go through the on-screen buttons, so they share the 10
            // s steps and the 1 s debounce. Showing the controls first is what lets the click act.
            case KeyEvent.KEYCODE_MEDIA_STEP_FORWARD:
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD: {
                cancelHideControls();
                showControls();
                scheduleHideControls();

                findViewById(R.id.exo_ffwd).performClick();
                handled = true;
                break;
            }
            case KeyEvent.KEYCODE_MEDIA_STEP_BACKWARD:
            case KeyEvent.KEYCODE_MEDIA_REWIND: {
                cancelHideControls();
                showControls();
                scheduleHideControls();

                findViewById(R.id.exo_rew).performClick();
                handled = true;
                break;
            }
            default:
                // Keys not listed get the default handling and its result.
                handled = super.onKeyUp(keyCode, event);
                break;
        }
        return handled;
    }

    /**
     * Returning false leaves the tapped item unselected in the navigation view, and no navigation
     * item triggers any action here.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        return false;
    }

    /**
     * Every selection first collapses the search view and records the item. The id checks are
     * separate ifs, not else-ifs; only search returns early, and every other item also reaches the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        collapseSearch();
        selectedMenuItem = item;
        int id = item.getItemId();
        // Home starts the dashboard and finishes this activity, so back does not return to
        // playback.
        if (id == R.id.nav_home) {
            startActivity(new Intent(this, NewDashboardActivity.class));
            finish();

        }
        if (id == R.id.nav_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        }
        if (id == R.id.action_logout1) {

            if (context != null) {
                // Logout runs only after the user confirms in this dialog, which uses the
                // AlertDialogCustom style.
                new AlertDialog.Builder(context, R.style.AlertDialogCustom)
                        .setTitle(getResources().getString(R.string.logout_title))
                        .setMessage(getResources().getString(R.string.logout_message))
                        .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                AppUtils.logoutUser(context);
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // user doesn't want to logout
                                dialog.dismiss();
                            }
                        }).show();
            }
        }
        if (id == R.id.action_search) {
            // The SearchView is the item's action view, and its listener is attached again each
            // time the item is selected.
            searchView = (SearchView) MenuItemCompat.getActionView(item);
            searchView.setQueryHint(getResources().getString(R.string.search_channel));
            searchView.setIconifiedByDefault(false);

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String newText) {
                    // suppressSearch swallows exactly one change, the one set up by
                    // collapseSearch, and is reset at once so later typing filters normally.
                    if (suppressSearch) {
                        suppressSearch = false;
                        return false;
                    }
                    noRecordText.setVisibility(View.GONE);
                    // Filtering runs only when a category adapter exists and the no-stream label
                    // is not showing.
                    if (categoryAdapter != null) {
                        if (noStreamText != null && !(noStreamText.getVisibility() == View.VISIBLE)) {
                            categoryAdapter.getFilter().filter(newText);
                        }
                    }
                    return false;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }
            });
            return true;
        }

        // Refreshing channels and VOD runs only after confirmation, as does the TV-guide refresh
        // below; No cancels the dialog.
        if (id == R.id.menu_load_channels_vod1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(context.getResources().getString(R.string.confirm_to_refresh));
            builder.setMessage(context.getResources().getString(R.string.do_you_want_toproceed));
            builder.setIcon(R.drawable.questionmark);
            builder.setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    AppUtils.loadChannelsAndVod(context);
                }
            });
            builder.setNegativeButton(context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        }
        if (id == R.id.menu_load_tv_guide1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(context.getResources().getString(R.string.confirm_to_refresh));
            builder.setMessage(context.getResources().getString(R.string.do_you_want_toproceed));
            builder.setIcon(R.drawable.questionmark);
            builder.setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    AppUtils.loadTvGuide(context);

                }
            });
            builder.setNegativeButton(context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // collapseSearch runs on every resume, so an open search is closed and the query change it
        // causes is ignored.
        super.onResume();
        AppUtils.appResume(context);
        collapseSearch();
        if (recordingPlayer != null) {
            recordingPlayer.hideSystemUi();
            // Resumes the file at currentFileIndex, or shows the "no channel" state when there are
            // no recordings. restorePlayer then re-shows the controls in both cases.
            if (recordingFiles != null && recordingFiles.size() != 0) {
                playFile(recordingFiles, currentFileIndex);
            } else {
                showNoChannel();
            }
            restorePlayer();

        }


    }

    /**
     * Switches only between GONE and VISIBLE; an INVISIBLE view is left as it is. Example: the
     * toolbar at GONE becomes VISIBLE on the first list press and GONE on the second.
     */
    public void toggleView(View v) {
        if (v.getVisibility() == View.GONE) {
            v.setVisibility(View.VISIBLE);
        } else if (v.getVisibility() == View.VISIBLE) {
            v.setVisibility(View.GONE);
        }
    }


    /**
     * Saves the current position to "currentSeekTime", as saveSeekPosition does. Then it either
     * releases and resets the player and detaches its holder, or, when background play is enabled,
     * attaches the holder and keeps the player. native_profileEnd closes the profiling begun in
     * onCreate.
     */
    @Override
    protected void onStop() {
        if (recordingPlayer != null) {
            long currentPos = recordingPlayer.getCurrentPosition();
            // save the current position
            seekTimePrefs = getSharedPreferences("currentSeekTime", Context.MODE_PRIVATE);
            seekTimeEditor = seekTimePrefs.edit();
            seekTimeEditor.putString("currentSeekTime", String.valueOf(currentPos));
            seekTimeEditor.apply();
            if (!recordingPlayer.isBackgroundPlayEnabled()) {
                // Release the player resources
                recordingPlayer.release();
                recordingPlayer.resetPlayer(true);
                recordingPlayer.detachPlayerHolder();
            } else {
                recordingPlayer.attachPlayerHolder();
            }
            IjkMediaPlayer.native_profileEnd();
        }

        super.onStop();
    }

    /**
     * No work is done when the surface is created, changed or destroyed.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }
}
