/*
 * Plays the episodes of a series full screen in an ijkplayer-based video view, with on-screen
 * controls, remote-key handling, decoder switching and a track-selection popup. onCreate builds
 * the series base URL from the saved login, takes the episode list from StreamRepository and
 * routes every control's clicks to onClick. onResume then starts the episode whose id came in the
 * OPENED_STREAM_ID extra. Previous/next wrap around the list, load the chosen episode 1.5 s later
 * and store its info and index in SharedPreferences. Forward/rewind presses add up in 10 s steps
 * and seek one second after the last press. Controls hide 7 s after the last interaction, a
 * background thread refreshes the date and time labels, and onStop saves the position and releases
 * the player unless background play is on.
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

import com.obdedex.supermiltonmoveiptvbox.model.EpgEntry;
import com.obdedex.supermiltonmoveiptvbox.model.StreamItem;
import com.obdedex.supermiltonmoveiptvbox.model.StreamRepository;
import com.obdedex.supermiltonmoveiptvbox.model.entity.StreamInfo;
import com.obdedex.supermiltonmoveiptvbox.model.database.ChannelLoader;
import com.obdedex.supermiltonmoveiptvbox.model.database.DatabaseHelper;
import com.obdedex.supermiltonmoveiptvbox.miscelleneious.common.AppConfig;
import com.obdedex.supermiltonmoveiptvbox.miscelleneious.common.AppUtils;
import com.obdedex.supermiltonmoveiptvbox.view.activity.NewDashboardActivity;
import com.obdedex.supermiltonmoveiptvbox.view.activity.SettingsActivity;
import com.obdedex.supermiltonmoveiptvbox.view.adapter.ChannelListAdapter;
import com.obdedex.supermiltonmoveiptvbox.view.ijkplayer.widget.media.NSTIJKPlayerRecording;
import com.obdedex.supermiltonmoveiptvbox.view.ijkplayer.widget.media.PlayerMediaController;
import com.yougotv.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Activity that listens to its own controls: every button here uses this instance as its click
 * listener, so all button behaviour is chosen by onClick's switch on the view id. The
 * SurfaceHolder callbacks are empty and the navigation-drawer callback returns false, so neither
 * affects playback.
 */
public class NSTIJKPlayerSeriesActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, SurfaceHolder.Callback, View.OnClickListener {

    public RelativeLayout middleLayout;
    public TextView categoriesView;
    public RelativeLayout categoriesLayout;
    public String allowedFormat;
    public Context activityContext;
    public View playButton;
    public View pauseButton;
    public View nextButton;
    public View prevButton;
    public View listButton;
    public View aspectRatioButton;
    public View subtitleButton;
    public View audioButton;
    public View decoderSwButton;
    public View decoderHwButton;
    public View infoButton;
    public View rewindButton;
    public View fastForwardButton;
    public ImageView channelLogo;
    public TextView currentProgramText;
    public TextView currentTimeText;
    public TextView nextProgramText;
    public TextView nextProgramTimeText;
    public LinearLayout seekbarTimeLayout;
    boolean isLive = false;
    boolean isPlaybackStarted = true;
    /**
     * Set by collapseSearch so the next onQueryTextChange call is skipped once instead of
     * filtering. That listener resets it to false on the call it skips.
     */
    boolean suppressSearch = false;
    /**
     * Read only by collapseSearch: while true, collapsing the search leaves the "no record found"
     * label visible.
     */
    boolean keepNoRecord = false;
    public boolean autoPlay = true;
    public long controlsDelayMs = 2500;
    public boolean showControlsOnStart = true;
    public boolean firstLoad = true;
    public boolean fullScreen = false;
    public boolean isNavigating = false;
    public boolean isSwitchingChannel = false;
    public boolean controlsVisibleFlag = true;
    /**
     * Stream id parsed from the episode info of the episode last chosen by playItem or by the
     * previous/next buttons.
     */
    public int currentStreamNum;
    /**
     * Prefix of every episode URL. An episode's URL is this string, then its parsed stream id, a
     * dot and its container extension.
     */
    public String streamBaseUrl;
    SurfaceView subtitleSurface;
    LinearLayout videoStatusLayout;
    TextView videoStatusText;
    TextView displayText;
    SeekBar vlcSeekBar;
    ProgressBar loaderBar;
    Toolbar toolbar;
    TextView noStreamText;
    TextView noRecordText;
    AppBarLayout appBar;
    RelativeLayout settingsLayout;
    TextView videoWidthText;
    TextView videoHeightText;
    TextView videoMarginRightText;
    TextView noAudioTrackText;
    TextView noSubtitleTrackText;
    TextView noVideoTrackText;
    View subtitleDelayPlusButton;
    View subtitleDelayMinusButton;
    TextView subtitleDelayText;
    Button browseSubtitleButton;
    /**
     * Holds the delayed episode load queued by previous/next. It is cleared on each such press and
     * in onDestroy, so only the last press's load runs.
     */
    Handler nextHandler;
    /**
     * Runs the 7 s auto-hide of the controls. cancelControlsHide clears everything queued on this
     * handler, so other work posted here would be dropped as well.
     */
    Handler controlsHandler;
    Handler idleHandler;
    Handler auxHandler;
    Handler extraHandler;
    LinearLayout channelJumpLayout;
    TextView channelJumpText;
    Menu optionsMenu;
    MenuItem selectedMenuItem;
    SharedPreferences.Editor codecEditor;
    /**
     * Hides the seek overlay 3 s after an accumulated forward or rewind seek has been applied.
     */
    Handler seekOverlayHandler;
    /**
     * Holds the pending accumulated seek. Each forward or rewind press removes it and posts a new
     * one, so the seek happens one second after the last press.
     */
    Handler seekHandler;
    LinearLayout seekOverlayLayout;
    TextView seekOverlayText;
    RelativeLayout skyLayout;
    LinearLayout hideLayout1;
    LinearLayout hideLayout4;
    RelativeLayout hideLayout5;
    RelativeLayout hideLayout6;
    RelativeLayout footerInfoLayout;
    RelativeLayout videoBoxLayout;
    String currentTitle = "";
    String currentSubtitle = "";
    TextView epg1DateText;
    TextView epg2DateText;
    TextView epg3DateText;
    TextView epg4DateText;
    TextView epg1ProgramText;
    TextView epg2ProgramText;
    TextView epg3ProgramText;
    TextView epg4ProgramText;
    LinearLayout epg1Layout;
    LinearLayout epg2Layout;
    LinearLayout epg3Layout;
    LinearLayout epg4Layout;
    LinearLayout noGuideLayout;
    LinearLayout epgLoaderLayout;
    TextView dateText;
    TextView timeText;
    ProgressBar listLoader;
    ChannelLoader channelStore;
    ChannelListAdapter seriesAdapter;
    RecyclerView channelList;
    ProgressBar progressBar;
    SearchView searchView;
    private DatabaseHelper dataHelper;
    private SharedPreferences.Editor playingEditor;
    private SharedPreferences.Editor playingPositionEditor;
    private PopupWindow subtitlePopup;
    private SharedPreferences.Editor subtitleEditor;
    private SharedPreferences.Editor audioEditor;
    private SharedPreferences.Editor videoEditor;
    private TextView playerOverlayInfo;
    private NSTIJKPlayerRecording playerView;
    private PlayerMediaController mediaController;
    private SharedPreferences seekPrefs;
    private SharedPreferences.Editor seekEditor;
    private SharedPreferences loginPrefs;
    private SharedPreferences loginPrefsCopy;
    private SharedPreferences codecPrefs;
    private SharedPreferences formatPrefs;
    private SharedPreferences playingPrefs;
    private SharedPreferences playingPositionPrefs;
    private SharedPreferences subtitlePrefs;
    private SharedPreferences audioPrefs;
    private SharedPreferences videoPrefs;
    private SimpleDateFormat timeFormatter;
    private AppCompatImageView categoryBackButton;
    private AppCompatImageView categoryFwdButton;
    private ArrayList<StreamItem> streams;
    private ArrayList<StreamItem> filteredStreams;
    private ArrayList<StreamItem> favoriteStreams;
    private ArrayList<EpgEntry> epgItems;
    private ArrayList<EpgEntry> filteredEpgItems;
    private ArrayList<EpgEntry> categoryItems;
    private ArrayList<EpgEntry> filteredCategoryItems;
    private ArrayList<EpgEntry> searchResults;
    private int categoryIndex = 0;
    /**
     * Episode list set from StreamRepository in onCreate. Its indexes are the player's window
     * indexes that previous/next step through.
     */
    private List<StreamInfo> streamList = new ArrayList();
    private ArrayList<String> recentChannels = new ArrayList<>();
    private int stateFlag = 0;
    StringBuilder channelJumpBuilder = new StringBuilder();
    int selectedIndex = -1;
    private Boolean autoResume = false;
    private String baseUrl = "";
    /**
     * Starts as the VIDEO_NUM extra and is then replaced by the stream id of each episode chosen
     * with previous/next.
     */
    private int currentStreamId = 0;
    /**
     * Net seek in milliseconds from forward (+10000) and rewind (-10000) presses that have not
     * been applied yet. Both buttons share it, so two forward presses and one rewind inside the
     * one-second window net +10000.
     */
    private int seekOffsetMs = 0;
    /**
     * Background thread running ClockTask. onCreate starts it and onDestroy interrupts it, which
     * ends its loop.
     */
    private Thread clockThread;
    /**
     * Stream id of the episode that onResume plays. It starts from OPENED_STREAM_ID, and
     * previous/next update it, so a later resume plays the last chosen episode.
     */
    private int openedStreamId = -1;
    /**
     * Static, so it is shared by every instance of this activity and reassigned by each onCreate.
     */
    private static SharedPreferences timeFormatPrefs;

    /**
     * Scans the list from the start and returns the index of the first entry whose parsed episode
     * info equals targetId. When no entry matches, or the list is empty, it returns 0, so an
     * unknown id falls back to the first episode. Callers that index the list with the result must
     * make sure the list is not empty. Example: ids [101, 102, 103] with target 102 give 1, and
     * target 999 gives 0.
     */
    private int findEpisodeIndex(List<StreamInfo> streamInfos, int targetId) {
        for (int i = 0; i < streamInfos.size(); i++) {
            if (AppUtils.parseStreamId(streamInfos.get(i).getEpisodeInfo()) == targetId) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Builds a full-screen, focusable popup holding the video, audio and subtitle track radio
     * groups, with their "no track" labels and subtitle delay controls, and hands them to the
     * player view to fill. Nothing happens when the player view is null.
     */
    @SuppressLint({"ResourceType"})
    private void showSubtitlePopup(final Context context) {
        if (this.playerView != null) {
            RadioGroup radioGroup = (RadioGroup) findViewById(R.id.subtitle_radio_group);
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            assert layoutInflater != null;
            View popupView = layoutInflater.inflate(R.layout.subtitle_layout, radioGroup);
            this.subtitlePopup = new PopupWindow(context);
            this.subtitlePopup.setContentView(popupView);
            this.subtitlePopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            this.subtitlePopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            this.subtitlePopup.setFocusable(true);
            // Calls the player's hideSystemUi each time the popup closes, whichever way it was
            // dismissed.
            this.subtitlePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (NSTIJKPlayerSeriesActivity.this.playerView != null) {
                        NSTIJKPlayerSeriesActivity.this.playerView.hideSystemUi();
                    }
                }
            });
            RelativeLayout subtitlesLayout = (RelativeLayout) popupView.findViewById(R.id.rl_subtitle_layout);
            RadioGroup subtitleRadioGroup = (RadioGroup) popupView.findViewById(R.id.subtitle_radio_group);
            RadioGroup audioRadioGroup = (RadioGroup) popupView.findViewById(R.id.audio_radio_group);
            RadioGroup videoRadioGroup = (RadioGroup) popupView.findViewById(R.id.video_radio_group);
            // These labels are stored in fields and passed to setupTrackSelectors together with
            // their radio groups and the popup window.
            this.noAudioTrackText = (TextView) popupView.findViewById(R.id.tv_no_audio_track);
            this.noSubtitleTrackText = (TextView) popupView.findViewById(R.id.tv_no_subtitle_track);
            this.noVideoTrackText = (TextView) popupView.findViewById(R.id.tv_no_video_track);
            this.subtitleDelayPlusButton = popupView.findViewById(R.id.subtitle_delay_plus);
            this.subtitleDelayText = (TextView) popupView.findViewById(R.id.subtitle_delay_ms);
            this.subtitleDelayMinusButton = popupView.findViewById(R.id.subtitle_delay_minus);
            this.browseSubtitleButton = (Button) popupView.findViewById(R.id.bt_browse_subtitle);
            if (this.playerView != null) {
                // The player view supplies the track entries and selection handling. This method
                // only provides the views and the window.
                this.playerView.setupTrackSelectors(videoRadioGroup, audioRadioGroup, subtitleRadioGroup, this.subtitlePopup, this.noVideoTrackText, this.noAudioTrackText, this.noSubtitleTrackText);
            }
            // Shows the popup anchored to its own content view, horizontally centred, with zero x
            // and y offsets.
            this.subtitlePopup.showAtLocation(popupView, Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * Starts the episode whose id matches targetStreamId, or the first episode if none matches. It
     * moves the player's window index there, stores the episode's info and list index, builds the
     * URL and starts playback with the controls hidden. A null or empty list does nothing; in that
     * case onResume calls showNoChannel instead.
     */
    private void playItem(List<StreamInfo> streamInfos, int targetStreamId) {
        if (streamInfos != null && streamInfos.size() > 0) {
            int episodeIndex = findEpisodeIndex(streamInfos, targetStreamId);
            String name = streamInfos.get(episodeIndex).getName();
            String episodeInfo = streamInfos.get(episodeIndex).getEpisodeInfo();
            int streamId = AppUtils.parseStreamId(streamInfos.get(episodeIndex).getEpisodeInfo());
            String extension = streamInfos.get(episodeIndex).getContainerExtension();
            // The window index is set before loading, so later previous/next presses step from
            // this episode.
            this.playerView.setCurrentWindowIndex(episodeIndex);
            // Stores the episode info under currentlyPlayingVideo and, below, the list index under
            // currentlyPlayingVideoPosition. Both editors commit asynchronously through apply().
            if (this.playingEditor != null) {
                this.playingEditor.putString("currentlyPlayingVideo", String.valueOf(streamInfos.get(episodeIndex).getEpisodeInfo()));
                this.playingEditor.apply();
            }
            if (this.playingPositionEditor != null) {
                this.playingPositionEditor.putString("currentlyPlayingVideoPosition", String.valueOf(episodeIndex));
                this.playingPositionEditor.apply();
            }
            this.currentStreamNum = streamId;
            this.playerView.setTitle(episodeInfo + " - " + name);
            // Both branches leave fullScreen equal to the player's current full-screen value.
            if (this.playerView.getFullScreenValue()) {
                this.fullScreen = this.playerView.getFullScreenValue();
            } else {
                this.fullScreen = false;
            }
            // Clears the player's pending messages before the new URI is set, the same order the
            // previous/next loaders use.
            this.playerView.clearPendingMessages();
            // Example: stream id 1234 with extension mkv gives streamBaseUrl + "1234.mkv".
            Uri uri = Uri.parse(this.streamBaseUrl + streamId + "." + extension);
            this.playerView.setVideoUri(uri, this.fullScreen, name);
            // Zeroes the error-retry count and clears the reconnect and completion flags for the
            // new stream. seekRestored is set to true here, while the previous/next loaders set it
            // to false.
            this.playerView.errorRetries = 0;
            this.playerView.reconnecting = false;
            this.playerView.seekRestored = true;
            this.playerView.playbackCompleted = false;
            this.playerView.start();
            // onResume calls restorePlayer right after this, which shows the controls again and
            // starts the auto-hide timer.
            hideControls();
        }
    }

    /**
     * Posts one hide of the controls 7000 ms from now. Every caller here calls cancelControlsHide
     * first, so only one hide is pending and each interaction restarts the full seven seconds.
     */
    private void scheduleControlsHide() {
        this.controlsHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                NSTIJKPlayerSeriesActivity.this.hideControls();
                if (AppConfig.showWatermark) {
                    NSTIJKPlayerSeriesActivity.this.findViewById(R.id.watrmrk).setVisibility(View.VISIBLE);
                }
            }
        }, 7000L);
    }

    /**
     * removeCallbacksAndMessages(null) removes every callback queued on controlsHandler, not only
     * the hide task.
     */
    private void cancelControlsHide() {
        this.controlsHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Used after playback starts. The play and pause buttons are switched together so exactly one
     * of them shows.
     */
    private void showPauseButton() {
        this.playButton.setVisibility(View.GONE);
        this.pauseButton.setVisibility(View.VISIBLE);
    }

    /**
     * Used after pausing. It also shows the watermark when it is enabled.
     */
    private void showPlayButton() {
        this.pauseButton.setVisibility(View.GONE);
        this.playButton.setVisibility(View.VISIBLE);
        if (AppConfig.showWatermark) {
            findViewById(R.id.watrmrk).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores the current position in milliseconds, as a string, under currentSeekTime. The decoder
     * switch calls it just before reopening the video. Nothing is stored when the player view is
     * null.
     */
    private void saveSeekPosition() {
        if (this.playerView != null) {
            long position = this.playerView.getCurrentPosition();
            this.seekPrefs = getSharedPreferences("currentSeekTime", Context.MODE_PRIVATE);
            this.seekEditor = this.seekPrefs.edit();
            this.seekEditor.putString("currentSeekTime", String.valueOf(position));
            this.seekEditor.apply();
        }
    }

    /**
     * Only moves the player's window index back one step, wrapping from the first episode to the
     * last; the caller does the loading. Example with four episodes: index 0 becomes 3 and index 2
     * becomes 1. A null or empty list leaves the index unchanged.
     */
    private void playPrevious() {
        if (this.streamList == null || this.streamList.isEmpty()) return;
        int currentIndex = this.playerView.getCurrentWindowIndex();
        if (currentIndex == 0) {
            this.playerView.setCurrentWindowIndex(this.streamList.size() - 1);
        } else {
            this.playerView.setCurrentWindowIndex(currentIndex - 1);
        }
    }

    /**
     * Moves the window index forward one step, wrapping from the last episode to the first.
     * Example with four episodes: index 3 becomes 0 and index 1 becomes 2. The caller then loads
     * the episode at the new index.
     */
    private void playNext() {
        int currentIndex = this.playerView.getCurrentWindowIndex();
        if (currentIndex == this.streamList.size() - 1) {
            this.playerView.setCurrentWindowIndex(0);
        } else {
            this.playerView.setCurrentWindowIndex(currentIndex + 1);
        }
    }

    /**
     * Sets suppressSearch before collapsing the toolbar's action view, so the next query-text
     * change is ignored rather than treated as a new search. It also hides the no-record label
     * unless keepNoRecord is set.
     */
    private void collapseSearch() {
        this.suppressSearch = true;
        this.toolbar.collapseActionView();
        if (this.noRecordText != null && !this.keepNoRecord) {
            this.noRecordText.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces playback with the "no channel found" status. It hides the controls and the subtitle
     * surface and hides the watermark, which the other visibility methods here only ever show.
     */
    public void showNoChannel() {
        hideControls();
        if (this.subtitleSurface != null) {
            this.subtitleSurface.setVisibility(View.GONE);
        }
        this.videoStatusLayout.setVisibility(View.VISIBLE);
        this.videoStatusText.setText(getResources().getString(R.string.no_channel_found));
        if (AppConfig.showWatermark) {
            findViewById(R.id.watrmrk).setVisibility(View.GONE);
        }
    }

    /**
     * ClockTask calls this from its background thread, so all view work is posted with
     * runOnUiThread. Any exception while formatting is discarded, so a failed tick keeps the
     * previous text and the next tick tries again. Null labels are skipped.
     */
    public void updateClock() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The Date.toString text of the current time is passed to getFormattedDate for
                    // the date label. The time label comes from getFormattedTime using the
                    // activity context.
                    String time = Calendar.getInstance().getTime().toString();
                    String formattedTime = AppUtils.getFormattedTime(NSTIJKPlayerSeriesActivity.this.activityContext);
                    final String formattedDate = AppUtils.getFormattedDate(time);
                    if (NSTIJKPlayerSeriesActivity.this.timeText != null) {
                        NSTIJKPlayerSeriesActivity.this.timeText.setText(formattedTime);
                    }
                    if (NSTIJKPlayerSeriesActivity.this.dateText != null) {
                        NSTIJKPlayerSeriesActivity.this.dateText.setText(formattedDate);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Shows the top box, the control bar and the seekbar/time row together. onClick tests the
     * control bar's visibility and the key and back handlers test the top box, so these views must
     * change in step.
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
     * Hides the same three views that showControls shows. When the watermark is enabled it is
     * shown here as well, so hiding the controls leaves it on screen.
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
     * Returns the player to its normal state: hides the system UI, shows the subtitle view, hides
     * the settings panel, reapplies fullScreen, then shows the controls and restarts the 7 s
     * auto-hide. onResume and clicks on the video box call it.
     */
    public void restorePlayer() {
        this.playerView.hideSystemUi();
        if (this.playerView != null && this.playerView.subtitleView != null) {
            this.playerView.subtitleView.setVisibility(View.VISIBLE);
        }
        this.settingsLayout.setVisibility(View.GONE);
        this.playerView.setFullScreen(this.fullScreen);
        cancelControlsHide();
        showControls();
        scheduleControlsHide();
    }

    /**
     * Resets the stored seek time to "0" before anything else, even when the press only hides the
     * controls. If the controls are visible, this press just hides them. A press with the controls
     * hidden leaves the activity with a fade transition.
     */
    @Override
    public void onBackPressed() {
        if (this.activityContext != null) {
            this.seekPrefs = this.activityContext.getSharedPreferences("currentSeekTime", Context.MODE_PRIVATE);
            this.seekEditor = this.seekPrefs.edit();
            this.seekEditor.putString("currentSeekTime", "0");
            this.seekEditor.apply();
        }
        if (findViewById(R.id.app_video_top_box).getVisibility() == View.VISIBLE) {
            hideControls();
            return;
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
    }

    /**
     * Most cases act only while the control bar is visible and then return. While it is hidden
     * they break out of the switch, and the code after the switch only shows the controls, so the
     * first press reveals them and a second press performs the action. The list button, video box,
     * audio button and unknown ids skip the visibility check.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.exo_prev:
                if (findViewById(R.id.controls).getVisibility() == View.VISIBLE) {
                    cancelControlsHide();
                    showControls();
                    scheduleControlsHide();
                    if (this.playerView != null) {
                        this.prevButton.requestFocus();
                        // Removing any pending delayed load means rapid presses load only the last
                        // chosen episode. The title and stored values still update on every press.
                        this.nextHandler.removeCallbacksAndMessages(null);
                        playPrevious();
                        this.isNavigating = true;
                        // Read after playPrevious has moved the index. The bounds check returns
                        // without loading when the list is null or the index is past its end.
                        final int currentWindowIndex = this.playerView.getCurrentWindowIndex();
                        if (this.streamList == null || currentWindowIndex > this.streamList.size() - 1) {
                            return;
                        }
                        final String streamName = this.streamList.get(currentWindowIndex).getName();
                        String episodeInfo = this.streamList.get(currentWindowIndex).getEpisodeInfo();
                        this.playerView.setTitle(episodeInfo + " - " + streamName);
                        this.currentStreamId = AppUtils.parseStreamId(episodeInfo);
                        this.openedStreamId = AppUtils.parseStreamId(episodeInfo);
                        this.playerView.clearPendingMessages();
                        // The episode loads 1500 ms later. Before loading, the stored audio, video
                        // and subtitle track choices are cleared, so the new episode starts with
                        // none stored. currentWindowIndex and streamName are captured per press,
                        // so the runnable loads exactly the episode this press chose.
                        this.nextHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                NSTIJKPlayerSeriesActivity.this.audioEditor.clear();
                                NSTIJKPlayerSeriesActivity.this.audioEditor.apply();
                                NSTIJKPlayerSeriesActivity.this.videoEditor.clear();
                                NSTIJKPlayerSeriesActivity.this.videoEditor.apply();
                                NSTIJKPlayerSeriesActivity.this.subtitleEditor.clear();
                                NSTIJKPlayerSeriesActivity.this.subtitleEditor.apply();
                                Uri uri = Uri.parse(NSTIJKPlayerSeriesActivity.this.streamBaseUrl + AppUtils.parseStreamId(NSTIJKPlayerSeriesActivity.this.streamList.get(currentWindowIndex).getEpisodeInfo()) + "." + NSTIJKPlayerSeriesActivity.this.streamList.get(currentWindowIndex).getContainerExtension());
                                NSTIJKPlayerSeriesActivity.this.playerView.setVideoUri(uri, NSTIJKPlayerSeriesActivity.this.fullScreen, streamName);
                                NSTIJKPlayerSeriesActivity.this.playerView.errorRetries = 0;
                                NSTIJKPlayerSeriesActivity.this.playerView.reconnecting = false;
                                NSTIJKPlayerSeriesActivity.this.playerView.seekRestored = false;
                                NSTIJKPlayerSeriesActivity.this.playerView.start();
                            }
                        }, 1500L);
                        // The stream id and the stored episode info and index are updated now, at
                        // press time, before the delayed load runs.
                        this.currentStreamNum = AppUtils.parseStreamId(this.streamList.get(currentWindowIndex).getEpisodeInfo());
                        if (this.playingEditor != null) {
                            this.playingEditor.putString("currentlyPlayingVideo", String.valueOf(this.streamList.get(currentWindowIndex).getEpisodeInfo()));
                            this.playingEditor.apply();
                        }
                        if (this.playingPositionEditor != null) {
                            this.playingPositionEditor.putString("currentlyPlayingVideoPosition", String.valueOf(currentWindowIndex));
                            this.playingPositionEditor.apply();
                        }
                    }
                    return;
                }
                break;
            case R.id.exo_next:
                if (findViewById(R.id.controls).getVisibility() == View.VISIBLE) {
                    cancelControlsHide();
                    showControls();
                    scheduleControlsHide();
                    if (this.playerView != null) {
                        this.nextButton.requestFocus();
                        this.nextHandler.removeCallbacksAndMessages(null);
                        this.isNavigating = true;
                        // Same flow as the previous button, but isNavigating is set before the
                        // index moves. Its loader also clears playbackCompleted, which the
                        // previous loader leaves as it is.
                        playNext();
                        final int currentWindowIndex = this.playerView.getCurrentWindowIndex();
                        if (this.streamList == null || currentWindowIndex > this.streamList.size() - 1) {
                            return;
                        }
                        final String streamName = this.streamList.get(currentWindowIndex).getName();
                        String episodeInfo = this.streamList.get(currentWindowIndex).getEpisodeInfo();
                        this.currentStreamId = AppUtils.parseStreamId(episodeInfo);
                        this.openedStreamId = AppUtils.parseStreamId(episodeInfo);
                        this.playerView.setTitle(episodeInfo + " - " + streamName);
                        this.playerView.clearPendingMessages();
                        this.nextHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                NSTIJKPlayerSeriesActivity.this.audioEditor.clear();
                                NSTIJKPlayerSeriesActivity.this.audioEditor.apply();
                                NSTIJKPlayerSeriesActivity.this.videoEditor.clear();
                                NSTIJKPlayerSeriesActivity.this.videoEditor.apply();
                                NSTIJKPlayerSeriesActivity.this.subtitleEditor.clear();
                                NSTIJKPlayerSeriesActivity.this.subtitleEditor.apply();
                                Uri uri = Uri.parse(NSTIJKPlayerSeriesActivity.this.streamBaseUrl + AppUtils.parseStreamId(NSTIJKPlayerSeriesActivity.this.streamList.get(currentWindowIndex).getEpisodeInfo()) + "." + NSTIJKPlayerSeriesActivity.this.streamList.get(currentWindowIndex).getContainerExtension());
                                NSTIJKPlayerSeriesActivity.this.playerView.setVideoUri(uri, NSTIJKPlayerSeriesActivity.this.fullScreen, streamName);
                                NSTIJKPlayerSeriesActivity.this.playerView.seekRestored = false;
                                NSTIJKPlayerSeriesActivity.this.playerView.playbackCompleted = false;
                                NSTIJKPlayerSeriesActivity.this.playerView.errorRetries = 0;
                                NSTIJKPlayerSeriesActivity.this.playerView.reconnecting = false;
                                NSTIJKPlayerSeriesActivity.this.playerView.start();
                            }
                        }, 1500L);
                        this.currentStreamNum = AppUtils.parseStreamId(this.streamList.get(currentWindowIndex).getEpisodeInfo());
                        if (this.playingEditor != null) {
                            this.playingEditor.putString("currentlyPlayingVideo", String.valueOf(this.streamList.get(currentWindowIndex).getEpisodeInfo()));
                            this.playingEditor.apply();
                        }
                        if (this.playingPositionEditor != null) {
                            this.playingPositionEditor.putString("currentlyPlayingVideoPosition", String.valueOf(currentWindowIndex));
                            this.playingPositionEditor.apply();
                        }
                    }
                    return;
                }
                break;
            case R.id.exo_ffwd:
                if (findViewById(R.id.controls).getVisibility() == View.VISIBLE) {
                    cancelControlsHide();
                    showControls();
                    scheduleControlsHide();
                    if (this.playerView != null) {
                        this.seekHandler.removeCallbacksAndMessages(null);
                        // Each forward press adds 10 s to the pending offset and restarts the
                        // one-second timer, and the overlay shows the net offset. Example: two
                        // quick presses show "+20s", and one second after the second press the
                        // player seeks to position + 20000 ms.
                        this.seekOffsetMs += 10000;
                        if (this.seekOffsetMs > 0) {
                            this.seekOverlayText.setText("+" + (this.seekOffsetMs / 1000) + "s");
                        } else {
                            // A zero or negative net offset is shown without a plus sign. Integer
                            // division makes -10000 show as "-10s" and 0 show as "0s".
                            this.seekOverlayText.setText("" + (this.seekOffsetMs / 1000) + "s");
                        }
                        this.seekOverlayLayout.setVisibility(View.VISIBLE);
                        this.seekHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Adds the net offset to the position at the moment the timer
                                // fires, then zeroes the offset so the next press starts a new
                                // total.
                                NSTIJKPlayerSeriesActivity.this.playerView.seekTo(NSTIJKPlayerSeriesActivity.this.playerView.getCurrentPosition() + NSTIJKPlayerSeriesActivity.this.seekOffsetMs);
                                NSTIJKPlayerSeriesActivity.this.seekOffsetMs = 0;
                                NSTIJKPlayerSeriesActivity.this.seekOverlayHandler.removeCallbacksAndMessages(null);
                                // The overlay hides 3 s after the seek, and the offset is zeroed
                                // again at that point.
                                NSTIJKPlayerSeriesActivity.this.seekOverlayHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        NSTIJKPlayerSeriesActivity.this.seekOffsetMs = 0;
                                        NSTIJKPlayerSeriesActivity.this.seekOverlayLayout.setVisibility(View.GONE);
                                    }
                                }, 3000L);
                            }
                        }, 1000L);
                        return;
                    }
                    return;
                }
                break;
            case R.id.exo_pause:
                // Pauses, then swaps in the play button and focuses it, so the next select press
                // reverses the action. The pauseButton null test guards the swap.
                if (findViewById(R.id.controls).getVisibility() == View.VISIBLE) {
                    cancelControlsHide();
                    showControls();
                    scheduleControlsHide();
                    if (this.pauseButton != null) {
                        this.playerView.pause();
                        showPlayButton();
                        this.playButton.requestFocus();
                    }
                    return;
                }
                break;
            // Mirror of the pause case: it starts playback, shows the pause button and gives it
            // focus.
            case R.id.exo_play:
                if (findViewById(R.id.controls).getVisibility() == View.VISIBLE) {
                    cancelControlsHide();
                    showControls();
                    scheduleControlsHide();
                    if (this.playButton != null) {
                        this.playerView.start();
                        showPauseButton();
                        this.pauseButton.requestFocus();
                    }
                    return;
                }
                break;
            case R.id.exo_info:
                if (findViewById(R.id.controls).getVisibility() == View.VISIBLE) {
                    if (this.playerView != null) {
                        this.playerView.showMediaInfo();
                    }
                    return;
                }
                break;
            // Pressing the hardware-decoder button switches to software decoding. It swaps which
            // decoder button is visible, saves the position, stores the software decoder string
            // under pref.using_media_codec, and reopens and starts the video with seekRestored set
            // to true. The two branches differ only in the preference write.
            case R.id.exo_decoder_hw:
                if (findViewById(R.id.controls).getVisibility() == View.VISIBLE) {
                    this.decoderSwButton.setVisibility(View.VISIBLE);
                    this.decoderHwButton.setVisibility(View.GONE);
                    if (this.playerView != null) {
                        this.decoderSwButton.requestFocus();
                        saveSeekPosition();
                        this.codecPrefs = getSharedPreferences("pref.using_media_codec", Context.MODE_PRIVATE);
                        this.codecEditor = this.codecPrefs.edit();
                        if (this.codecEditor != null) {
                            this.codecEditor.putString("pref.using_media_codec", getResources().getString(R.string.software_decoder));
                            this.codecEditor.apply();
                            this.playerView.seekRestored = true;
                            this.playerView.openVideo();
                            this.playerView.start();
                        } else {
                            this.playerView.seekRestored = true;
                            this.playerView.openVideo();
                            this.playerView.start();
                        }
                    }
                    return;
                }
                break;
            // Reverse of the case above: it stores the hardware decoder string and reopens the
            // video the same way.
            case R.id.exo_decoder_sw:
                if (findViewById(R.id.controls).getVisibility() == View.VISIBLE) {
                    this.decoderHwButton.setVisibility(View.VISIBLE);
                    this.decoderSwButton.setVisibility(View.GONE);
                    if (this.playerView != null) {
                        this.decoderHwButton.requestFocus();
                        saveSeekPosition();
                        this.codecPrefs = getSharedPreferences("pref.using_media_codec", Context.MODE_PRIVATE);
                        this.codecEditor = this.codecPrefs.edit();
                        if (this.codecEditor != null) {
                            this.codecEditor.putString("pref.using_media_codec", getResources().getString(R.string.hardware_decoder));
                            this.codecEditor.apply();
                            this.playerView.seekRestored = true;
                            this.playerView.openVideo();
                            this.playerView.start();
                        } else {
                            this.playerView.seekRestored = true;
                            this.playerView.openVideo();
                            this.playerView.start();
                        }
                    }
                    return;
                }
                break;
            // The audio button returns with no action. Unlike the guarded cases, it does not
            // reveal hidden controls.
            case R.id.vlc_exo_audio:
                return;
            // Restarts the auto-hide timer and opens the track-selection popup.
            case R.id.exo_subtitle:
                if (findViewById(R.id.controls).getVisibility() == View.VISIBLE) {
                    cancelControlsHide();
                    showControls();
                    scheduleControlsHide();
                    showSubtitlePopup(this.activityContext);
                    return;
                }
                break;
            case R.id.exo_rew:
                if (findViewById(R.id.controls).getVisibility() == View.VISIBLE) {
                    cancelControlsHide();
                    showControls();
                    scheduleControlsHide();
                    // Rewind acts only while the video is playing. When paused, it returns without
                    // changing the offset or showing the overlay.
                    if (this.playerView != null && this.playerView.isPlaying()) {
                        this.seekHandler.removeCallbacksAndMessages(null);
                        this.seekOffsetMs -= 10000;
                        if (this.seekOffsetMs > 0) {
                            this.seekOverlayText.setText("+" + (this.seekOffsetMs / 1000) + "s");
                        } else {
                            this.seekOverlayText.setText("" + (this.seekOffsetMs / 1000) + "s");
                        }
                        this.seekOverlayLayout.setVisibility(View.VISIBLE);
                        this.seekHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The target is clamped at 0. Example: position 5000 with offset
                                // -10000 seeks to 0 rather than -5000.
                                if ((NSTIJKPlayerSeriesActivity.this.playerView.getCurrentPosition() + NSTIJKPlayerSeriesActivity.this.seekOffsetMs) > 0) {
                                    NSTIJKPlayerSeriesActivity.this.playerView.seekTo(NSTIJKPlayerSeriesActivity.this.playerView.getCurrentPosition() + NSTIJKPlayerSeriesActivity.this.seekOffsetMs);
                                } else {
                                    NSTIJKPlayerSeriesActivity.this.playerView.seekTo(0);
                                }
                                NSTIJKPlayerSeriesActivity.this.seekOffsetMs = 0;
                                NSTIJKPlayerSeriesActivity.this.seekOverlayHandler.removeCallbacksAndMessages(null);
                                NSTIJKPlayerSeriesActivity.this.seekOverlayHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        NSTIJKPlayerSeriesActivity.this.seekOffsetMs = 0;
                                        NSTIJKPlayerSeriesActivity.this.seekOverlayLayout.setVisibility(View.GONE);
                                    }
                                }, 3000L);
                            }
                        }, 1000L);
                        return;
                    }
                    return;
                }
                break;
            // Shows or hides the app bar that holds the toolbar, with no check of the controls'
            // visibility, and asks for focus on it.
            case R.id.btn_list:
                if (this.appBar != null) {
                    toggleView(this.appBar);
                    this.appBar.requestFocusFromTouch();
                    return;
                }
                return;
            // Cycles the player's aspect ratio and restarts the auto-hide timer.
            case R.id.btn_aspect_ratio:
                if (findViewById(R.id.controls).getVisibility() == View.VISIBLE) {
                    cancelControlsHide();
                    showControls();
                    scheduleControlsHide();
                    if (this.playerView != null) {
                        this.playerView.toggleAspectRatio();
                        return;
                    }
                    return;
                }
                break;
            // A click on the video box restores the player whatever state the controls are in.
            case R.id.app_video_box:
                restorePlayer();
                return;
            default:
                return;
        }
        // Controls were hidden: the first press only brings them back.
        cancelControlsHide();
        showControls();
        scheduleControlsHide();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    protected void onCreate(Bundle bundle) {
        // requestWindowFeature has to run before any content is set, so it comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(bundle);
        setContentView(R.layout.nst_vlc_player_series);
        overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
        this.activityContext = this;
        this.loginPrefs = getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
        // Opens the same loginPrefs file as the line above, through activityContext.
        this.loginPrefsCopy = this.activityContext.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
        this.codecPrefs = this.activityContext.getSharedPreferences("pref.using_media_codec", Context.MODE_PRIVATE);
        this.formatPrefs = this.activityContext.getSharedPreferences("allowedFormat", Context.MODE_PRIVATE);
        this.playingPrefs = getSharedPreferences("currentlyPlayingVideo", Context.MODE_PRIVATE);
        this.playingEditor = this.playingPrefs.edit();
        this.playingPositionPrefs = getSharedPreferences("currentlyPlayingVideoPosition", Context.MODE_PRIVATE);
        this.playingPositionEditor = this.playingPositionPrefs.edit();
        this.subtitlePrefs = this.activityContext.getSharedPreferences("currentSubtitleTrack", Context.MODE_PRIVATE);
        this.audioPrefs = this.activityContext.getSharedPreferences("currentAudioTrack", Context.MODE_PRIVATE);
        this.videoPrefs = this.activityContext.getSharedPreferences("currentVideoTrack", Context.MODE_PRIVATE);
        this.audioEditor = this.audioPrefs.edit();
        this.videoEditor = this.videoPrefs.edit();
        this.subtitleEditor = this.subtitlePrefs.edit();
        // The audio, video and subtitle track preferences are cleared on every create, so a new
        // session starts with no stored track choice.
        this.audioEditor.clear();
        this.audioEditor.apply();
        this.videoEditor.clear();
        this.videoEditor.apply();
        this.subtitleEditor.clear();
        this.subtitleEditor.apply();
        String username = this.loginPrefs.getString("username", "");
        String password = this.loginPrefs.getString("password", "");
        this.allowedFormat = this.formatPrefs.getString("allowedFormat", "");
        String serverUrl = this.loginPrefs.getString("serverUrl", "");
        String serverPort = this.loginPrefs.getString("serverPort", "");
        // Defaults to 0 when the extra is absent. findEpisodeIndex then matches only an episode
        // whose id parses to 0, otherwise it falls back to the first episode.
        this.openedStreamId = getIntent().getIntExtra("OPENED_STREAM_ID", 0);
        this.currentStreamId = getIntent().getIntExtra("VIDEO_NUM", 0);
        getIntent().getIntExtra("OPENED_CAT_ID", 0);
        this.currentStreamId = getIntent().getIntExtra("VIDEO_NUM", 0);
        getIntent().getStringExtra("STREAM_TYPE");
        getIntent().getStringExtra("VIDEO_TITLE");
        getIntent().getStringExtra("EPG_CHANNEL_ID");
        getIntent().getStringExtra("EPG_CHANNEL_LOGO");
        this.baseUrl = "http://" + serverUrl + ":" + serverPort + "/series/" + username + "/" + password + "/";
        this.streamBaseUrl = AppUtils.normalizeUrl(this.baseUrl);
        this.channelStore = new ChannelLoader(this);
        this.dataHelper = new DatabaseHelper(this.activityContext);
        this.nextHandler = new Handler();
        this.controlsHandler = new Handler();
        this.idleHandler = new Handler();
        this.auxHandler = new Handler();
        this.extraHandler = new Handler();
        this.seekHandler = new Handler();
        this.seekOverlayHandler = new Handler();
        this.playerView = (NSTIJKPlayerRecording) findViewById(R.id.video_view);
        this.vlcSeekBar = (SeekBar) findViewById(R.id.vlcSeekbar);
        this.displayText = (TextView) findViewById(R.id.txtDisplay);
        this.seekOverlayLayout = (LinearLayout) findViewById(R.id.ll_seek_overlay);
        this.seekOverlayText = (TextView) findViewById(R.id.tv_seek_overlay);
        // Attaches the media controller and binds the player view to this activity, the seekbar
        // and the display text before any other view lookups.
        this.mediaController = new PlayerMediaController(this, false);
        this.playerView.setMediaController(this.mediaController);
        this.playerView.bindViews(this, this.playerView, this.vlcSeekBar, this.displayText);
        this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
        this.seekbarTimeLayout = (LinearLayout) findViewById(R.id.ll_seekbar_time);
        this.channelLogo = (ImageView) findViewById(R.id.iv_channel_logo);
        this.currentProgramText = (TextView) findViewById(R.id.tv_current_program);
        this.currentTimeText = (TextView) findViewById(R.id.tv_current_time);
        this.nextProgramText = (TextView) findViewById(R.id.tv_next_program);
        this.nextProgramTimeText = (TextView) findViewById(R.id.tv_next_program_time);
        this.categoryBackButton = (AppCompatImageView) findViewById(R.id.btn_category_back);
        this.categoryFwdButton = (AppCompatImageView) findViewById(R.id.btn_category_fwd);
        this.categoriesView = (TextView) findViewById(R.id.tv_categories_view);
        this.channelList = (RecyclerView) findViewById(R.id.my_recycler_view);
        this.loaderBar = (ProgressBar) findViewById(R.id.pb_loader);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.noStreamText = (TextView) findViewById(R.id.tv_noStream);
        this.noRecordText = (TextView) findViewById(R.id.tv_no_record_found);
        this.appBar = (AppBarLayout) findViewById(R.id.appbar_toolbar);
        this.settingsLayout = (RelativeLayout) findViewById(R.id.rl_settings);
        this.skyLayout = (RelativeLayout) findViewById(R.id.rl_nst_player_sky_layout);
        this.hideLayout1 = (LinearLayout) findViewById(R.id.ll_layout_to_hide_1);
        this.hideLayout4 = (LinearLayout) findViewById(R.id.ll_layout_to_hide_4);
        this.hideLayout5 = (RelativeLayout) findViewById(R.id.rl_layout_to_hide_5);
        this.hideLayout6 = (RelativeLayout) findViewById(R.id.rl_layout_to_hide_6);
        this.footerInfoLayout = (RelativeLayout) findViewById(R.id.rl_footer_info);
        this.videoBoxLayout = (RelativeLayout) findViewById(R.id.rl_video_box);
        this.epg1Layout = (LinearLayout) findViewById(R.id.ll_epg1_box);
        this.epg2Layout = (LinearLayout) findViewById(R.id.ll_epg2_box);
        this.epg3Layout = (LinearLayout) findViewById(R.id.ll_epg3_box);
        this.epg4Layout = (LinearLayout) findViewById(R.id.ll_epg4_box);
        this.noGuideLayout = (LinearLayout) findViewById(R.id.ll_no_guide);
        this.epgLoaderLayout = (LinearLayout) findViewById(R.id.ll_epg_loader);
        this.epg1DateText = (TextView) findViewById(R.id.tv_epg1_date);
        this.epg2DateText = (TextView) findViewById(R.id.tv_epg2_date);
        this.epg3DateText = (TextView) findViewById(R.id.tv_epg3_date);
        this.epg4DateText = (TextView) findViewById(R.id.tv_epg4_date);
        this.epg1ProgramText = (TextView) findViewById(R.id.tv_epg1_program);
        this.epg2ProgramText = (TextView) findViewById(R.id.tv_epg2_program);
        this.epg3ProgramText = (TextView) findViewById(R.id.tv_epg3_program);
        this.epg4ProgramText = (TextView) findViewById(R.id.tv_epg4_program);
        this.dateText = (TextView) findViewById(R.id.date);
        this.timeText = (TextView) findViewById(R.id.time);
        this.videoWidthText = (TextView) findViewById(R.id.tv_video_width);
        this.videoHeightText = (TextView) findViewById(R.id.tv_video_height);
        this.videoMarginRightText = (TextView) findViewById(R.id.tv_video_margin_right);
        this.playerOverlayInfo = (TextView) findViewById(R.id.player_overlay_info);
        this.channelJumpLayout = (LinearLayout) findViewById(R.id.ll_channel_jumping);
        this.channelJumpText = (TextView) findViewById(R.id.app_channel_jumping_text);
        this.vlcSeekBar = (SeekBar) findViewById(R.id.vlcSeekbar);
        this.videoStatusLayout = (LinearLayout) findViewById(R.id.app_video_status);
        this.videoStatusText = (TextView) findViewById(R.id.app_video_status_text);
        this.subtitleSurface = (SurfaceView) findViewById(R.id.subtitles_surface);
        this.displayText = (TextView) findViewById(R.id.txtDisplay);
        this.listLoader = (ProgressBar) findViewById(R.id.pb_listview_loader);
        // Loads the native ijkplayer libraries once per process and begins native profiling, which
        // onStop ends with native_profileEnd.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        // The search menu is inflated into the toolbar here and again in onCreateOptionsMenu.
        this.toolbar.inflateMenu(R.menu.menu_search);
        this.appBar.requestFocusFromTouch();
        setSupportActionBar(this.toolbar);
        // Starts the clock thread. It runs until onDestroy interrupts it, so the interrupt there
        // is what stops the updates.
        this.clockThread = new Thread(new ClockTask());
        this.clockThread.start();
        timeFormatPrefs = this.activityContext.getSharedPreferences("timeFormat", Context.MODE_PRIVATE);
        String timeFormatString = timeFormatPrefs.getString("timeFormat", "");
        // Formatter pattern read from the timeFormat preferences, with fixed US locale rules.
        this.timeFormatter = new SimpleDateFormat(timeFormatString, Locale.US);
        findViewById(R.id.exo_next).setOnClickListener(this);
        findViewById(R.id.exo_prev).setOnClickListener(this);
        this.categoriesLayout = (RelativeLayout) findViewById(R.id.rl_categories_view);
        this.categoryBackButton.setOnClickListener(this);
        this.categoryFwdButton.setOnClickListener(this);
        // Each control uses this activity as its listener. Some views are looked up and registered
        // twice; a view keeps a single click listener, so the second call replaces the first with
        // the same listener.
        this.playButton = findViewById(R.id.exo_play);
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        this.pauseButton = findViewById(R.id.exo_pause);
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        this.prevButton = findViewById(R.id.exo_prev);
        if (this.prevButton != null) {
            this.prevButton.setOnClickListener(this);
        }
        this.nextButton = findViewById(R.id.exo_next);
        if (this.nextButton != null) {
            this.nextButton.setOnClickListener(this);
        }
        this.listButton = findViewById(R.id.btn_list);
        if (this.listButton != null) {
            this.listButton.setOnClickListener(this);
        }
        this.aspectRatioButton = findViewById(R.id.btn_aspect_ratio);
        if (this.aspectRatioButton != null) {
            this.aspectRatioButton.setOnClickListener(this);
        }
        this.subtitleButton = findViewById(R.id.exo_subtitle);
        if (this.subtitleButton != null) {
            this.subtitleButton.setOnClickListener(this);
        }
        this.decoderSwButton = findViewById(R.id.exo_decoder_sw);
        if (this.decoderSwButton != null) {
            this.decoderSwButton.setOnClickListener(this);
        }
        this.decoderHwButton = findViewById(R.id.exo_decoder_hw);
        if (this.decoderHwButton != null) {
            this.decoderHwButton.setOnClickListener(this);
        }
        this.infoButton = findViewById(R.id.exo_info);
        if (this.infoButton != null) {
            this.infoButton.setOnClickListener(this);
        }
        this.audioButton = findViewById(R.id.vlc_exo_audio);
        if (this.audioButton != null) {
            this.audioButton.setOnClickListener(this);
        }
        this.playButton = findViewById(R.id.exo_play);
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        this.pauseButton = findViewById(R.id.exo_pause);
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        this.prevButton = findViewById(R.id.exo_prev);
        if (this.prevButton != null) {
            this.prevButton.setOnClickListener(this);
        }
        this.nextButton = findViewById(R.id.exo_next);
        if (this.nextButton != null) {
            this.nextButton.setOnClickListener(this);
        }
        this.fastForwardButton = findViewById(R.id.exo_ffwd);
        if (this.fastForwardButton != null) {
            this.fastForwardButton.setOnClickListener(this);
        }
        this.rewindButton = findViewById(R.id.exo_rew);
        if (this.rewindButton != null) {
            this.rewindButton.setOnClickListener(this);
        }
        this.listButton = findViewById(R.id.btn_list);
        if (this.listButton != null) {
            this.listButton.setOnClickListener(this);
        }
        this.aspectRatioButton = findViewById(R.id.btn_aspect_ratio);
        if (this.aspectRatioButton != null) {
            this.aspectRatioButton.setOnClickListener(this);
        }
        this.subtitleButton = findViewById(R.id.exo_subtitle);
        if (this.subtitleButton != null) {
            this.subtitleButton.setOnClickListener(this);
        }
        this.audioButton = findViewById(R.id.vlc_exo_audio);
        if (this.audioButton != null) {
            this.audioButton.setOnClickListener(this);
        }
        this.middleLayout = (RelativeLayout) findViewById(R.id.middle);
        this.streams = new ArrayList();
        this.filteredStreams = new ArrayList();
        this.favoriteStreams = new ArrayList();
        this.epgItems = new ArrayList();
        this.filteredEpgItems = new ArrayList();
        this.categoryItems = new ArrayList();
        this.filteredCategoryItems = new ArrayList();
        this.searchResults = new ArrayList();
        // onResume chooses between playItem and showNoChannel depending on whether this list is
        // empty.
        this.streamList = StreamRepository.getInstance().getEpisodeList();
        // The stored seek time is reset to "0" on every create.
        this.seekPrefs = this.activityContext.getSharedPreferences("currentSeekTime", Context.MODE_PRIVATE);
        this.seekEditor = this.seekPrefs.edit();
        this.seekEditor.putString("currentSeekTime", "0");
        this.seekEditor.apply();
    }

    /**
     * Expects the menu item at index 1 to have a submenu; the lookup fails if the menu layout
     * changes that. The loop centres each ActionMenuView in the toolbar vertically.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        this.toolbar.inflateMenu(R.menu.menu_search);
        this.optionsMenu = menu;
        this.selectedMenuItem = menu.getItem(1).getSubMenu().findItem(R.id.empty);
        TypedValue typedValue = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
        }
        for (int i = 0; i < this.toolbar.getChildCount(); i++) {
            View childAt = this.toolbar.getChildAt(i);
            if (childAt instanceof ActionMenuView) {
                ((Toolbar.LayoutParams) this.toolbar.getChildAt(i).getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
            }
        }
        return true;
    }

    /**
     * Interrupts the clock thread, drops any pending episode load so it cannot start after the
     * player is released, then releases the player.
     */
    protected void onDestroy() {
        super.onDestroy();
        this.clockThread.interrupt();
        this.nextHandler.removeCallbacksAndMessages(null);
        if (this.playerView != null) {
            this.playerView.release();
        }
    }

    /**
     * The channel up and down keys act on key down. They show the controls first, so the
     * performClick on exo_next or exo_prev passes onClick's visibility check and changes episode
     * at once.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        int repeatCount = keyEvent.getRepeatCount();
        int action = keyEvent.getAction();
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
        return super.onKeyDown(keyCode, keyEvent);
    }

    /**
     * Handles keys on release. D-pad up and down work like next and previous, showing the controls
     * first for the same reason as the channel keys. D-pad left and right only restart the hide
     * timer without showing the controls.
     */
    @Override
    public boolean onKeyUp(int key, KeyEvent event) {
        // True when the event is not a repeat. The play/pause toggles use it to tell the first
        // event from repeats.
        boolean firstRepeat = event.getRepeatCount() == 0;
        switch (key) {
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
            case KeyEvent.KEYCODE_DPAD_LEFT:
                cancelControlsHide();
                scheduleControlsHide();
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                cancelControlsHide();
                scheduleControlsHide();
                return true;
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // Select toggles the controls. When it shows them, it focuses pause if the video
                // is playing and play otherwise, so a second select acts on the right button.
                if (findViewById(R.id.app_video_top_box).getVisibility() == View.VISIBLE) {
                    hideControls();
                } else {
                    cancelControlsHide();
                    showControls();
                    scheduleControlsHide();
                    (playerView.isPlaying() ? pauseButton : playButton).requestFocus();
                }
                return true;
            case KeyEvent.KEYCODE_SPACE:
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                // Starts playback only for a non-repeat event while paused. Every other case
                // pauses, including repeat events that arrive while paused.
                if (firstRepeat && !playerView.isPlaying()) {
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
            // Stop and pause only ever pause, and only on a non-repeat event while playing.
            // Otherwise the key is still consumed and nothing happens.
            case KeyEvent.KEYCODE_MEDIA_STOP:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                if (firstRepeat && playerView.isPlaying()) {
                    cancelControlsHide();
                    showControls();
                    scheduleControlsHide();
                    playerView.pause();
                    showPlayButton();
                    playButton.requestFocus();
                }
                return true;
            // Shows the controls first so the simulated exo_rew click runs its seek branch instead
            // of only revealing the controls.
            case KeyEvent.KEYCODE_MEDIA_REWIND:
            case KeyEvent.KEYCODE_MEDIA_STEP_BACKWARD:
                cancelControlsHide();
                showControls();
                scheduleControlsHide();
                findViewById(R.id.exo_rew).performClick();
                return true;
            // Same reason as rewind: the simulated exo_ffwd click needs the controls visible to
            // add 10 s.
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
            case KeyEvent.KEYCODE_MEDIA_STEP_FORWARD:
                cancelControlsHide();
                showControls();
                scheduleControlsHide();
                findViewById(R.id.exo_ffwd).performClick();
                return true;
            // Play only starts playback. It does nothing while already playing or on a repeat
            // event.
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                if (firstRepeat && !playerView.isPlaying()) {
                    cancelControlsHide();
                    showControls();
                    scheduleControlsHide();
                    playerView.start();
                    showPauseButton();
                    pauseButton.requestFocus();
                }
                return true;
        }
        return super.onKeyUp(key, event);
    }

    /**
     * Drawer selections are not handled; returning false leaves the item unselected.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        return false;
    }

    /**
     * Collapses the search for any item and records it as the selected item. The ids are checked
     * with separate if statements, and every path except search ends at super. Home starts the
     * dashboard and finishes this activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        collapseSearch();
        this.selectedMenuItem = item;
        int id = item.getItemId();
        if (id == R.id.nav_home) {
            startActivity(new Intent(this, NewDashboardActivity.class));
            finish();
        }
        if (id == R.id.nav_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        }
        if (id == R.id.action_logout1 && this.activityContext != null) {
            // Logout only happens after the user confirms in the dialog. No just dismisses it.
            new AlertDialog.Builder(this.activityContext, R.style.AlertDialogCustom).setTitle(getResources().getString(R.string.logout_title)).setMessage(getResources().getString(R.string.logout_message)).setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppUtils.logoutUser(NSTIJKPlayerSeriesActivity.this.activityContext);
                }
            }).setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        }
        // Sets up the search view's hint and listener when the search item is chosen, then returns
        // true so super is not called.
        if (id == R.id.action_search) {
            this.searchView = (SearchView) MenuItemCompat.getActionView(item);
            this.searchView.setQueryHint(getResources().getString(R.string.search_channel));
            this.searchView.setIconifiedByDefault(false);
            this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String newText) {
                    // Skips the one text change that follows collapseSearch and clears the flag so
                    // later typing filters again.
                    if (NSTIJKPlayerSeriesActivity.this.suppressSearch) {
                        NSTIJKPlayerSeriesActivity.this.suppressSearch = false;
                    } else {
                        NSTIJKPlayerSeriesActivity.this.noRecordText.setVisibility(View.GONE);
                        // Filtering runs only when an adapter exists and the "no stream" label is
                        // not showing.
                        if (NSTIJKPlayerSeriesActivity.this.seriesAdapter != null && NSTIJKPlayerSeriesActivity.this.noStreamText != null && NSTIJKPlayerSeriesActivity.this.noStreamText.getVisibility() != View.VISIBLE) {
                            NSTIJKPlayerSeriesActivity.this.seriesAdapter.getFilter().filter(newText);
                            return false;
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
        // Asks for confirmation before AppUtils.loadChannelsAndVod reloads channels and VOD. No
        // cancels the dialog.
        if (id == R.id.menu_load_channels_vod1) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(activityContext.getResources().getString(R.string.confirm_to_refresh));
            alertDialogBuilder.setMessage(activityContext.getResources().getString(R.string.do_you_want_toproceed));
            alertDialogBuilder.setIcon(R.drawable.questionmark);
            alertDialogBuilder.setPositiveButton(activityContext.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    AppUtils.loadChannelsAndVod(activityContext);
                }
            });
            alertDialogBuilder.setNegativeButton(activityContext.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    arg0.cancel();
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
        // Same confirmation flow, but a yes calls AppUtils.loadTvGuide instead.
        if (id == R.id.menu_load_tv_guide1) {
            AlertDialog.Builder alertDialogBuilder2 = new AlertDialog.Builder(this);
            alertDialogBuilder2.setTitle(activityContext.getResources().getString(R.string.confirm_to_refresh));
            alertDialogBuilder2.setMessage(activityContext.getResources().getString(R.string.do_you_want_toproceed));
            alertDialogBuilder2.setIcon(R.drawable.questionmark);
            alertDialogBuilder2.setPositiveButton(activityContext.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    AppUtils.loadTvGuide(activityContext);
                }
            });
            alertDialogBuilder2.setNegativeButton(activityContext.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    arg0.cancel();
                }
            });
            AlertDialog alertDialog2 = alertDialogBuilder2.create();
            alertDialog2.show();
        }
        return super.onOptionsItemSelected(item);
    }

    protected void onPause() {
        super.onPause();
    }

    /**
     * Runs on the first start and on every return to this screen. Each time it calls playItem
     * again for openedStreamId, or shows the no-channel status when the list is empty, then
     * restores the player and its controls.
     */
    protected void onResume() {
        super.onResume();
        AppUtils.appResume(this.activityContext);
        collapseSearch();
        if (this.playerView != null) {
            this.playerView.hideSystemUi();
            if (this.streamList != null && this.streamList.size() != 0) {
                playItem(this.streamList, this.openedStreamId);
            } else {
                showNoChannel();
            }
            restorePlayer();
        }
    }

    /**
     * Stores the current position under currentSeekTime, then either releases the player or keeps
     * it for background playback.
     */
    protected void onStop() {
        if (this.playerView != null) {
            long currentPosition = this.playerView.getCurrentPosition();
            this.seekPrefs = this.activityContext.getSharedPreferences("currentSeekTime", Context.MODE_PRIVATE);
            this.seekEditor = this.seekPrefs.edit();
            this.seekEditor.putString("currentSeekTime", String.valueOf(currentPosition));
            this.seekEditor.apply();
            // Without background play, the player is released and reset and its holder detached.
            // With it, the holder is attached, so playback goes on after the activity stops.
            if (!this.playerView.isBackgroundPlayEnabled()) {
                this.playerView.release();
                this.playerView.resetPlayer(true);
                this.playerView.detachPlayerHolder();
            } else {
                this.playerView.attachPlayerHolder();
            }
            // Ends the native profiling begun in onCreate.
            IjkMediaPlayer.native_profileEnd();
        }
        super.onStop();
    }

    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    public void surfaceCreated(SurfaceHolder surfaceHolder) {
    }

    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }

    /**
     * Only flips between VISIBLE and GONE; a view that is INVISIBLE is left unchanged.
     */
    public void toggleView(View view) {
        if (view.getVisibility() == View.GONE) {
            view.setVisibility(View.VISIBLE);
        } else if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Body of the clock thread: it calls updateClock about every 500 ms until the thread is
     * interrupted.
     */
    class ClockTask implements Runnable {
        ClockTask() {
        }

        public void run() {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    NSTIJKPlayerSeriesActivity.this.updateClock();
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                    // Thread.sleep clears the interrupt flag when it throws, so the flag is set
                    // again here to end the while loop. Any other exception is ignored and the
                    // loop keeps running.
                    Thread.currentThread().interrupt();
                } catch (Exception e2) {
                }
            }
        }
    }
}
