/*
 * Drives the archive player screen with Robolectric's media player shadow. setUp starts the stub
 * panel, stores an account and the ts format, registers the expected timeshift URL and opens the
 * screen with stream, title and time extras. It then fakes the surface coming up and lets one
 * second pass. Every player shadow created is collected, so tests can read the current one and
 * count recreations. Tests move the main looper clock with idle, press buttons by id, trigger
 * toolbar menu items and check position, visibility, stored preferences and started activities;
 * the refresh test also sleeps in real time because the panel answers on other threads.
 */
package com.obdedex.supermiltonmoveiptvbox.view.ijkplayer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.content.Intent;
import android.media.MediaPlayer;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.obdedex.supermiltonmoveiptvbox.view.ijkplayer.widget.media.NSTIJKPlayerRecording;
import com.obdedex.supermiltonmoveiptvbox.model.EpgEntry;
import com.obdedex.supermiltonmoveiptvbox.model.VodRepository;
import com.obdedex.supermiltonmoveiptvbox.model.database.DatabaseHelper;
import com.obdedex.supermiltonmoveiptvbox.view.activity.LoginActivity;
import com.obdedex.supermiltonmoveiptvbox.view.activity.NewDashboardActivity;
import com.obdedex.supermiltonmoveiptvbox.view.activity.SettingsActivity;
import com.yougotv.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import panel.PanelServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NSTIJKPlayerArchiveActivityTest {

    private PanelServer server;
    private String url;
    /**
     * Filled by the create listener with one shadow per player the screen creates; the last entry
     * is the player in use.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private ActivityController<NSTIJKPlayerArchiveActivity> controller;
    private NSTIJKPlayerArchiveActivity activity;
    private NSTIJKPlayerRecording video;

    @Before
    public void setUp() throws Exception {
        server = PanelServer.start(0, new File("stubs/panel/data"));
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the account is stored before the activity reads it.
        context.getSharedPreferences("loginPrefs", 0).edit().putString("serverUrl", "127.0.0.1")
                .putString("serverPort", String.valueOf(server.getPort())).putString("username", "demo")
                .putString("password", "demo123").commit();
        context.getSharedPreferences("allowedFormat", 0).edit().putString("allowedFormat", "ts").commit();
        // The expected URL repeats the account, the STREAM_STOP_TIME value, the STREAM_START_TIME
        // value, the stream id and the allowed format, in that order; the first test compares it
        // with the player's data source.
        url = "http://127.0.0.1:" + server.getPort() + "/timeshift/demo/demo123/120/2025-01-15:14-30/123.ts";
        // Registers a duration of 7,200,000 ms (120 minutes) and no preparation delay for that
        // URL, so the shadow player can prepare it at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(7200000, 0));
        // Each new player adds its shadow here, in creation order.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Intent intent = new Intent(context, NSTIJKPlayerArchiveActivity.class)
                .putExtra("OPENED_STREAM_ID", 123).putExtra("VIDEO_NUM", 7).putExtra("VIDEO_TITLE", "Evening News")
                .putExtra("STREAM_START_TIME", "2025-01-15:14-30").putExtra("STREAM_STOP_TIME", "120");
        // setup runs create, start and resume, before any surface exists.
        controller = Robolectric.buildActivity(NSTIJKPlayerArchiveActivity.class, intent).setup();
        activity = controller.get();
        video = activity.findViewById(R.id.video_view);
        createSurface();
        // The one-second idle runs the work posted after the surface callbacks, so each test
        // begins with playback going, which the first test checks.
        idle(1000);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void idle(long ms) {
        // idleFor moves the main looper's clock forward and runs whatever becomes due, so the
        // shadow player's position advances by the same time.
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    /** What the device does once the window is laid out: the render view's surface comes up. */
    private void createSurface() {
        // The video view's first child is its surface render view; the fake holder keeps the
        // callbacks the view registered on it.
        SurfaceView surface = (SurfaceView) video.getChildAt(0);
        SurfaceHolder holder = surface.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            // Each callback sees the surface created and then sized 1280 by 720.
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 1280, 720);
        }
    }

    private ShadowMediaPlayer current() {
        // After a decoder switch this is the newest player, not the first one.
        return players.get(players.size() - 1);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle(100);
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void menu(int id) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(id, 0);
        idle(100);
    }

    @Test
    public void playsTheTimeshiftUrlWithItsTitle() {
        assertEquals(DataSource.toDataSource(url), current().getDataSource());
        assertTrue(video.isPlaying());
        assertEquals("7 - Evening News", ((TextView) activity.findViewById(R.id.app_video_title)).getText().toString());
    }

    @Test
    public void comingBackResumesWhereItWas() {
        // Thirty seconds of play give a non-zero position to save and resume from.
        idle(30000);
        int before = video.getCurrentPosition();
        controller.pause().stop();
        // Stopping stores the position as a string under currentSeekTime.
        assertEquals(String.valueOf(before), activity.getSharedPreferences("currentSeekTime", 0).getString("currentSeekTime", ""));
        controller.restart().resume();
        idle(2000);
        assertTrue(video.isPlaying());
        // The resumed position is at least the saved one, so playback did not start again from
        // zero.
        assertTrue(video.getCurrentPosition() >= before);
    }

    @Test
    public void pauseAndPlayButtons() {
        click(R.id.exo_pause);
        assertFalse(video.isPlaying());
        assertEquals(View.VISIBLE, visibility(R.id.exo_play));
        assertEquals(View.GONE, visibility(R.id.exo_pause));
        click(R.id.exo_play);
        assertTrue(video.isPlaying());
        assertEquals(View.VISIBLE, visibility(R.id.exo_pause));
    }

    @Test
    public void seekButtonsJumpTenSecondsWithOverlay() {
        idle(30000);
        // Controls are shown first so that the presses seek instead of only revealing them.
        activity.showControls();
        int before = video.getCurrentPosition();
        click(R.id.exo_rew);
        click(R.id.exo_rew);
        // Two quick rewinds add up in the overlay to -20s.
        assertEquals("-20s", text(R.id.tv_seek_overlay));
        assertEquals(View.VISIBLE, visibility(R.id.ll_seek_overlay));
        idle(1000);
        // Worked bound: before minus 20,000 ms, plus about 1,200 ms of play from the two 100 ms
        // click idles and the 1,000 ms idle, is about before minus 18,800, which is below before
        // minus 15,000.
        assertTrue(video.getCurrentPosition() < before - 15000);
        idle(3000);
        // About four seconds after the last press, the overlay has hidden again.
        assertEquals(View.GONE, visibility(R.id.ll_seek_overlay));
        int after = video.getCurrentPosition();
        click(R.id.exo_ffwd);
        assertEquals("+10s", text(R.id.tv_seek_overlay));
        idle(1000);
        // After the 10,000 ms jump and 1,100 ms of play, the position is at least after plus
        // 10,000.
        assertTrue(video.getCurrentPosition() >= after + 10000);
        // Pressed again before the overlay goes: only the new 10 s are added.
        after = video.getCurrentPosition();
        click(R.id.exo_ffwd);
        assertEquals("+10s", text(R.id.tv_seek_overlay));
        idle(1000);
        // Expected value: after + 10,000 ms jump + 100 ms click idle + 1,000 ms idle = after +
        // 11,100, within 500 ms.
        assertEquals(after + 11100, video.getCurrentPosition(), 500);
    }

    @Test
    public void leavingStopsTheClock() throws Exception {
        // The clock thread is read by reflection; destroying the screen must end it within the
        // two-second join.
        Thread clock = ReflectionHelpers.getField(activity, "clockThread");
        controller.pause().stop().destroy();
        clock.join(2000);
        assertFalse(clock.isAlive());
    }

    @Test
    public void aspectRatioButtonCyclesAndSaves() {
        SharedPreferences prefs = activity.getSharedPreferences("loginPrefs", 0);
        // -1 stands for no stored value, so any change after the press passes.
        int before = prefs.getInt("aspect_ratio", -1);
        click(R.id.btn_aspect_ratio);
        assertNotEquals(before, prefs.getInt("aspect_ratio", -1));
        assertEquals(View.VISIBLE, visibility(R.id.ll_aspect_ratio));
        assertFalse(text(R.id.app_aspect_ratio_text).isEmpty());
    }

    @Test
    public void trackButtonOpensThePopup() {
        click(R.id.exo_subtitle);
        // The popup is read from the private field, since no view id reaches it.
        PopupWindow popup = ReflectionHelpers.getField(activity, "subtitlePopup");
        assertTrue(popup.isShowing());
        // The test stream has no tracks: the video view marks each type as having none.
        assertEquals(View.VISIBLE, popup.getContentView().findViewById(R.id.tv_no_audio_track).getVisibility());
        assertEquals(View.VISIBLE, popup.getContentView().findViewById(R.id.tv_no_subtitle_track).getVisibility());
    }

    @Test
    public void decoderSwitchResumesWhereItWas() {
        idle(30000);
        int before = video.getCurrentPosition();
        // The controls have hidden by now: the first press only shows them.
        assertEquals(View.GONE, visibility(R.id.controls));
        click(R.id.exo_decoder_sw);
        assertEquals(View.VISIBLE, visibility(R.id.controls));
        // Still one player, so the press only showed the controls.
        assertEquals(1, players.size());
        click(R.id.exo_decoder_sw);
        // The second press switches to the hardware decoder, stores its label under
        // pref.using_media_codec and builds a new player, so two shadows now exist.
        assertEquals(activity.getString(R.string.hardware_decoder),
                activity.getSharedPreferences("pref.using_media_codec", 0).getString("pref.using_media_codec", ""));
        assertEquals(View.VISIBLE, visibility(R.id.exo_decoder_hw));
        assertEquals(View.GONE, visibility(R.id.exo_decoder_sw));
        assertEquals(2, players.size());
        idle(2000);
        assertTrue(video.isPlaying());
        // The new player resumes at or after the earlier position.
        assertTrue(video.getCurrentPosition() >= before);
    }

    @Test
    public void infoButtonShowsMediaInformation() {
        click(R.id.exo_info);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The info dialog is titled with the media information string.
        assertEquals(activity.getString(R.string.media_information), ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
    }

    @Test
    public void listButtonTogglesTheAppBarWithSearch() {
        // The app bar starts hidden and the list button toggles it.
        assertEquals(View.GONE, visibility(R.id.appbar_toolbar));
        click(R.id.btn_list);
        assertEquals(View.VISIBLE, visibility(R.id.appbar_toolbar));
        menu(R.id.action_search);
        SearchView search = (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        // The search item's action view is a SearchView carrying the channel search hint.
        assertEquals(activity.getString(R.string.search_channel), search.getQueryHint().toString());
        click(R.id.btn_list);
        assertEquals(View.GONE, visibility(R.id.appbar_toolbar));
    }

    @Test
    public void menuOpensHomeAndSettings() {
        // Both items start their screen; finishing is checked only after home.
        menu(R.id.nav_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        menu(R.id.nav_home);
        assertEquals(NewDashboardActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void logoutAsksThenClearsTheAccount() {
        menu(R.id.action_logout1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.logout_message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        // An empty username, the default, shows that the account was cleared.
        assertEquals("", activity.getSharedPreferences("loginPrefs", 0).getString("username", ""));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refreshItemsConfirmThenLoad() throws Exception {
        VodRepository.getInstance().setMovies(new ArrayList<EpgEntry>());
        menu(R.id.menu_load_channels_vod1);
        confirm();
        // Up to 50 rounds of 100 ms real time, idling the main looper each round so the response
        // posted from another thread is handled.
        for (int i = 0; i < 50 && VodRepository.getInstance().getMovies().isEmpty(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertFalse(VodRepository.getInstance().getMovies().isEmpty());
        menu(R.id.menu_load_tv_guide1);
        confirm();
        SQLiteDatabase db = new DatabaseHelper(activity).getReadableDatabase();
        long programmes = 0;
        // The same polling, now counting rows in the epg table until at least one programme is
        // stored.
        for (int i = 0; i < 50 && programmes == 0; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            programmes = DatabaseUtils.queryNumEntries(db, "epg");
        }
        db.close();
        assertTrue(programmes > 0);
    }

    /**
     * Checks that the latest dialog is the refresh confirmation before pressing its positive
     * button; callers idle afterwards in their polling loops.
     */
    private void confirm() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.confirm_to_refresh), ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void remoteKeys() {
        // onKeyUp is called directly, with no matching key-down.
        activity.onKeyUp(KeyEvent.KEYCODE_MEDIA_PAUSE, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PAUSE));
        assertFalse(video.isPlaying());
        activity.onKeyUp(KeyEvent.KEYCODE_MEDIA_PLAY, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY));
        assertTrue(video.isPlaying());
        // DPAD_CENTER toggles the controls: the first press hides them and the second shows them
        // again.
        activity.onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(View.GONE, visibility(R.id.controls));
        activity.onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(View.VISIBLE, visibility(R.id.controls));
        activity.onKeyUp(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD));
        // Fast-forward from the remote shows the same +10s overlay as the button.
        assertEquals("+10s", text(R.id.tv_seek_overlay));
    }

    @Test
    public void clockShowsTimeAndDate() throws Exception {
        // The real sleep gives the clock thread time to post an update, and the idle delivers it
        // to the views.
        Thread.sleep(700);
        idle(100);
        // The time is two-digit hours and minutes; the date must equal today formatted with the
        // default locale's day, date, month and year pattern.
        assertTrue(text(R.id.time).matches("\\d\\d:\\d\\d"));
        assertEquals(new SimpleDateFormat("EEE, dd MMM yyyy", Locale.getDefault()).format(new Date()), text(R.id.date));
    }
}
