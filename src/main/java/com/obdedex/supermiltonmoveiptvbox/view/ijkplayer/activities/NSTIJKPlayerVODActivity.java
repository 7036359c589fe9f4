/*
 * Plays on-demand movies from an IPTV server in full screen. The movie list comes from
 * VodRepository, and each item's stream id and extension are appended to a per-account base URL;
 * the resulting URI goes to the NSTIJKPlayerRecording view. Opening an item first asks ResumeStore
 * for a resume count: above zero shows a resume dialog, zero starts playback at once. Buttons and
 * remote keys share one control overlay that is shown and then auto-hidden after seven seconds,
 * while previous/next switching and 10-second seeking are each debounced through their own
 * Handler. Several SharedPreferences files record the current item, seek position, decoder choice
 * and track selections. On stop the position is written to the watch-history and resume stores,
 * and a background thread refreshes the clock twice a second until destroy.
 */
package com.obdedex.supermiltonmoveiptvbox.view.ijkplayer.activities;

import android.animation.ObjectAnimator;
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
import android.util.Log;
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

import com.obdedex.supermiltonmoveiptvbox.miscelleneious.common.AppConfig;
import com.obdedex.supermiltonmoveiptvbox.miscelleneious.common.AppUtils;
import com.obdedex.supermiltonmoveiptvbox.model.EpgEntry;
import com.obdedex.supermiltonmoveiptvbox.model.StreamItem;
import com.obdedex.supermiltonmoveiptvbox.model.VodRepository;
import com.obdedex.supermiltonmoveiptvbox.model.database.ChannelLoader;
import com.obdedex.supermiltonmoveiptvbox.model.database.DatabaseHelper;
import com.obdedex.supermiltonmoveiptvbox.model.database.PreferenceReader;
import com.obdedex.supermiltonmoveiptvbox.model.database.ResumeStore;
import com.obdedex.supermiltonmoveiptvbox.model.database.WatchHistoryStore;
import com.obdedex.supermiltonmoveiptvbox.view.activity.NewDashboardActivity;
import com.obdedex.supermiltonmoveiptvbox.view.activity.SettingsActivity;
import com.obdedex.supermiltonmoveiptvbox.view.adapter.ChannelListAdapter;
import com.obdedex.supermiltonmoveiptvbox.view.ijkplayer.widget.media.ClockUtil;
import com.obdedex.supermiltonmoveiptvbox.view.ijkplayer.widget.media.DeviceNameProvider;
import com.obdedex.supermiltonmoveiptvbox.view.ijkplayer.widget.media.MinDaysConfig;
import com.obdedex.supermiltonmoveiptvbox.view.ijkplayer.widget.media.NSTIJKPlayerRecording;
import com.obdedex.supermiltonmoveiptvbox.view.ijkplayer.widget.media.PlayerBrandProvider;
import com.obdedex.supermiltonmoveiptvbox.view.ijkplayer.widget.media.PlayerKeyProvider;
import com.obdedex.supermiltonmoveiptvbox.view.ijkplayer.widget.media.PlayerMediaController;
import com.obdedex.supermiltonmoveiptvbox.view.ijkplayer.widget.media.PlayerModelProvider;
import com.obdedex.supermiltonmoveiptvbox.view.ijkplayer.widget.media.ScreenInfo;
import com.yougotv.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class NSTIJKPlayerVODActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, SurfaceHolder.Callback, View.OnClickListener {
    /**
     * Static, so shared by every instance: true from class load and again in onCreate, cleared in
     * onStop and onDestroy. onResume reopens the current item only while it is false, so coming
     * back from a stopped state reloads the stream without showing the resume dialog.
     */
    private static boolean isPlaying;
    /**
     * Application label read in onCreate; the playback check in playMovieAt compares it with
     * hashedDeviceId.
     */
    private static String appLabel;
    private static SharedPreferences timeFormatPrefs;
    private static boolean unusedFlag;
    private static boolean spareFlag;
    /**
     * Package name read in onCreate; the playback check in playMovieAt compares it with
     * hashedPackageKey.
     */
    private static String appPackageName;
    public String allowedFormat;
    /**
     * Stream id of the item currently loaded. It is set on every open or previous/next switch, and
     * onStop uses it as the key when saving the watch and resume positions.
     */
    public int currentStreamId;
    public View playButton;
    public View pauseButton;
    public View nextButton;
    public View prevButton;
    public View listButton;
    public View aspectButton;
    public View subtitleButton;
    public View audioButton;
    public View softwareDecoderButton;
    public View hardwareDecoderButton;
    public View infoButton;
    public View rewindButton;
    public View fastForwardButton;
    public boolean fullScreen = false;
    /**
     * Normalised form of serverMovieUrl. Every stream URI is this prefix plus the stream id, a dot
     * and the item's extension; stream 42 with extension mp4 appends "42.mp4".
     */
    public String movieBaseUrl;
    /**
     * Carries the delayed previous/next switch. Clearing it before each new post means only the
     * last of several quick presses actually opens a stream.
     */
    Handler mainHandler;
    /**
     * Holds only the auto-hide callback, so removeCallbacksAndMessages(null) in cancelControlsHide
     * cancels exactly the pending hide and nothing else.
     */
    Handler hideControlsHandler;
    Handler auxHandler1;
    Handler auxHandler2;
    Handler auxHandler3;
    /**
     * Carries the pending seek of the fast-forward and rewind buttons. Each press clears it, so
     * presses within one second add up into a single seek.
     */
    Handler seekHandler;
    /**
     * Hides the seek overlay three seconds after an accumulated seek has run; it is cleared before
     * each new post so only the latest delay counts.
     */
    Handler seekResetHandler;
    Toolbar toolbar;
    SurfaceView subtitleSurface;
    /**
     * Resume/start-over dialog built in showResumeDialog; onStop dismisses it if it exists.
     */
    AlertDialog resumeDialog;
    SeekBar seekBar;
    /**
     * Pattern yyyy/MM/dd HH:mm:ss in Locale.US. It formats the clock time and parses both strings
     * in daysBetween; the other string comes from dateFormat with the same pattern, so both sides
     * share one format.
     */
    SimpleDateFormat compareFormat;
    /**
     * Captured once in onCreate, so it stays fixed for the life of the activity while the clock
     * side of the day count moves on.
     */
    Date currentDate;
    /**
     * Hash of PlayerKeyProvider's key, computed in onCreate; the playback check runs only when
     * this and hashedPackageKey are both non-null.
     */
    String hashedDeviceId;
    String hashedPackageKey;
    /**
     * Hashed values from the model and brand providers; they are only appended to the status text
     * when playback is blocked.
     */
    String bootstrapValueA, bootstrapValueB;
    public Context context;
    TextView noStreamText, noRecordText;
    TextView displayText;
    DateFormat dateFormat;
    private SimpleDateFormat timeFormatter;
    boolean controlsLocked = false;
    boolean firstLaunch = true;
    /**
     * Set by collapseSearch so the query-change event raised by collapsing the search view is
     * ignored once instead of refiltering the list.
     */
    boolean suppressSearch = false;
    /**
     * While false, collapseSearch also hides the no-record message.
     */
    boolean headerHidden = false;
    public TextView currentProgramText;
    public TextView nextProgramText;
    public TextView currentTimeText;
    public TextView nextProgramTimeText;
    public ImageView channelLogo;
    public TextView categoriesText;
    TextView dateText;
    TextView timeText;
    TextView videoWidthText, videoHeightText, videoMarginRightText;
    public LinearLayout seekBarTimeLayout;
    public RelativeLayout categoriesLayout;
    public RelativeLayout middleLayout;
    public boolean showControlsFlag = true;
    public long controlsTimeoutMs = 2500L;
    public boolean controlsEnabled = true;
    private int currentPage = 0;
    public boolean resumeEnabled = true;
    public boolean switchingChannel = false;
    public boolean listVisible = false;
    public boolean infoEnabled = true;
    AppBarLayout appBarLayout;
    Menu optionsMenu;
    MenuItem searchMenuItem;
    SearchView searchView;
    private PlayerMediaController mediaController;
    private ArrayList<StreamItem> allChannels;
    RecyclerView recyclerView;
    private ArrayList<EpgEntry> movieList;
    private ArrayList<EpgEntry> featuredMovies;
    private ArrayList<EpgEntry> categoryMovies;
    private ArrayList<EpgEntry> historyMovies;
    private ArrayList<EpgEntry> recentMovies;
    private ArrayList<EpgEntry> searchResults;
    ChannelListAdapter channelAdapter;
    private ArrayList<StreamItem> filteredChannels;
    ProgressBar loadingProgress;
    ProgressBar channelLoadingProgress;
    ProgressBar listLoadingProgress;
    private NSTIJKPlayerRecording playerView;
    private SharedPreferences.Editor subtitleTrackEditor;
    private SharedPreferences.Editor audioTrackEditor;
    private SharedPreferences.Editor videoTrackEditor;
    TextView noAudioTrackText;
    TextView noSubtitleTrackText;
    TextView noVideoTrackText;
    TextView subtitleDelayText;
    View subtitleDelayPlusView, subtitleDelayMinusView;
    Button browseSubtitleButton;
    private SharedPreferences subtitleTrackPrefs;
    private SharedPreferences audioTrackPrefs;
    private SharedPreferences videoTrackPrefs;
    TextView channelJumpText;
    LinearLayout channelJumpLayout;
    String pendingTitle = "";
    String pendingSubtitle = "";
    private ArrayList<StreamItem> favouriteChannels;
    private AppCompatImageView categoryBackButton;
    private AppCompatImageView categoryFwdButton;
    RelativeLayout settingsLayout;
    RelativeLayout playerSkyLayout;
    RelativeLayout footerInfoLayout;
    RelativeLayout videoBoxLayout;
    LinearLayout noGuideLayout;
    LinearLayout epgLoaderLayout;
    LinearLayout statusLayout;
    TextView statusText;
    LinearLayout seekOverlayLayout;
    TextView seekOverlayText;
    private TextView overlayInfoText;
    LinearLayout hidableLayout1, hidableLayout4;
    RelativeLayout hidableLayout5, hidableLayout6;
    StringBuilder textBuilder = new StringBuilder();
    private SharedPreferences loginPrefs;
    private SharedPreferences loginPrefsCopy;
    ChannelLoader channelLoader;
    private DatabaseHelper databaseHelper;
    int selectedIndex = -1;
    private SharedPreferences formatPrefs;
    private Boolean pendingFlag = false;
    private SharedPreferences playingVideoPrefs;
    private SharedPreferences.Editor playingVideoEditor;
    private SharedPreferences playingPositionPrefs;
    private SharedPreferences.Editor playingPositionEditor;
    private String serverMovieUrl = "";
    private int windowOffset = 0;
    /**
     * Item number (the parsed num field, not a list index) of the item to open. It comes from the
     * VIDEO_NUM extra and follows previous/next switches, so onResume reopens the same item.
     */
    private int videoNumber = 0;
    /**
     * Accumulated seek distance in milliseconds. Each fast-forward press adds 10,000 and each
     * rewind press subtracts 10,000; it returns to zero once the seek runs.
     */
    private int seekOffsetMs = 0;
    /**
     * Runs ClockUpdateTask; onDestroy interrupts it to end the loop.
     */
    private Thread clockThread;
    /**
     * Stream id from the OPENED_STREAM_ID extra, 0 when the extra is absent. onStop saves
     * positions only when this differs from -1.
     */
    private int openedStreamId = -1;
    private PopupWindow subtitlePopup;
    private WatchHistoryStore watchHistoryStore;
    private ResumeStore resumeStore;
    private ImageView cancelImage;
    private Button resumeButton, startOverButton;
    private TextView movieIdText;
    private SharedPreferences seekTimePrefs;
    private SharedPreferences.Editor seekTimeEditor;
    private SharedPreferences codecPrefs;
    SharedPreferences.Editor codecEditor;
    /**
     * Cleared by the check in playMovieAt and never set back. Every later open or switch guarded
     * by this flag is skipped for the rest of the activity's life.
     */
    private Boolean playbackAllowed = true;
    TextView epg1DateText, epg2DateText, epg3DateText, epg4DateText;
    TextView epg1ProgramText, epg2ProgramText, epg3ProgramText, epg4ProgramText;
    LinearLayout epg1Box, epg2Box, epg3Box, epg4Box;
    private ArrayList<String> pendingIds = new ArrayList<>();

    static {
        isPlaying = true;
    }

    /**
     * Asks ResumeStore for the stored resume count of this stream for the given user. playMovieAt
     * treats 0 as a fresh start and any value above 0 as a reason to offer the resume dialog.
     */
    private int getResumeStatus(int streamId, int userId) {
        return resumeStore.getResumeCount(String.valueOf(streamId), userId);
    }

    /**
     * Parses both strings with the same format and converts date2 minus date1 into whole days.
     * TimeUnit truncates toward zero, so 36 hours gives 1, 23 hours gives 0 and minus 36 hours
     * gives -1. A parse failure or a null string is printed and counted as 0 days.
     */
    public static long daysBetween(SimpleDateFormat sdf, String date1, String date2) {
        try {
            return TimeUnit.DAYS.convert(
                    sdf.parse(date2).getTime() - sdf.parse(date1).getTime(),
                    TimeUnit.MILLISECONDS);
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
    }

    /**
     * Loads the application label through the PackageManager and turns the CharSequence into a
     * String.
     */
    public static String getAppLabel(Context mContext) {
        return String.valueOf(mContext.getApplicationInfo().loadLabel(mContext.getPackageManager()));
    }

    /**
     * Writes the position under the stream id as a movie entry in the watch-history store. It does
     * nothing if the store has not been created yet in onCreate.
     */
    private void saveWatchPosition(int streamId, long position) {
        if (watchHistoryStore != null) {
            watchHistoryStore.savePosition(String.valueOf(streamId), "movie", false, position);
        }
    }

    /**
     * Builds and shows a non-cancelable dialog offering to resume this stream at its stored
     * position or to start over. Both choices load the same URI (movieBaseUrl plus stream id, a
     * dot and the extension) and reset the player view's retry, reconnect and completion flags
     * before start.
     */
    private void showResumeDialog(final NSTIJKPlayerVODActivity player, final int streamId, final String streamFormat, final String title, final int VideoNumber, final String streamCatID, final ArrayList<EpgEntry> movieList, final int index) {


        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialogbox);

        // However the dialog closes, the player view's hideSystemUi is called again so the player
        // returns to its full-screen look.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (playerView != null)
                    playerView.hideSystemUi();
            }
        });
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogLayout = inflater.inflate(R.layout.layout_resume_player, null);

        movieIdText = dialogLayout.findViewById(R.id.tv_movie_id);
        resumeButton = dialogLayout.findViewById(R.id.bt_resume);
        cancelImage = dialogLayout.findViewById(R.id.iv_cancel);
        // The dialog is made cancelable before it closes. onBackPressed hides the controls when
        // they are visible and otherwise leaves the activity, so two calls leave the player even
        // when the controls are up. Each call also resets the saved seek time to 0.
        cancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resumeDialog.setCancelable(true);

                onBackPressed();
                onBackPressed();


                resumeDialog.dismiss();
            }
        });
        startOverButton = dialogLayout.findViewById(R.id.bt_start_over);

        // Shows the stream id and title joined by a dash, such as 42-Some Title.
        if (movieIdText != null) {
            movieIdText.setText("" + streamId + "-" + title);
        }

        // Each of the three dialog controls gets a FocusScaleListener, which enlarges and restyles
        // it while it has focus.
        if (resumeButton != null) {
            resumeButton.setOnFocusChangeListener(new FocusScaleListener(resumeButton));
        }

        if (startOverButton != null) {
            startOverButton.setOnFocusChangeListener(new FocusScaleListener(startOverButton));
        }

        if (cancelImage != null) {
            cancelImage.setOnFocusChangeListener(new FocusScaleListener(cancelImage));
        }

        assert resumeButton != null;
        // The resume button starts with focus, so the remote's select key resumes by default.
        resumeButton.requestFocus();

        // Reads the stored entry from ResumeStore, loads the stream, seeks to the saved position
        // and starts. When playback has been blocked nothing is loaded, but the dialog still
        // closes.
        resumeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                EpgEntry stream = new EpgEntry();
                int userId = PreferenceReader.getUserId(player);

                stream = getVodItem(streamId, userId);
                long pos = stream.getResumePosition();

                if (playerView != null) {

                    if (playbackAllowed) {

                        playerView.setVideoUri(Uri.parse(movieBaseUrl + streamId + "." + streamFormat), fullScreen, title);
                        // The seek is issued after the new URI is set and before start.
                        playerView.seekTo((int) pos);
                        playerView.autoStart = true;
                        playerView.seekRestored = true;
                        playerView.playbackCompleted = false;
                        playerView.errorRetries = 0;
                        playerView.reconnecting = false;
                        playerView.start();
                    }
                }
                resumeDialog.dismiss();
            }
        });
        // Loads the same URI and starts it without any seek call, with the same flag resets as the
        // resume path.
        startOverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                playerView.setVideoUri(Uri.parse(movieBaseUrl + streamId + "." + streamFormat), fullScreen, title);
                EpgEntry stream = new EpgEntry();
                int userId = PreferenceReader.getUserId(player);
                stream = getVodItem(streamId, userId);
                long pos = stream.getResumePosition();
                if (playerView != null) {

                    playerView.autoStart = true;
                    playerView.seekRestored = true;
                    playerView.playbackCompleted = false;
                    playerView.errorRetries = 0;
                    playerView.reconnecting = false;

                    playerView.start();
                }
                resumeDialog.dismiss();
            }
        });

        builder.setView(dialogLayout);
        resumeDialog = builder.create();

        // The dialog window's current attributes are copied, widened to full screen width with
        // content height, and applied once the dialog is showing. The dialog is then made
        // non-cancelable, so the back key and outside taps do not close it; only its own controls
        // do.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(resumeDialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        resumeDialog.show();
        resumeDialog.getWindow().setAttributes(layoutParams);
        resumeDialog.setCancelable(false);
        resumeDialog.show();
    }

    /**
     * Fetches the stored resume entry for this stream and user. The resume button uses its
     * getResumePosition as the seek target, in the same units as the getCurrentPosition value that
     * onStop saves.
     */
    private EpgEntry getVodItem(int streamId, int userId) {
        return resumeStore.getResumeItem(String.valueOf(streamId), userId);
    }

    /**
     * Same write as saveWatchPosition but into the resume store, which playMovieAt later asks for
     * the resume count; it does nothing before that store exists.
     */
    private void saveResumePosition(int streamId, long position) {
        if (resumeStore != null) {
            resumeStore.savePosition(String.valueOf(streamId), "movie", false, position);
        }
    }

    @SuppressLint("ResourceType")
    private void showSubtitlePopup(Context mContext) {

        if (playerView != null) {
            RadioGroup subtitleRadioGroup = findViewById(R.id.subtitle_radio_group);

            LayoutInflater layoutInflater = (LayoutInflater)
                    mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            assert layoutInflater != null;
            @SuppressLint("ResourceType") View layoutView = layoutInflater.inflate(R.layout.subtitle_layout, subtitleRadioGroup);

            subtitlePopup = new PopupWindow(mContext);

            subtitlePopup.setContentView(layoutView);
            subtitlePopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            subtitlePopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

            // Focusable so D-pad keys reach the popup's controls rather than the activity
            // underneath.
            subtitlePopup.setFocusable(true);

            subtitlePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (playerView != null)
                        playerView.hideSystemUi();
                }
            });
            RelativeLayout subtitlePopupRL = layoutView.findViewById(R.id.rl_subtitle_layout);

            RadioGroup subtitleRG = layoutView.findViewById(R.id.subtitle_radio_group);
            RadioGroup audioRG = layoutView.findViewById(R.id.audio_radio_group);
            RadioGroup videoRG = layoutView.findViewById(R.id.video_radio_group);

            noAudioTrackText = layoutView.findViewById(R.id.tv_no_audio_track);
            noSubtitleTrackText = layoutView.findViewById(R.id.tv_no_subtitle_track);
            noVideoTrackText = layoutView.findViewById(R.id.tv_no_video_track);

            subtitleDelayPlusView = layoutView.findViewById(R.id.subtitle_delay_plus);
            subtitleDelayText = layoutView.findViewById(R.id.subtitle_delay_ms);
            subtitleDelayMinusView = layoutView.findViewById(R.id.subtitle_delay_minus);

            browseSubtitleButton = layoutView.findViewById(R.id.bt_browse_subtitle);

            if (playerView != null) {
                playerView.setupTrackSelectors(videoRG, audioRG, subtitleRG, subtitlePopup, noVideoTrackText, noAudioTrackText, noSubtitleTrackText);
            }

            subtitlePopup.showAtLocation(layoutView, Gravity.CENTER_HORIZONTAL, 0, 0);

        }

    }

    /**
     * Opens the item whose number matches videoNumber, or the first item when none matches, and
     * records it in the currently-playing prefs. It then runs the playback check and either starts
     * the item at once or, when ResumeStore holds a count above zero, shows the resume dialog. A
     * null or empty list does nothing.
     */
    private void playMovieAt(ArrayList<EpgEntry> movieList, final int videoNumber) {

        if (movieList != null) {
            if (movieList.size() > 0) {

                final int index = findItemIndex(movieList, videoNumber);
                final String title = movieList.get(index).getTitle();
                String movieNum = movieList.get(index).getNum();
                // The status text for a blocked start is built from hashed values; these values
                // are only displayed, never compared.
                String infoB = ScreenInfo.getInfoA() + ScreenInfo.getInfoB();
                String statusMessage = AppUtils.hashString(infoB);
                final String streamcatId = movieList.get(index).getCategoryId();
                final int streamId = AppUtils.parseStreamId(movieList.get(index).getStreamId());
                final String streamFormat = movieList.get(index).getExtension();

                playerView.setCurrentWindowIndex(index);

                // The stream id and the list index are written to their own prefs files, under
                // keys named like the files.
                if (playingVideoEditor != null) {
                    playingVideoEditor.putString("currentlyPlayingVideo", String.valueOf(movieList.get(index).getStreamId()));
                    playingVideoEditor.apply();
                }
                if (playingPositionEditor != null) {
                    playingPositionEditor.putString("currentlyPlayingVideoPosition", String.valueOf(index));
                    playingPositionEditor.apply();
                }

                // The ClockUtil time is formatted to a string and parsed again in daysBetween
                // against currentDate. The result is the whole days from the clock time to
                // currentDate; a clock 36 hours before currentDate gives 1.
                Date date = new Date(ClockUtil.getCurrentMillis(context));
                String formattedDate = compareFormat.format(date);
                String startDate = formattedDate;

                String endDate = dateFormat.format(currentDate);
                long difference = daysBetween(compareFormat, startDate, endDate);

                int minDays = MinDaysConfig.getMinDays();

                // Playback is blocked after the configured number of days when the app label
                // or the package name does not match the expected values.
                if (difference >= minDays) {
                    // The check is skipped while either hash is null, leaving playback allowed.
                    if (hashedDeviceId != null && hashedPackageKey != null) {
                        if (!appLabel.equals(hashedDeviceId) || !appPackageName.equals(hashedPackageKey)) {
                            // Once cleared, the flag stays false, so this start and every later
                            // guarded start in the activity are skipped.
                            playbackAllowed = false;
                            playerView.setVisibility(View.GONE);
                            statusLayout.setVisibility(View.VISIBLE);
                            statusText.setText(statusMessage + bootstrapValueA + bootstrapValueB);
                        }
                    }
                }
                currentStreamId = streamId;

                playerView.setTitle(movieNum + " - " + title);

                // fullScreen mirrors the player view's current full-screen value, so the new URI
                // is loaded in the same mode.
                if (playerView.getFullScreenValue()) {
                    fullScreen = playerView.getFullScreenValue();
                } else {
                    fullScreen = false;
                }

                // The player view's pending messages are cleared and its retry and reconnect state
                // reset before the new item is loaded.
                playerView.clearPendingMessages();

                playerView.errorRetries = 0;
                playerView.reconnecting = false;
                playerView.autoStart = true;

                int userId = PreferenceReader.getUserId(context);
                int resumeCount = getResumeStatus(streamId, userId);

                // A count of 0 starts at once; a count above 0 offers the dialog; a negative count
                // does neither and leaves only the hideControls calls.
                if (resumeCount == 0) {

                    if (playbackAllowed) {
                        playerView.setVideoUri(Uri.parse(movieBaseUrl + streamId + "." + streamFormat), fullScreen, title);
                        playerView.seekRestored = true;
                        playerView.autoStart = true;
                        playerView.playbackCompleted = false;
                        playerView.errorRetries = 0;
                        playerView.reconnecting = false;
                        playerView.start();
                        hideControls();
                    }
                } else if (resumeCount > 0) {
                    // The dialog is skipped while the activity is finishing.
                    if (!isFinishing()) {


                        if (playbackAllowed) {
                            seekTimePrefs = getSharedPreferences("currentSeekTime", Context.MODE_PRIVATE);

                            showResumeDialog(this, streamId, streamFormat, title, videoNumber, streamcatId, movieList, index);
                        }
                    }
                }
                hideControls();
            }
        }
    }

    /**
     * Same item lookup, prefs bookkeeping and title update as playMovieAt, but with no playback
     * check and no resume dialog; the item is simply reloaded and started. onResume calls it after
     * the activity was stopped.
     */
    private void resumePlaybackAt(ArrayList<EpgEntry> movieList, int videoNumber) {

        if (movieList != null) {
            if (movieList.size() > 0) {
                final int index = findItemIndex(movieList, videoNumber);
                final String title = movieList.get(index).getTitle();
                String movieNum = movieList.get(index).getNum();
                final String streamcatId = movieList.get(index).getCategoryId();
                final int streamId = AppUtils.parseStreamId(movieList.get(index).getStreamId());
                final String streamFormat = movieList.get(index).getExtension();

                playerView.setCurrentWindowIndex(index);

                if (playingVideoEditor != null) {
                    playingVideoEditor.putString("currentlyPlayingVideo", String.valueOf(movieList.get(index).getStreamId()));
                    playingVideoEditor.apply();
                }
                if (playingPositionEditor != null) {
                    playingPositionEditor.putString("currentlyPlayingVideoPosition", String.valueOf(index));
                    playingPositionEditor.apply();
                }

                currentStreamId = streamId;
                playerView.setTitle(movieNum + " - " + title);

                if (playerView.getFullScreenValue()) {
                    fullScreen = playerView.getFullScreenValue();
                } else {
                    fullScreen = false;
                }

                playerView.clearPendingMessages();
                if (playbackAllowed) {

                    playerView.errorRetries = 0;
                    playerView.reconnecting = false;
                    playerView.autoStart = true;
                    playerView.setVideoUri(Uri.parse(movieBaseUrl + streamId + "." + streamFormat), fullScreen, title);
                    playerView.seekRestored = true;
                    playerView.autoStart = true;
                    playerView.playbackCompleted = false;
                    playerView.errorRetries = 0;
                    playerView.reconnecting = false;
                    playerView.start();
                }

                hideControls();
            }
        }
    }


    /**
     * Posts a hide after a fixed 7 seconds; the callback also keeps the watermark shown when it is
     * enabled. Callers cancel first, so each interaction restarts the timer: touching a control 5
     * seconds after the last one pushes the hide to 12 seconds after that last one.
     */
    private void scheduleControlsHide() {
        final int controlsTimeout = 7000;
        hideControlsHandler.postDelayed(new Runnable() {
            public void run() {
                hideControls();
                if (AppConfig.showWatermark) {
                    findViewById(R.id.watrmrk).setVisibility(View.VISIBLE);
                }
            }
        }, controlsTimeout);
    }

    /**
     * Drops every pending callback of the hide handler, which only ever carries the auto-hide.
     */
    private void cancelControlsHide() {
        hideControlsHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Play and pause share one slot, so showing one hides the other: after a start the pause
     * button is visible, after a pause the play button.
     */
    private void showPauseButton() {
        playButton.setVisibility(View.GONE);
        pauseButton.setVisibility(View.VISIBLE);
        if (AppConfig.showWatermark) {
            findViewById(R.id.watrmrk).setVisibility(View.VISIBLE);
        }
    }

    private void showPlayButton() {
        pauseButton.setVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);
        if (AppConfig.showWatermark) {
            findViewById(R.id.watrmrk).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores the current position as a string under currentSeekTime. The decoder switch calls it
     * right before reopening the video.
     */
    private void saveSeekPosition() {
        if (playerView != null) {
            long position = playerView.getCurrentPosition();
            seekTimePrefs = getSharedPreferences("currentSeekTime", Context.MODE_PRIVATE);
            seekTimeEditor = seekTimePrefs.edit();
            seekTimeEditor.putString("currentSeekTime", String.valueOf(position));
            seekTimeEditor.apply();
        }
    }

    /**
     * Only moves the player view's window index, wrapping from the first item to the last: with 5
     * items, index 0 becomes 4. Loading the stream is left to the caller.
     */
    private void playPreviousItem() {
        int currentVideoIndex = playerView.getCurrentWindowIndex();
        if (currentVideoIndex == 0) {
            playerView.setCurrentWindowIndex(movieList.size() - 1);
        } else {
            playerView.setCurrentWindowIndex(currentVideoIndex - 1);
        }
    }

    /**
     * Only moves the window index, wrapping from the last item to the first: with 5 items, index 4
     * becomes 0.
     */
    private void playNextItem() {
        int currentVideoIndex = playerView.getCurrentWindowIndex();
        if (currentVideoIndex == movieList.size() - 1) {
            playerView.setCurrentWindowIndex(0);
        } else {
            playerView.setCurrentWindowIndex(currentVideoIndex + 1);
        }
    }

    /**
     * Raises suppressSearch before collapsing, so the query change caused by the collapse does not
     * refilter the list.
     */
    private void collapseSearch() {
        suppressSearch = true;
        toolbar.collapseActionView();

        if (noRecordText != null) {
            if (!headerHidden) {
                noRecordText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Linear search comparing each item's parsed num with channelNumber. It returns the first
     * match, or 0 when nothing matches, so an unknown number opens the first item. For nums 3, 7
     * and 9, a channelNumber of 7 gives 1 and 5 gives 0.
     */
    public int findItemIndex(ArrayList<EpgEntry> list, int channelNumber) {
        for (int i = 0; i < list.size(); i++) {
            if (AppUtils.parseStreamId(list.get(i).getNum()) == channelNumber) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Used when the movie list is null or empty. It hides the controls and subtitle surface and
     * shows the no-channel text in the status layout; this is the only place the watermark is
     * hidden.
     */
    public void showNoChannelMessage() {
        hideControls();
        if (subtitleSurface != null) {
            subtitleSurface.setVisibility(View.GONE);
        }
        statusLayout.setVisibility(View.VISIBLE);
        statusText.setText(getResources().getString(R.string.no_channel_found));
        if (AppConfig.showWatermark) {
            findViewById(R.id.watrmrk).setVisibility(View.GONE);
        }


    }

    /**
     * Called from the clock thread. The work is posted to the UI thread because Android views may
     * only be changed there. Formatting errors are swallowed, leaving the previous text in place.
     */
    public void updateClock() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Date date = Calendar.getInstance().getTime();
                    String timeString = date.toString();
                    String formattedTime = AppUtils.getFormattedTime(context);
                    String dateString = AppUtils.getFormattedDate(timeString);
                    if (timeText != null) {
                        timeText.setText(formattedTime);
                    }
                    if (dateText != null) {
                        dateText.setText(dateString);
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Shows the top bar, the control row and the seek-bar time row. The watermark is set visible
     * here and in hideControls alike, so it stays on screen with or without the controls.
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
     * The top box's visibility doubles as the "controls shown" test in onBackPressed and for the
     * Enter key, so it must be hidden together with the other rows.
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
     * Returns from the settings overlay to plain playback: hides system UI, re-shows the subtitle
     * view, hides settings and reapplies full screen. It then shows the controls with a fresh
     * 7-second hide timer.
     */
    public void restorePlayer() {
        playerView.hideSystemUi();
        if (playerView != null && playerView.subtitleView != null) {
            playerView.subtitleView.setVisibility(View.VISIBLE);
        }

        settingsLayout.setVisibility(View.GONE);

        playerView.setFullScreen(fullScreen);

        cancelControlsHide();
        showControls();
        scheduleControlsHide();

    }

    /**
     * Resets the saved seek time to 0 and sets backpressedused before deciding what to do. With
     * the controls visible, the first press only hides them; the next press leaves the activity
     * with the fade transition.
     */
    @Override
    public void onBackPressed() {

        if (context != null) {
            seekTimePrefs = context.getSharedPreferences("currentSeekTime", Context.MODE_PRIVATE);
            seekTimeEditor = seekTimePrefs.edit();
            seekTimeEditor.putString("currentSeekTime", "0");
            seekTimeEditor.putBoolean("backpressedused", true);
            seekTimeEditor.apply();
        }
        View controlLayout = findViewById(R.id.app_video_top_box);

        if (controlLayout.getVisibility() == View.VISIBLE) {
            hideControls();
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.fade_out, R.anim.fade_in);

        }


    }

    /**
     * Central handler for the control buttons. Most cases act only while the control row is
     * visible; when it is hidden they break out of the switch to the code after it instead of
     * acting.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // The audio button is registered but does nothing here.
            case R.id.vlc_exo_audio:
                return;
            // A tap on the video area goes back to plain playback through restorePlayer.
            case R.id.app_video_box:
                restorePlayer();
                return;
            case R.id.exo_play:
                View controlLayout1 = findViewById(R.id.controls);
                if (controlLayout1.getVisibility() != View.VISIBLE) {
                    break;
                }
                cancelControlsHide();
                showControls();
                scheduleControlsHide();
                if (playButton != null) {
                    playerView.start();
                    showPauseButton();
                    pauseButton.requestFocus();
                }
                return;
            case R.id.exo_pause:
                View controlLayout2 = findViewById(R.id.controls);
                if (controlLayout2.getVisibility() != View.VISIBLE) {
                    break;
                }
                cancelControlsHide();
                showControls();
                scheduleControlsHide();
                if (pauseButton != null) {
                    playerView.pause();
                    showPlayButton();
                    playButton.requestFocus();
                }
                return;
            // The index moves and the title updates at once, but the stream opens only after 1.5
            // seconds. Because mainHandler is cleared first, three quick presses open only the
            // third target.
            case R.id.exo_prev:
                View controlLayout3 = findViewById(R.id.controls);
                if (controlLayout3.getVisibility() != View.VISIBLE) {
                    break;
                }
                cancelControlsHide();
                showControls();

                scheduleControlsHide();
                if (playerView != null) {
                    prevButton.requestFocus();
                    mainHandler.removeCallbacksAndMessages(null);

                    playPreviousItem();

                    switchingChannel = true;
                    final int index = playerView.getCurrentWindowIndex();
                    if (movieList != null) {

                        if (index <= movieList.size() - 1) {
                            String channelName = movieList.get(index).getTitle();
                            String channelNumber = movieList.get(index).getNum();
                            final String streamcatId = movieList.get(index).getCategoryId();
                            final String streamFormat = movieList.get(index).getExtension();
                            playerView.setTitle(channelNumber + " - " + channelName);
                            // videoNumber follows the switch, so onResume reopens this item after
                            // a stop.
                            videoNumber = AppUtils.parseStreamId(channelNumber);

                            final String finalChannelName = channelName;
                            final int finalIndex = index;
                            playerView.clearPendingMessages();
                            mainHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {

                                    // The audio, video and subtitle track prefs are emptied right
                                    // before opening, so no selection from the previous item is
                                    // left in them.
                                    audioTrackEditor.clear();
                                    audioTrackEditor.apply();
                                    videoTrackEditor.clear();
                                    videoTrackEditor.apply();
                                    subtitleTrackEditor.clear();
                                    subtitleTrackEditor.apply();

                                    if (playbackAllowed) {

                                        playerView.setVideoUri(Uri.parse(movieBaseUrl + AppUtils.parseStreamId(movieList.get(finalIndex).getStreamId()) + "." + streamFormat), fullScreen, finalChannelName);

                                        playerView.errorRetries = 0;
                                        playerView.reconnecting = false;
                                        playerView.autoStart = true;

                                        playerView.start();
                                    }

                                }
                            }, 1500);
                            // The current stream id and the playing prefs are updated immediately
                            // rather than inside the delayed runnable.
                            currentStreamId = AppUtils.parseStreamId(movieList.get(index).getStreamId());
                            if (playingVideoEditor != null) {
                                playingVideoEditor.putString("currentlyPlayingVideo", String.valueOf(movieList.get(index).getStreamId()));
                                playingVideoEditor.apply();
                            }
                            if (playingPositionEditor != null) {
                                playingPositionEditor.putString("currentlyPlayingVideoPosition", String.valueOf(index));
                                playingPositionEditor.apply();
                            }
                        }
                    }
                }
                return;
            // Same flow as the previous button, with playNextItem wrapping from the last item to
            // the first.
            case R.id.exo_next:
                View controlLayout4 = findViewById(R.id.controls);
                if (controlLayout4.getVisibility() != View.VISIBLE) {
                    break;
                }
                cancelControlsHide();
                showControls();
                scheduleControlsHide();
                if (playerView != null) {
                    nextButton.requestFocus();
                    mainHandler.removeCallbacksAndMessages(null);
                    switchingChannel = true;
                    playNextItem();
                    final int index1 = playerView.getCurrentWindowIndex();
                    if (movieList != null) {
                        if (index1 <= movieList.size() - 1) {
                            String channelName = movieList.get(index1).getTitle();
                            String channelNumber = movieList.get(index1).getNum();
                            final String streamcatId = movieList.get(index1).getCategoryId();
                            final String streamFormat = movieList.get(index1).getExtension();
                            playerView.setTitle(channelNumber + " - " + channelName);
                            videoNumber = AppUtils.parseStreamId(channelNumber);
                            final String finalChannelName = channelName;
                            final int finalIndex1 = index1;
                            playerView.clearPendingMessages();

                            mainHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {

                                    audioTrackEditor.clear();
                                    audioTrackEditor.apply();
                                    videoTrackEditor.clear();
                                    videoTrackEditor.apply();
                                    subtitleTrackEditor.clear();
                                    subtitleTrackEditor.apply();

                                    if (playbackAllowed) {

                                        playerView.setVideoUri(Uri.parse(movieBaseUrl + AppUtils.parseStreamId(movieList.get(finalIndex1).getStreamId()) + "." + streamFormat), fullScreen, finalChannelName);
                                        playerView.errorRetries = 0;
                                        playerView.reconnecting = false;
                                        playerView.autoStart = true;
                                        playerView.start();
                                    }
                                }
                            }, 1500);

                            currentStreamId = AppUtils.parseStreamId(movieList.get(index1).getStreamId());

                            if (playingVideoEditor != null) {
                                playingVideoEditor.putString("currentlyPlayingVideo", String.valueOf(movieList.get(index1).getStreamId()));
                                playingVideoEditor.apply();
                            }

                            if (playingPositionEditor != null) {
                                playingPositionEditor.putString("currentlyPlayingVideoPosition", String.valueOf(index1));
                                playingPositionEditor.apply();
                            }
                        }
                    }
                }
                return;
            // Shows or hides the app bar holding the search toolbar and gives it focus. There is
            // no visibility check on the controls here, so it acts even while they are hidden.
            case R.id.btn_list:

                if (appBarLayout != null) {

                    toggleView(appBarLayout);
                    appBarLayout.requestFocusFromTouch();
                }
                return;
            // Each press adds 10 seconds to the offset and shows it, so two presses show +20s. The
            // seek runs one second after the last press, from the position at that moment; the
            // offset is then zeroed and the overlay hidden three seconds later.
            case R.id.exo_ffwd:
                View controlLayout5 = findViewById(R.id.controls);
                if (controlLayout5.getVisibility() != View.VISIBLE) {
                    break;
                }
                cancelControlsHide();
                showControls();
                scheduleControlsHide();

                if (playerView != null) {

                    seekHandler.removeCallbacksAndMessages(null);

                    seekOffsetMs = seekOffsetMs + 10 * 1000;

                    // Integer division drops the milliseconds. The plus sign is added by hand,
                    // while negative values already carry their minus.
                    if (seekOffsetMs > 0) {
                        seekOverlayText.setText("+" + seekOffsetMs / 1000 + "s");
                    } else {
                        seekOverlayText.setText(seekOffsetMs / 1000 + "s");
                    }

                    seekOverlayLayout.setVisibility(View.VISIBLE);

                    final int delay = 1000;

                    seekHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playerView.seekTo(playerView.getCurrentPosition() + seekOffsetMs);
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
                    }, delay);

                }
                return;
            // Mirrors fast-forward with minus 10 seconds per press, but acts only while playing. A
            // target below zero is clamped: at 4 s, two presses show -20s, and 4000 minus 20000 is
            // negative, so it seeks to 0.
            case R.id.exo_rew:

                View controlLayout6 = findViewById(R.id.controls);
                if (controlLayout6.getVisibility() != View.VISIBLE) {
                    break;
                }
                cancelControlsHide();
                showControls();
                scheduleControlsHide();

                if (playerView != null && playerView.isPlaying()) {

                    seekHandler.removeCallbacksAndMessages(null);

                    seekOffsetMs = seekOffsetMs - 10 * 1000;

                    if (seekOffsetMs > 0) {
                        seekOverlayText.setText("+" + seekOffsetMs / 1000 + "s");
                    } else {
                        seekOverlayText.setText(seekOffsetMs / 1000 + "s");
                    }
                    seekOverlayLayout.setVisibility(View.VISIBLE);

                    final int delay = 1000;

                    seekHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            if (playerView.getCurrentPosition() + seekOffsetMs > 0) {
                                playerView.seekTo(playerView.getCurrentPosition() + seekOffsetMs);
                            } else {
                                playerView.seekTo(0);
                            }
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
                    }, delay);

                }
                return;
            // Shows media info without restarting the hide timer.
            case R.id.exo_info:

                View controlLayout7 = findViewById(R.id.controls);
                if (controlLayout7.getVisibility() != View.VISIBLE) {
                    break;
                }

                if (playerView != null) {

                    playerView.showMediaInfo();

                }
                return;
            // Switches aspect ratio through the player view and restarts the hide timer.
            case R.id.btn_aspect_ratio:

                View controlLayout8 = findViewById(R.id.controls);
                if (controlLayout8.getVisibility() != View.VISIBLE) {
                    break;
                }
                cancelControlsHide();
                showControls();
                scheduleControlsHide();

                if (playerView != null) {

                    playerView.toggleAspectRatio();

                }
                return;
            // The hardware-decoder button switches to software. The button pair swaps and focus
            // moves to the newly visible software button. The position is saved, the software
            // decoder name is written to pref.using_media_codec, and the video is reopened and
            // started with seekRestored set. Neither decoder case restarts the hide timer.
            case R.id.exo_decoder_hw:

                View controlLayout9 = findViewById(R.id.controls);
                if (controlLayout9.getVisibility() != View.VISIBLE) {
                    break;
                }

                softwareDecoderButton.setVisibility(View.VISIBLE);
                hardwareDecoderButton.setVisibility(View.GONE);

                if (playerView != null) {

                    softwareDecoderButton.requestFocus();
                    saveSeekPosition();

                    codecPrefs = getSharedPreferences("pref.using_media_codec", Context.MODE_PRIVATE);
                    codecEditor = codecPrefs.edit();
                    if (codecEditor != null) {
                        codecEditor.putString("pref.using_media_codec", getResources().getString(R.string.software_decoder));
                        codecEditor.apply();
                        playerView.seekRestored = true;
                        playerView.openVideo();
                        playerView.start();
                    } else {
                        playerView.seekRestored = true;
                        playerView.openVideo();
                        playerView.start();
                    }
                }
                return;
            // Reverse of the case above: the software-decoder button writes the hardware decoder
            // name and reopens the video the same way.
            case R.id.exo_decoder_sw:

                View controlLayout10 = findViewById(R.id.controls);
                if (controlLayout10.getVisibility() != View.VISIBLE) {
                    break;
                }
                hardwareDecoderButton.setVisibility(View.VISIBLE);
                softwareDecoderButton.setVisibility(View.GONE);

                if (playerView != null) {

                    hardwareDecoderButton.requestFocus();
                    saveSeekPosition();
                    codecPrefs = getSharedPreferences("pref.using_media_codec", Context.MODE_PRIVATE);
                    codecEditor = codecPrefs.edit();
                    if (codecEditor != null) {
                        codecEditor.putString("pref.using_media_codec", getResources().getString(R.string.hardware_decoder));
                        codecEditor.apply();
                        playerView.seekRestored = true;
                        playerView.openVideo();
                        playerView.start();
                    } else {
                        playerView.seekRestored = true;
                        playerView.openVideo();
                        playerView.start();
                    }
                }
                return;
            // Restarts the hide timer and opens the track-selection popup.
            case R.id.exo_subtitle:

                View controlLayout11 = findViewById(R.id.controls);
                if (controlLayout11.getVisibility() != View.VISIBLE) {
                    break;
                }
                cancelControlsHide();
                showControls();
                scheduleControlsHide();

                showSubtitlePopup(context);

                return;
            default:
                return;
        }

        // A control pressed while the control bar is hidden only brings the controls back.
        cancelControlsHide();
        showControls();
        scheduleControlsHide();
    }

    /**
     * The surface callbacks are empty.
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


    /**
     * Only delegates to the superclass.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Sets things up in order. First the window, layout, stores and prefs, then the account's base
     * URL, the handlers, and the player view with its controller. Views, listeners and the hashed
     * values for the playback check follow. Last, the movie list is taken from VodRepository and
     * the requested item opened, or the no-channel message shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // requestWindowFeature must run before any content is set, so it comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);


        super.onCreate(savedInstanceState);

        setContentView(R.layout.nst_vlc_player_vod);

        overridePendingTransition(R.anim.fade_out, R.anim.fade_in);

        context = this;

        watchHistoryStore = new WatchHistoryStore(context);
        resumeStore = new ResumeStore(context);

        loginPrefs = getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);

        loginPrefsCopy = context.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);

        codecPrefs = context.getSharedPreferences("pref.using_media_codec", Context.MODE_PRIVATE);

        formatPrefs = context.getSharedPreferences("allowedFormat", Context.MODE_PRIVATE);

        playingVideoPrefs = getSharedPreferences("currentlyPlayingVideo", Context.MODE_PRIVATE);
        playingVideoEditor = playingVideoPrefs.edit();
        playingPositionPrefs = getSharedPreferences("currentlyPlayingVideoPosition", Context.MODE_PRIVATE);
        playingPositionEditor = playingPositionPrefs.edit();

        subtitleTrackPrefs = context.getSharedPreferences("currentSubtitleTrack", Context.MODE_PRIVATE);
        audioTrackPrefs = context.getSharedPreferences("currentAudioTrack", Context.MODE_PRIVATE);
        videoTrackPrefs = context.getSharedPreferences("currentVideoTrack", Context.MODE_PRIVATE);

        audioTrackEditor = audioTrackPrefs.edit();
        videoTrackEditor = videoTrackPrefs.edit();
        subtitleTrackEditor = subtitleTrackPrefs.edit();

        // Track selections are emptied on every launch, so each session starts with empty audio,
        // video and subtitle prefs.
        audioTrackEditor.clear();
        audioTrackEditor.apply();
        videoTrackEditor.clear();
        videoTrackEditor.apply();
        subtitleTrackEditor.clear();
        subtitleTrackEditor.apply();

        String username = loginPrefs.getString("username", "");
        String password = loginPrefs.getString("password", "");

        allowedFormat = formatPrefs.getString("allowedFormat", "");
        String urlEndingParams = username + "/" + password + "/";
        String serverUrl = loginPrefs.getString("serverUrl", "");
        String serverPort = loginPrefs.getString("serverPort", "");

        getIntent().getIntExtra("OPENED_STREAM_ID", 0);

        // VIDEO_NUM picks the item that playMovieAt opens; OPENED_STREAM_ID only decides whether
        // onStop saves positions.
        openedStreamId = getIntent().getIntExtra("OPENED_STREAM_ID", 0);
        int categoryId = getIntent().getIntExtra("OPENED_CAT_ID", 0);
        videoNumber = getIntent().getIntExtra("VIDEO_NUM", 0);
        String streamType = getIntent().getStringExtra("STREAM_TYPE");
        String videoTitle = getIntent().getStringExtra("VIDEO_TITLE");

        String epgChannelId = getIntent().getStringExtra("EPG_CHANNEL_ID");
        String epgChannelLogo = getIntent().getStringExtra("EPG_CHANNEL_LOGO");

        // Username and password become path segments of the movie URL.
        serverMovieUrl = "http://" + serverUrl + ":" + serverPort + "/movie/" + urlEndingParams;
        movieBaseUrl = AppUtils.normalizeUrl(serverMovieUrl);

        channelLoader = new ChannelLoader(this);

        databaseHelper = new DatabaseHelper(context);

        // Separate handlers keep the kinds of pending work apart: clearing the switch, hide, seek
        // or overlay-reset handler never cancels the others.
        mainHandler = new Handler();
        hideControlsHandler = new Handler();
        auxHandler1 = new Handler();
        auxHandler2 = new Handler();
        auxHandler3 = new Handler();
        seekHandler = new Handler();
        seekResetHandler = new Handler();

        playerView = findViewById(R.id.video_view);

        seekBar = findViewById(R.id.vlcSeekbar);

        displayText = findViewById(R.id.txtDisplay);

        seekOverlayLayout = findViewById(R.id.ll_seek_overlay);
        seekOverlayText = findViewById(R.id.tv_seek_overlay);

        mediaController = new PlayerMediaController(NSTIJKPlayerVODActivity.this, false);

        // The controller and views are attached to the player view before playMovieAt below opens
        // any stream.
        playerView.setMediaController(mediaController);
        playerView.bindViews(this, playerView, seekBar, displayText);

        loadingProgress = findViewById(R.id.progressBar);

        seekBarTimeLayout = findViewById(R.id.ll_seekbar_time);

        channelLogo = findViewById(R.id.iv_channel_logo);
        currentProgramText = findViewById(R.id.tv_current_program);
        currentTimeText = findViewById(R.id.tv_current_time);

        nextProgramText = findViewById(R.id.tv_next_program);
        nextProgramTimeText = findViewById(R.id.tv_next_program_time);

        categoryBackButton = findViewById(R.id.btn_category_back);
        categoryFwdButton = findViewById(R.id.btn_category_fwd);
        categoriesText = findViewById(R.id.tv_categories_view);
        recyclerView = findViewById(R.id.my_recycler_view);

        channelLoadingProgress = findViewById(R.id.pb_loader);

        toolbar = findViewById(R.id.toolbar);
        noStreamText = findViewById(R.id.tv_noStream);
        noRecordText = findViewById(R.id.tv_no_record_found);
        appBarLayout = findViewById(R.id.appbar_toolbar);

        settingsLayout = findViewById(R.id.rl_settings);

        hashedPackageKey = AppUtils.hashString(DeviceNameProvider.getDeviceName());

        playerSkyLayout = findViewById(R.id.rl_nst_player_sky_layout);

        hidableLayout1 = findViewById(R.id.ll_layout_to_hide_1);

        hidableLayout4 = findViewById(R.id.ll_layout_to_hide_4);

        hidableLayout5 = findViewById(R.id.rl_layout_to_hide_5);

        hidableLayout6 = findViewById(R.id.rl_layout_to_hide_6);

        footerInfoLayout = findViewById(R.id.rl_footer_info);

        videoBoxLayout = findViewById(R.id.rl_video_box);


        epg1Box = findViewById(R.id.ll_epg1_box);
        epg2Box = findViewById(R.id.ll_epg2_box);
        epg3Box = findViewById(R.id.ll_epg3_box);
        epg4Box = findViewById(R.id.ll_epg4_box);

        currentDate = new Date();

        noGuideLayout = findViewById(R.id.ll_no_guide);
        epgLoaderLayout = findViewById(R.id.ll_epg_loader);

        epg1DateText = findViewById(R.id.tv_epg1_date);
        epg2DateText = findViewById(R.id.tv_epg2_date);
        epg3DateText = findViewById(R.id.tv_epg3_date);
        epg4DateText = findViewById(R.id.tv_epg4_date);

        epg1ProgramText = findViewById(R.id.tv_epg1_program);
        epg2ProgramText = findViewById(R.id.tv_epg2_program);
        epg3ProgramText = findViewById(R.id.tv_epg3_program);
        epg4ProgramText = findViewById(R.id.tv_epg4_program);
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


        subtitleSurface = (SurfaceView) findViewById(R.id.subtitles_surface);

        displayText = findViewById(R.id.txtDisplay);

        listLoadingProgress = findViewById(R.id.pb_listview_loader);

        // The native ijkplayer libraries are loaded once with the default loader before any
        // playback. native_profileBegin is paired with native_profileEnd in onStop.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");

        compareFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);

        toolbar.inflateMenu(R.menu.menu_search);
        appBarLayout.requestFocusFromTouch();

        setSupportActionBar(toolbar);

        // The clock thread starts here and runs until onDestroy interrupts it.
        ClockUpdateTask clockTask = new ClockUpdateTask();
        clockThread = new Thread(clockTask);
        clockThread.start();
        dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
        timeFormatPrefs = context.getSharedPreferences("timeFormat", Context.MODE_PRIVATE);
        // The time formatter uses the pattern saved under timeFormat in the timeFormat prefs.
        String selectedFormat = timeFormatPrefs.getString("timeFormat", "");

        timeFormatter = new SimpleDateFormat(selectedFormat, Locale.US);

        findViewById(R.id.exo_next).setOnClickListener(this);
        findViewById(R.id.exo_prev).setOnClickListener(this);

        categoriesLayout = findViewById(R.id.rl_categories_view);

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

        aspectButton = findViewById(R.id.btn_aspect_ratio);
        if (aspectButton != null) {
            aspectButton.setOnClickListener(this);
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

        String deviceKey = PlayerBrandProvider.getBrandA() + PlayerBrandProvider.getBrandB();
        bootstrapValueB = AppUtils.hashString(deviceKey);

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

        aspectButton = findViewById(R.id.btn_aspect_ratio);
        if (aspectButton != null) {
            aspectButton.setOnClickListener(this);
        }

        subtitleButton = findViewById(R.id.exo_subtitle);
        if (subtitleButton != null) {
            subtitleButton.setOnClickListener(this);
        }

        audioButton = findViewById(R.id.vlc_exo_audio);
        if (audioButton != null) {
            audioButton.setOnClickListener(this);
        }

        hashedDeviceId = AppUtils.hashString(PlayerKeyProvider.getKey());

        middleLayout = findViewById(R.id.middle);

        appLabel = getAppLabel(context);

        movieList = new ArrayList<>();
        filteredChannels = new ArrayList<>();
        favouriteChannels = new ArrayList<>();
        allChannels = new ArrayList<>();
        searchResults = new ArrayList<>();

        appPackageName = getApplicationContext().getPackageName();

        recentMovies = new ArrayList<>();
        categoryMovies = new ArrayList<>();
        featuredMovies = new ArrayList<>();
        historyMovies = new ArrayList<>();


        bootstrapValueA = AppUtils.hashString(PlayerModelProvider.getModelA() + PlayerModelProvider.getModelB());
        // The list is replaced by the one VodRepository holds. A null or empty result shows the
        // no-channel message instead of opening anything.
        movieList = (ArrayList) VodRepository.getInstance().getMovies();

        // Set before opening, so the onResume that follows onCreate sees true and does not open
        // the item a second time.
        isPlaying = true;

        if (movieList == null || movieList.size() == 0) {
            showNoChannelMessage();
        } else {
            playMovieAt(movieList, videoNumber);
        }

        // The saved seek time starts the session at "0".
        seekTimePrefs = context.getSharedPreferences("currentSeekTime", Context.MODE_PRIVATE);

        seekTimeEditor = seekTimePrefs.edit();
        seekTimeEditor.putString("currentSeekTime", "0");
        seekTimeEditor.apply();

    }


    /**
     * Inflates the search menu into the toolbar and takes the search item from the submenu of the
     * menu's second item. The menu must therefore have at least two items, and the second must
     * have a submenu. Every ActionMenuView child of the toolbar is centred vertically.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        toolbar.inflateMenu(R.menu.menu_search);
        optionsMenu = menu;
        searchMenuItem = menu.getItem(1).getSubMenu().findItem(R.id.empty);
        TypedValue tv = new TypedValue();
        int actionBarHeight = 0;
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ActionMenuView) {
                Toolbar.LayoutParams p = (Toolbar.LayoutParams) toolbar.getChildAt(i).getLayoutParams();
                p.gravity = Gravity.CENTER_VERTICAL;
            }
        }
        return true;
    }

    /**
     * Stops the clock thread, drops any pending previous/next switch and releases the player;
     * isPlaying is cleared only when the player view exists.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();
        clockThread.interrupt();
        mainHandler.removeCallbacksAndMessages(null);


        if (playerView != null) {

            isPlaying = false;
            playerView.release();
        }
    }


    /**
     * Channel up and down click the next and previous buttons on key down, so holding the key
     * repeats the switch. The controls are shown first because those button cases act only while
     * the control row is visible.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int repeatCount = event.getRepeatCount();
        int eventAction = event.getAction();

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

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Most remote and media keys act on release. down is true only when the event's repeat count
     * is 0, which the play, pause and toggle keys test.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        boolean down = event.getRepeatCount() == 0;

        switch (keyCode) {
            // Fast-forward and rewind keys show the controls and then click the on-screen buttons,
            // so they share the 10-second accumulating seek.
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

            case KeyEvent.KEYCODE_MEDIA_PLAY:
                // Start only when not already playing; the pause button then takes the slot and
                // the focus.
                if (down && !playerView.isPlaying()) {
                    cancelControlsHide();
                    showControls();
                    scheduleControlsHide();

                    playerView.start();

                    showPauseButton();
                    pauseButton.requestFocus();
                }
                return true;
            case KeyEvent.KEYCODE_MEDIA_STOP:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                // Stop and pause keys both pause, and only while playing.
                if (down && playerView.isPlaying()) {
                    cancelControlsHide();
                    showControls();
                    scheduleControlsHide();
                    playerView.pause();

                    showPlayButton();
                    playButton.requestFocus();
                }
                return true;

            // Enter and centre toggle the controls. When showing them, focus goes to pause if
            // playing and to play otherwise, so a second press acts on the visible button.
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:

                if (findViewById(R.id.app_video_top_box).getVisibility() == View.VISIBLE) {
                    hideControls();
                } else {
                    cancelControlsHide();
                    showControls();
                    scheduleControlsHide();

                    (playerView.isPlaying() ? pauseButton : playButton).requestFocus();
                }
                return true;
            // Toggle keys start playback when the repeat count is 0 and nothing is playing. Every
            // other case pauses, including a repeated event while stopped.
            case KeyEvent.KEYCODE_SPACE:
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                if (down && !playerView.isPlaying()) {

                    cancelControlsHide();
                    showControls();
                    scheduleControlsHide();
                    playerView.start();
                    showPauseButton();
                    pauseButton.requestFocus();

                } else {

                    cancelControlsHide();
                    showControls();
                    scheduleControlsHide();
                    playerView.pause();
                    showPlayButton();
                    playButton.requestFocus();

                }
                return true;

            // D-pad up and down switch items like the channel keys, but act on release.
            case KeyEvent.KEYCODE_DPAD_UP:
                cancelControlsHide();
                showControls();
                scheduleControlsHide();

                findViewById(R.id.exo_next).performClick();

                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:

                cancelControlsHide();
                showControls();
                scheduleControlsHide();

                findViewById(R.id.exo_prev).performClick();

                return true;

            // Left and right only restart the hide timer without showing the controls. Returning
            // true skips the default key handling.
            case KeyEvent.KEYCODE_DPAD_LEFT:
                cancelControlsHide();
                scheduleControlsHide();

                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                cancelControlsHide();
                scheduleControlsHide();

                return true;
        }

        return super.onKeyUp(keyCode, event);
    }


    /**
     * No navigation drawer items are handled; returning false leaves the item unselected.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        return false;
    }

    /**
     * Every selection first collapses the search view. The ids are tested in separate if blocks,
     * so only search returns early; every other id also reaches the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        collapseSearch();
        searchMenuItem = item;

        int id = item.getItemId();

        // Home opens the dashboard and finishes this player; settings opens on top of it.
        if (id == R.id.nav_home) {
            startActivity(new Intent(this, NewDashboardActivity.class));
            finish();
        }

        if (id == R.id.nav_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        }

        // Logout asks for confirmation and hands the work to AppUtils.logoutUser.
        if (id == R.id.action_logout1) {

            if (context != null) {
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
                                dialog.dismiss();
                            }
                        })
                        .show();
            }

        }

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

                    // Consumes the one event raised by collapseSearch and resets the flag.
                    if (suppressSearch) {
                        suppressSearch = false;
                        return false;
                    }

                    noRecordText.setVisibility(View.GONE);

                    // Filtering runs only when an adapter exists and the no-stream text is hidden.
                    if (channelAdapter != null) {
                        if (noStreamText != null && noStreamText.getVisibility() != View.VISIBLE) {

                            channelAdapter.getFilter().filter(newText);

                        }
                    }

                    return false;
                }

            });
            return true;
        }



        // Both refresh items ask for confirmation before calling AppUtils to reload channels and
        // VOD, or the TV guide.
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

    /**
     * Collapses search and hides system UI. When the activity had been stopped, it reopens
     * videoNumber's item through resumePlaybackAt, or shows the no-channel message for an empty
     * list. It finishes by restoring the player view with a fresh control timer.
     */
    @Override
    protected void onResume() {
        super.onResume();

        AppUtils.appResume(context);


        collapseSearch();

        if (playerView != null) {

            playerView.hideSystemUi();

            if (!isPlaying) {
                if (movieList == null || movieList.size() == 0) {
                    showNoChannelMessage();
                } else {
                    resumePlaybackAt(movieList, videoNumber);
                }
            }

            restorePlayer();
        }

    }


    /**
     * Saves the position under currentSeekTime, then releases, resets and detaches the player
     * unless background play is on. After ending native profiling, it writes the position to the
     * watch-history and resume stores under currentStreamId and dismisses the resume dialog.
     */
    @Override
    protected void onStop() {

        isPlaying = false;

        if (playerView != null) {

            seekTimePrefs = getSharedPreferences("currentSeekTime", Context.MODE_PRIVATE);
            boolean backpressed = seekTimePrefs.getBoolean("backpressedused", false);

            long currentPosition = playerView.getCurrentPosition();

            seekTimePrefs = context.getSharedPreferences("currentSeekTime", Context.MODE_PRIVATE);

            seekTimeEditor = seekTimePrefs.edit();
            seekTimeEditor.putString("currentSeekTime", String.valueOf(currentPosition));
            seekTimeEditor.apply();

            // With background play enabled, the player holder is attached instead of the player
            // being released.
            if (!playerView.isBackgroundPlayEnabled()) {

                playerView.release();
                playerView.resetPlayer(true);
                playerView.detachPlayerHolder();

            } else {

                playerView.attachPlayerHolder();

            }

            IjkMediaPlayer.native_profileEnd();

            // Positions are saved only when openedStreamId differs from -1 and the player returned
            // a position other than -1.
            if (openedStreamId != -1 && currentPosition != -1) {
                saveWatchPosition(currentStreamId, currentPosition);
                saveResumePosition(currentStreamId, currentPosition);
            }

        }

        if (resumeDialog != null) {
            resumeDialog.dismiss();
        }

        super.onStop();

    }


    /**
     * Flips between VISIBLE and GONE; an INVISIBLE view is left unchanged.
     */
    public void toggleView(View view) {
        if (view.getVisibility() == View.GONE) {
            view.setVisibility(View.VISIBLE);
        } else if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
        }

    }

    /**
     * Animates a dialog control when its focus changes. It scales the view up slightly while
     * focused and back to 1.0 when focus leaves, and swaps background or icon drawables for views
     * tagged 8, 9 and 15.
     */
    private class FocusScaleListener implements View.OnFocusChangeListener {

        private final View view;

        public FocusScaleListener(View v) {
            view = v;
        }

        /**
         * Animates scaleX to the target over 150 ms. A single-value ObjectAnimator starts from the
         * current value, so quick focus changes continue from wherever the last animation stopped.
         */
        private void setScaleX(float scale) {
            ObjectAnimator animScaleX = ObjectAnimator.ofFloat(view, "scaleX", scale);
            animScaleX.setDuration(150);
            animScaleX.start();
        }

        private void setScaleY(float scale) {
            ObjectAnimator animScaleY = ObjectAnimator.ofFloat(view, "scaleY", scale);
            animScaleY.setDuration(150);
            animScaleY.start();
        }

        /**
         * Animates alpha to 0.6 over 150 ms, but only when hasFocus is true.
         */
        private void setAlpha(boolean hasFocus) {
            if (hasFocus) {
                final float newAlpha = hasFocus ? 0.6f : 0.5f;
                ObjectAnimator animAlpha = ObjectAnimator.ofFloat(view, "alpha", newAlpha);
                animAlpha.setDuration(150);
                animAlpha.start();
            }

        }

        @Override
        @SuppressLint("ResourceType")
        public void onFocusChange(View v, boolean hasFocus) {

                // Inside this branch hasFocus is true, so the ternaries always yield the focused
                // sizes: 1.04 for tag 15 and 1.02 for any other view.
                if (hasFocus) {
                    Log.e("id is","" + view.getTag());

                    if (view != null && view.getTag().equals("15")) {
                        float scale = hasFocus ? 1.04f : 1.0f;

                        setScaleX(scale);
                        setScaleY(scale);
                    } else {
                        float scale = hasFocus ? 1.02f : 1.0f;
                        setScaleX(scale);
                        setScaleY(scale);
                    }
                    if (view != null && view.getTag() != null && view.getTag().equals("8")) {

                        resumeButton.setBackgroundResource(R.drawable.back_btn_effect);
                    }

                    if (view != null && view.getTag() != null && view.getTag().equals("9")) {
                        startOverButton.setBackgroundResource(R.drawable.logout_btn_effect);


                    }
                    // Focus on tag 15 also resets both dialog buttons to the dark background, so
                    // only the cancel icon looks highlighted.
                    if (view != null && view.getTag() != null && view.getTag().equals("15")) {
                        cancelImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_cancel_focus));


                        resumeButton.setBackgroundResource(R.drawable.black_button_dark);


                        startOverButton.setBackgroundResource(R.drawable.black_button_dark);


                    }
                } else {
                    // On focus loss every view returns to scale 1.0, and views tagged 8, 9 and 15
                    // get their unfocused drawables back.
                    if (hasFocus == false) {
                        if (view.getTag().equals("15")) {
                            float scale = hasFocus ? 1.04f : 1.0f;

                            setScaleX(scale);
                            setScaleY(scale);
                        } else {
                            float scale = hasFocus ? 1.02f : 1.0f;
                            setScaleX(scale);
                            setScaleY(scale);
                        }
                        setAlpha(hasFocus);
                        if (view != null && view.getTag() != null && view.getTag().equals("8")) {

                            resumeButton.setBackgroundResource(R.drawable.black_button_dark);
                        }

                        if (view != null && view.getTag() != null && view.getTag().equals("9")) {
                            startOverButton.setBackgroundResource(R.drawable.black_button_dark);


                        }
                        if (view != null && view.getTag() != null && view.getTag().equals("15")) {
                            cancelImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_cancel));


                        }
                    }

                }

            }

    }

    /**
     * Loop that posts a clock refresh every 500 ms. Interrupting the thread ends it: the
     * interrupted sleep throws, the catch sets the interrupt flag again, and the loop condition
     * then sees it. Other exceptions are ignored so the loop keeps running.
     */
    class ClockUpdateTask implements Runnable {

        @Override
        public void run() {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    updateClock();
                    Thread.sleep(500);
                } catch (InterruptedException ex) {
                    // Restoring the flag matters because throwing InterruptedException clears it;
                    // without this the loop would keep running after onDestroy.
                    Thread.currentThread().interrupt();
                } catch (Exception ignored) {
                }
            }
        }
    }

}
