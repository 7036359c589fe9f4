/*
 * Robolectric tests that drive the recordings player screen as a user would. Each test writes
 * empty .ts files into the app's files folder, registers a fake duration for each path with
 * ShadowMediaPlayer, and launches the activity. It then fires the render surface's callbacks by
 * hand and advances the main looper's fake clock, which lets playback, hide timers, retries and
 * delayed file switches run. Assertions read views, shared preferences, toasts, dialogs and the
 * video view's state. setUp must run before recording(), which writes into the folder that setUp
 * names, and start() must run before any helper that reads activity or player.
 */
package com.obdedex.supermiltonmoveiptvbox.view.ijkplayer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obdedex.supermiltonmoveiptvbox.view.activity.LoginActivity;
import com.obdedex.supermiltonmoveiptvbox.view.activity.NewDashboardActivity;
import com.obdedex.supermiltonmoveiptvbox.view.activity.SettingsActivity;
import com.obdedex.supermiltonmoveiptvbox.view.ijkplayer.widget.media.NSTIJKPlayerRecording;
import com.yougotv.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import panel.PanelServer;

/** The recordings player and its video view, driven as a user drives the screen. */
@RunWith(RobolectricTestRunner.class)
public class NSTIJKPlayerRecordingActivityTest {

    /**
     * Thirty minutes and one hour in milliseconds. Tests compare player.getDuration() with these
     * to tell which file is loaded, since both files are otherwise empty.
     */
    private static final int OLDER_MS = 1800000;
    private static final int NEWER_MS = 3600000;

    private Application app;
    private File recordings;
    private File older;
    private File newer;
    /**
     * Kept so that tests can drive the lifecycle themselves, for example pause, stop and destroy
     * when leaving.
     */
    private ActivityController<NSTIJKPlayerRecordingActivity> controller;
    private NSTIJKPlayerRecordingActivity activity;
    private NSTIJKPlayerRecording player;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Only the path is set here and the folder is not created, so a test that never calls
        // recording() launches with no recordings folder at all.
        recordings = new File(app.getFilesDir(), "recordings");
    }

    /**
     * Creates an empty file and registers MediaInfo(duration, 0) for its absolute path, so the
     * shadow player reports that duration and prepares with no delay. The assertTrue on
     * createNewFile fails if the name already exists, so each name can be used only once per test.
     */
    private File recording(String name, int durationMs, long lastModified) throws IOException {
        recordings.mkdirs();
        File file = new File(recordings, name);
        assertTrue(file.createNewFile());
        // The modification time is the only thing that makes one file newer than the other.
        file.setLastModified(lastModified);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return file;
    }

    /**
     * Gives newer.ts the later time (2e9 ms against 1e9 ms), so "next" from newer.ts reaches
     * older.ts, and "next" from older.ts wraps back to newer.ts.
     */
    private void twoRecordings() throws IOException {
        older = recording("older.ts", OLDER_MS, 1000000000L);
        newer = recording("newer.ts", NEWER_MS, 2000000000L);
    }

    /** Starts the screen as a launcher does: the newest recording (index 0) and its path. */
    private void start(File file) {
        Intent intent = new Intent(app, NSTIJKPlayerRecordingActivity.class).putExtra("VIDEO_NUM", 0);
        // With a null file the intent carries only VIDEO_NUM, which is how the no-recordings and
        // menu tests launch.
        if (file != null) {
            intent.putExtra("VIDEO_PATH", file.getAbsolutePath());
        }
        // setup() runs the activity through create, start, resume and visible, so the views and
        // the video view exist before the surface is faked.
        controller = Robolectric.buildActivity(NSTIJKPlayerRecordingActivity.class, intent).setup();
        activity = controller.get();
        player = (NSTIJKPlayerRecording) activity.findViewById(R.id.video_view);
        // The device creates the render view's surface once the window shows it.
        for (int i = 0; i < player.getChildCount(); i++) {
            if (player.getChildAt(i) instanceof SurfaceView) {
                ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) player.getChildAt(i)).getFakeSurfaceHolder();
                // The loop runs over a copy, so it stays valid if a callback changes the holder's
                // list while it runs.
                for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
                    callback.surfaceCreated(holder);
                    callback.surfaceChanged(holder, 0, 1280, 720);
                }
            }
        }
        // Runs the prepare and rendering-start work that was posted to the main looper, so each
        // test begins with the file already playing.
        idle(500);
    }

    private static void idle(long ms) {
        // Moves the fake clock forward and runs every task that falls due within that time. Every
        // delay in these tests is measured this way, not in real time.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** A click as the user makes it: the controls are on screen. */
    private void click(int id) {
        activity.showControls();
        activity.findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * Searches the views depth-first and returns true at the first TextView whose whole text
     * equals the given string.
     */
    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sends a fake menu item straight to onOptionsItemSelected and returns the newest dialog. The
     * test fails if that dialog is not showing, and the cast fails if it is not an AlertDialog.
     */
    private AlertDialog menuDialog(int itemId) {
        activity.onOptionsItemSelected(new RoboMenuItem(itemId));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return (AlertDialog) dialog;
    }

    /**
     * The refresh reaches the local panel server over real sockets, so this waits in real time: up
     * to 100 rounds of 50 ms, about 5 s. Each round idles the looper so that posted toasts appear.
     * The final assert reports the last toast seen.
     */
    private static void awaitToast(String message) throws InterruptedException {
        for (int i = 0; i < 100 && !message.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newestRecordingPlaysWithItsFileNameAsTitle() throws Exception {
        twoRecordings();
        start(newer);
        assertEquals("newer.ts", text(R.id.app_video_title));
        assertTrue(player.isPlaying());
        // A duration of NEWER_MS proves that newer.ts, not older.ts, was handed to the player.
        assertEquals(NEWER_MS, player.getDuration());
        // rendering start: the video replaces the loading view, pause replaces play
        assertEquals(View.GONE, visibility(R.id.app_video_loading));
        assertEquals(View.VISIBLE, visibility(R.id.video_view));
        assertEquals(View.VISIBLE, visibility(R.id.exo_pause));
        assertEquals(View.GONE, visibility(R.id.exo_play));
    }

    @Test
    public void seekBarAndTimeFollowPlayback() throws Exception {
        twoRecordings();
        start(newer);
        // 900000 ms is a quarter of the one-hour file, so the expected progress of 250 implies a
        // seek bar scale of 1000. The regex accepts minute 14 or 15 of 1:00:00.
        idle(900000);
        assertEquals(250, ((SeekBar) activity.findViewById(R.id.vlcSeekbar)).getProgress(), 1);
        assertTrue(text(R.id.txtDisplay), text(R.id.txtDisplay).matches("1[45]:\\d\\d/1:00:00"));
    }

    @Test
    public void nextAndPreviousSwitchFilesAfterTheirDelayAndWrap() throws Exception {
        twoRecordings();
        start(newer);
        // The title changes at once, but the file changes later. After 1000 ms the duration is
        // still NEWER_MS, and by 1600 ms it is OLDER_MS, so the switch delay lies between these
        // two.
        click(R.id.exo_next);
        assertEquals("older.ts", text(R.id.app_video_title));
        idle(1000);
        assertEquals(NEWER_MS, player.getDuration());
        idle(600);
        assertEquals(OLDER_MS, player.getDuration());
        assertTrue(player.isPlaying());

        click(R.id.exo_next); // last -> first
        idle(1600);
        assertEquals("newer.ts", text(R.id.app_video_title));
        assertEquals(NEWER_MS, player.getDuration());

        // CHANNEL_DOWN moves to the previous file, and from the first file it wraps to the last.
        activity.onKeyDown(KeyEvent.KEYCODE_CHANNEL_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CHANNEL_DOWN)); // first -> last
        idle(1600);
        assertEquals("older.ts", text(R.id.app_video_title));
        assertEquals(OLDER_MS, player.getDuration());
    }

    @Test
    public void endOfFilePlaysTheNext() throws Exception {
        twoRecordings();
        start(newer);
        // Runs past the end of the hour, with 5 s to spare for completion and the delayed switch.
        idle(NEWER_MS + 5000);
        assertEquals("older.ts", text(R.id.app_video_title));
        assertEquals(OLDER_MS, player.getDuration());
        assertTrue(player.isPlaying());
    }

    @Test
    public void afterAnErrorTheRetryResumesOnceAtTheSavedPosition() throws Exception {
        twoRecordings();
        // Registering a second MediaInfo for newer.ts replaces the one from twoRecordings. The new
        // one raises error what=1, extra=0 at 2.5 s of playback.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(NEWER_MS, 0);
        ShadowMediaPlayer.MediaEvent error = info.scheduleErrorAtOffset(2500, 1, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(newer.getAbsolutePath()), info);
        start(newer);
        idle(1500);
        // A drag on the seek bar just before the error: the controls hide 3 s later, while the
        // retry still waits.
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.vlcSeekbar);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(seekBar);
        listener.onStopTrackingTouch(seekBar);
        // Carries playback past the 2.5 s error offset.
        idle(2500);
        // Removing the event means the reloaded file no longer fails at 2.5 s, so a single retry
        // is enough.
        info.removeEvent(error);
        idle(3000);
        assertEquals("Playback error, retrying (1/5)", ShadowToast.getTextOfLatestToast());
        idle(10000);
        // reconnecting false shows that the retry has finished and no further retry is pending. A
        // position past 9 s shows that playback went on after it.
        assertFalse(player.reconnecting);
        assertTrue(player.getCurrentPosition() > 9000);
    }

    @Test
    public void leavingStopsTheClockThePendingSwitchAndTheProgressLoop() throws Exception {
        twoRecordings();
        start(newer);
        // Read by reflection before leaving, because the thread stops once the activity is
        // destroyed and the field is private.
        Thread clock = ReflectionHelpers.getField(activity, "clockThread");
        // Queues a delayed switch to the next file, which the destroy that follows must cancel.
        click(R.id.exo_next);
        controller.pause().stop().destroy();
        clock.join(2000);
        assertFalse(clock.isAlive());
        idle(10000);
        assertFalse(player.isPlaying());
        // A zero next-task time means that nothing at all remains scheduled on the main looper: no
        // switch, no progress update and no hide timer.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void controlsStayUpForTheDelayAsked() throws Exception {
        twoRecordings();
        start(newer);
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.vlcSeekbar);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(seekBar);
        // While a drag is in progress the top box stays up, even 6 s on.
        idle(6000);
        assertEquals(View.VISIBLE, visibility(R.id.app_video_top_box));
        listener.onStopTrackingTouch(seekBar);
        // Once the drag ends, the top box hides within 3.5 s.
        idle(3500);
        assertEquals(View.GONE, visibility(R.id.app_video_top_box));
    }

    @Test
    public void withoutRecordingsTheScreenSaysNoChannelAndNextPreviousDoNothing() throws Exception {
        // setUp never creates the folder, so this launch sees no recordings folder.
        start(null); // no recordings folder
        assertNoChannel();
        // Creates the folder holding a single file that is not a .ts file. The second launch must
        // still find nothing to play.
        recording("notes.txt", 1000, 1000000000L); // files, but no .ts among them
        start(null);
        assertNoChannel();
    }

    private void assertNoChannel() {
        assertEquals(View.VISIBLE, visibility(R.id.app_video_status));
        assertEquals(app.getString(R.string.no_channel_found), text(R.id.app_video_status_text));
        click(R.id.exo_next);
        click(R.id.exo_prev);
        // Together with the two clicks above, this covers next, previous and DPAD_DOWN on an empty
        // list. None of them may set a title or start playback.
        activity.onKeyUp(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
        idle(2000);
        assertEquals("", text(R.id.app_video_title));
        assertFalse(player.isPlaying());
    }

    @Test
    public void playAndPauseButtons() throws Exception {
        twoRecordings();
        start(newer);
        click(R.id.exo_pause);
        assertFalse(player.isPlaying());
        assertEquals(View.VISIBLE, visibility(R.id.exo_play));
        click(R.id.exo_play);
        assertTrue(player.isPlaying());
        assertEquals(View.VISIBLE, visibility(R.id.exo_pause));
    }

    @Test
    public void seekButtonsJumpTenSecondsAndShowTheJump() throws Exception {
        twoRecordings();
        start(newer);
        idle(60000);
        int before = player.getCurrentPosition();
        // Two presses add up to "+20s" in the overlay. After 1 s the position should be before +
        // 20000 + 1000 of playback = before + 21000, within 100 ms.
        click(R.id.exo_ffwd);
        click(R.id.exo_ffwd);
        assertEquals("+20s", text(R.id.tv_seek_overlay));
        assertEquals(View.VISIBLE, visibility(R.id.ll_seek_overlay));
        idle(1000);
        assertEquals(before + 21000, player.getCurrentPosition(), 100);
        // Pressed again before the overlay goes: only the new 10 s are added.
        before = player.getCurrentPosition();
        click(R.id.exo_ffwd);
        assertEquals("+10s", text(R.id.tv_seek_overlay));
        idle(1000);
        // The new jump is 10000, plus 1000 of playback.
        assertEquals(before + 11000, player.getCurrentPosition(), 100);
        // About 4 s after the last press, the overlay is gone.
        idle(3000);
        assertEquals(View.GONE, visibility(R.id.ll_seek_overlay));
        before = player.getCurrentPosition();
        click(R.id.exo_rew);
        assertEquals("-10s", text(R.id.tv_seek_overlay));
        idle(1000);
        // A 10000 rewind plus 1000 of playback gives before - 9000.
        assertEquals(before - 9000, player.getCurrentPosition(), 100);
    }

    @Test
    public void aspectRatioCyclesAndIsSaved() throws Exception {
        twoRecordings();
        start(newer);
        click(R.id.btn_aspect_ratio);
        assertEquals(View.VISIBLE, visibility(R.id.ll_aspect_ratio));
        // The first press lands on stored value 5 ("4:3"), and the next press wraps to 0, so 5 is
        // the last value in the cycle.
        assertEquals("4:3", text(R.id.app_aspect_ratio_text));
        assertEquals(5, app.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE).getInt("aspect_ratio", -1));
        click(R.id.btn_aspect_ratio); // wraps to the first
        assertEquals(app.getString(R.string.fit_parent), text(R.id.app_aspect_ratio_text));
        assertEquals(0, app.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE).getInt("aspect_ratio", -1));
        // The aspect-ratio label box hides about 3 s after the last press.
        idle(3100);
        assertEquals(View.GONE, visibility(R.id.ll_aspect_ratio));
    }

    @Test
    public void trackButtonOpensTheTrackPopup() throws Exception {
        twoRecordings();
        start(newer);
        click(R.id.exo_subtitle);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // filled by the video view: this file reports no tracks
        assertEquals(View.VISIBLE, popup.getContentView().findViewById(R.id.tv_no_audio_track).getVisibility());
    }

    @Test
    public void storedDecoderIsUsedAndSwitchResumesAtTheSavedPosition() throws Exception {
        twoRecordings();
        // The preference file and the key share the same name. Storing the hardware decoder text
        // before launch makes the screen start with the hardware button shown.
        app.getSharedPreferences("pref.using_media_codec", Context.MODE_PRIVATE).edit()
                .putString("pref.using_media_codec", app.getString(R.string.hardware_decoder)).apply();
        start(newer);
        assertEquals(View.VISIBLE, visibility(R.id.exo_decoder_hw));
        assertEquals(View.GONE, visibility(R.id.exo_decoder_sw));
        idle(20000);
        click(R.id.exo_decoder_hw);
        assertEquals(app.getString(R.string.software_decoder),
                app.getSharedPreferences("pref.using_media_codec", Context.MODE_PRIVATE).getString("pref.using_media_codec", ""));
        // The saved position is stored as a string in its own preference file. Over 15000 means it
        // was taken near the 20 s mark, not at 0.
        long saved = Long.parseLong(app.getSharedPreferences("currentSeekTime", Context.MODE_PRIVATE).getString("currentSeekTime", "0"));
        assertTrue(saved > 15000);
        idle(1500);
        assertEquals(View.VISIBLE, visibility(R.id.exo_decoder_sw));
        assertEquals(View.GONE, visibility(R.id.exo_decoder_hw));
        assertTrue(player.isPlaying());
        // After the decoder switch reloads the file, playback must not be behind the saved
        // position.
        assertTrue(player.getCurrentPosition() + " < " + saved, player.getCurrentPosition() >= saved);
    }

    @Test
    public void infoButtonShowsMediaInformation() throws Exception {
        twoRecordings();
        start(newer);
        click(R.id.exo_info);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View content = dialog.getWindow().getDecorView();
        assertTrue(showsText(content, app.getString(R.string.media_information)));
        assertTrue(showsText(content, "newer.ts"));
        // "01:00:00" is NEWER_MS formatted as hours, minutes and seconds.
        assertTrue(showsText(content, "01:00:00"));
    }

    @Test
    public void listButtonShowsTheAppBarWithSearch() throws Exception {
        twoRecordings();
        start(newer);
        assertEquals(View.GONE, visibility(R.id.appbar_toolbar));
        click(R.id.btn_list);
        assertEquals(View.VISIBLE, visibility(R.id.appbar_toolbar));
        MenuItem search = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        activity.onOptionsItemSelected(search);
        assertEquals(app.getString(R.string.search_channel), ((SearchView) search.getActionView()).getQueryHint().toString());
    }

    @Test
    public void menuHomeAndSettingsOpenTheirScreens() throws Exception {
        start(null);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.nav_settings));
        assertEquals(SettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Settings opens on top of the player, while home opens the dashboard and finishes the
        // player.
        assertFalse(activity.isFinishing());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.nav_home));
        assertEquals(NewDashboardActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void logoutAfterConfirmClearsAccountAndOpensLogin() throws Exception {
        // A stored username gives the logout something to clear.
        app.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE).edit().putString("username", "demo").apply();
        start(null);
        menuDialog(R.id.action_logout1).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        // Logout leaves loginPrefs completely empty, not just without the username.
        assertTrue(app.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE).getAll().isEmpty());
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refreshDialogsRefreshChannelsAndGuideOnYes() throws Exception {
        // Port 0 lets the server take a free port, which is read back with getPort(). The finally
        // block stops the server even when an assert fails.
        PanelServer panel = PanelServer.start(0, new File("stubs/panel/data"));
        try {
            app.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE).edit().putString("serverUrl", "127.0.0.1")
                    .putString("serverPort", String.valueOf(panel.getPort())).putString("username", "demo")
                    .putString("password", "demo123").apply();
            start(null);
            menuDialog(R.id.menu_load_channels_vod1).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            awaitToast(app.getString(R.string.channels_vod_refreshed));
            menuDialog(R.id.menu_load_tv_guide1).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            awaitToast(app.getString(R.string.tv_guide_refreshed));
        } finally {
            panel.stop();
        }
    }

    @Test
    public void failingFileIsRetriedFiveTimesThenShowsSmallProblem() throws Exception {
        // broken.ts is the only .ts file and has no MediaInfo. addException makes every attempt to
        // load it throw.
        File broken = new File(recordings, "broken.ts");
        recordings.mkdirs();
        assertTrue(broken.createNewFile());
        ShadowMediaPlayer.addException(DataSource.toDataSource(broken.getAbsolutePath()), new IOException("unreadable"));
        start(broken);
        idle(12500);
        // By 12.5 s the fourth retry toast has appeared, and the error status is not yet shown.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith("(4/5)"));
        assertEquals(View.GONE, visibility(R.id.app_video_status));
        idle(3000);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("(5/5)"));
        // After the fifth attempt the screen gives up and shows the small_problem status.
        assertEquals(View.VISIBLE, visibility(R.id.app_video_status));
        assertEquals(app.getString(R.string.small_problem), text(R.id.app_video_status_text));
        idle(10000);
        // 10 s more bring no new toast, so the retries stop at five.
        assertEquals(5, ShadowToast.shownToastCount());
    }
}
