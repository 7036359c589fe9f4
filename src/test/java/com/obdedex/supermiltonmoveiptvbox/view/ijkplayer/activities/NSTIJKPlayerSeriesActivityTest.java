/*
 * Robolectric tests for the series episode player. setUp starts a local panel server and stores
 * its address and demo login in loginPrefs. It then fills StreamRepository with episode 101 (mkv)
 * and episode 102 (mp4), registers ten-minute media for their stream URLs, records every
 * ShadowMediaPlayer that is created, and launches the screen on episode 102. Tests act through
 * clicks, key events, toolbar menu items or lifecycle calls and then advance the main looper's
 * clock. assertPlaying checks the data source of the most recently created player, so the order of
 * the players list tells which episode is loaded.
 */
package com.obdedex.supermiltonmoveiptvbox.view.ijkplayer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obdedex.supermiltonmoveiptvbox.model.EpgEntry;
import com.obdedex.supermiltonmoveiptvbox.model.StreamRepository;
import com.obdedex.supermiltonmoveiptvbox.model.VodRepository;
import com.obdedex.supermiltonmoveiptvbox.model.database.DatabaseHelper;
import com.obdedex.supermiltonmoveiptvbox.model.entity.StreamInfo;
import com.obdedex.supermiltonmoveiptvbox.view.activity.LoginActivity;
import com.obdedex.supermiltonmoveiptvbox.view.activity.NewDashboardActivity;
import com.obdedex.supermiltonmoveiptvbox.view.activity.SettingsActivity;
import com.obdedex.supermiltonmoveiptvbox.view.ijkplayer.widget.media.NSTIJKPlayerRecording;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import panel.PanelServer;

@RunWith(RobolectricTestRunner.class)
public class NSTIJKPlayerSeriesActivityTest {

    private PanelServer server;
    private String base;
    /**
     * Filled in creation order by the create listener. The last entry is the current player, and
     * the size counts how many times a stream was loaded.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private ActivityController<NSTIJKPlayerSeriesActivity> controller;
    private NSTIJKPlayerSeriesActivity activity;
    private NSTIJKPlayerRecording video;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take a free port. tearDown stops it after every test.
        server = PanelServer.start(0, new File("stubs/panel/data"));
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("loginPrefs", 0).edit().putString("serverUrl", "127.0.0.1")
                .putString("serverPort", String.valueOf(server.getPort())).putString("username", "demo")
                .putString("password", "demo123").commit();
        // Stream URLs follow base + id + "." + extension, for example base + "102.mp4".
        base = "http://127.0.0.1:" + server.getPort() + "/series/demo/demo123/";
        // Order matters: 101 is at index 0 and 102 at index 1, so "next" from 102 wraps to 101.
        StreamRepository.getInstance().setEpisodeList(Arrays.asList(episode("101", "Pilot", "mkv"), episode("102", "Second", "mp4")));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + "101.mkv"), new ShadowMediaPlayer.MediaInfo(600000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + "102.mp4"), new ShadowMediaPlayer.MediaInfo(600000, 0));
        // Registered before start(), so that the first player is recorded too.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static StreamInfo episode(String id, String name, String extension) {
        StreamInfo info = new StreamInfo();
        info.setEpisodeInfo(id);
        info.setName(name);
        info.setContainerExtension(extension);
        return info;
    }

    private void start() {
        // Opens on episode 102, the second and last entry in the list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NSTIJKPlayerSeriesActivity.class).putExtra("OPENED_STREAM_ID", 102);
        controller = Robolectric.buildActivity(NSTIJKPlayerSeriesActivity.class, intent).setup();
        activity = controller.get();
        video = activity.findViewById(R.id.video_view);
        createSurface();
        idle(1000);
    }

    /** What the device does once the window is laid out: the render view's surface comes up. */
    private void createSurface() {
        // Assumes the render view is the video view's first child and is a SurfaceView. Otherwise
        // the cast fails.
        SurfaceView surface = (SurfaceView) video.getChildAt(0);
        SurfaceHolder holder = surface.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 1280, 720);
        }
    }

    private void idle(long ms) {
        // Moves the main looper's fake clock forward by the given time and runs every task that
        // falls due.
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    private void assertPlaying(String file, String title) {
        // Compares the newest player's source with the expected URL.
        assertEquals(DataSource.toDataSource(base + file), players.get(players.size() - 1).getDataSource());
        assertTrue(video.isPlaying());
        assertEquals(title, text(R.id.app_video_title));
    }

    /**
     * Unlike the recordings tests, this does not show the controls first. It idles 100 ms so that
     * any work the click posts can run.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        idle(100);
    }

    private void key(int code) {
        activity.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
        idle(100);
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void menu(int id) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        idle(100);
    }

    @Test
    public void playsTheOpenedEpisode() {
        assertPlaying("102.mp4", "102 - Second");
    }

    @Test
    public void nextAndPreviousWrapAround() {
        click(R.id.exo_next);
        // 1500 ms covers the delay before the episode switch takes effect.
        idle(1500);
        assertPlaying("101.mkv", "101 - Pilot");
        click(R.id.exo_prev);
        idle(1500);
        assertPlaying("102.mp4", "102 - Second");
    }

    @Test
    public void theEndOfAnEpisodePlaysTheNext() {
        // 600000 ms is the full ten-minute length. The extra 2 s cover completion and the switch
        // to the next episode, which wraps to 101.
        idle(600000);
        idle(2000);
        assertPlaying("101.mkv", "101 - Pilot");
        // Index 0 is episode 101's position in the list.
        assertEquals(0, video.getCurrentWindowIndex());
    }

    @Test
    public void comingBackPlaysTheSameEpisodeWhereItWas() {
        // Round the list once, so the episode is found by its id, not by the fallback to the first.
        click(R.id.exo_next);
        idle(1500);
        click(R.id.exo_next);
        idle(30000);
        int before = video.getCurrentPosition();
        // Stopping and then restarting mimics leaving the screen and coming back. Playback must
        // resume at least where it was.
        controller.pause().stop();
        controller.restart().resume();
        idle(2000);
        assertPlaying("102.mp4", "102 - Second");
        assertTrue(video.getCurrentPosition() >= before);
    }

    @Test
    public void leavingStopsTheClockAndThePendingSwitch() throws Exception {
        // Read by reflection before destroy, because the field is private.
        Thread clock = ReflectionHelpers.getField(activity, "clockThread");
        click(R.id.exo_next);
        controller.pause().stop().destroy();
        clock.join(2000);
        assertFalse(clock.isAlive());
        idle(2000);
        assertFalse(video.isPlaying());
    }

    @Test
    public void anEmptyListShowsNoChannelFound() {
        // The list is emptied and the players list is cleared before a second launch. Any player
        // created after this point would show up in players.
        StreamRepository.getInstance().setEpisodeList(new ArrayList<StreamInfo>());
        players.clear();
        start();
        assertEquals(View.VISIBLE, visibility(R.id.app_video_status));
        assertEquals(activity.getString(R.string.no_channel_found), text(R.id.app_video_status_text));
        // Previous, DPAD_DOWN and CH- on the empty list do nothing.
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        click(R.id.exo_prev);
        activity.onKeyDown(KeyEvent.KEYCODE_CHANNEL_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CHANNEL_DOWN));
        idle(2000);
        // No player at all was created, so the empty list started nothing.
        assertTrue(players.isEmpty());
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
        activity.showControls();
        int before = video.getCurrentPosition();
        click(R.id.exo_rew);
        click(R.id.exo_rew);
        assertEquals("-20s", text(R.id.tv_seek_overlay));
        assertEquals(View.VISIBLE, visibility(R.id.ll_seek_overlay));
        idle(1000);
        // Two rewinds take 20000 off and 1 s of playback adds 1000, leaving about before - 19000.
        // Below before - 15000 allows slack.
        assertTrue(video.getCurrentPosition() < before - 15000);
        idle(3000);
        assertEquals(View.GONE, visibility(R.id.ll_seek_overlay));
        int after = video.getCurrentPosition();
        click(R.id.exo_ffwd);
        assertEquals("+10s", text(R.id.tv_seek_overlay));
        idle(1000);
        // Forward 10000, and the following 1 s of playback puts it at or past after + 10000.
        assertTrue(video.getCurrentPosition() >= after + 10000);
    }

    @Test
    public void aspectRatioButtonCyclesAndSaves() {
        // The value before the click may be -1 if nothing is stored yet. Any change proves that
        // the click saved a new value.
        int before = activity.getSharedPreferences("loginPrefs", 0).getInt("aspect_ratio", -1);
        click(R.id.btn_aspect_ratio);
        assertNotEquals(before, activity.getSharedPreferences("loginPrefs", 0).getInt("aspect_ratio", -1));
        assertEquals(View.VISIBLE, visibility(R.id.ll_aspect_ratio));
    }

    @Test
    public void trackButtonOpensThePopup() {
        click(R.id.exo_subtitle);
        // Read by reflection from the activity's private field, not from the application's latest
        // popup.
        PopupWindow popup = ReflectionHelpers.getField(activity, "subtitlePopup");
        assertTrue(popup.isShowing());
        assertEquals(View.VISIBLE, popup.getContentView().findViewById(R.id.tv_no_audio_track).getVisibility());
    }

    @Test
    public void decoderSwitchResumesWhereItWas() {
        idle(30000);
        int before = video.getCurrentPosition();
        activity.showControls();
        // No decoder is stored in this file, so the screen starts on software. The click switches
        // to hardware.
        click(R.id.exo_decoder_sw);
        assertEquals(activity.getString(R.string.hardware_decoder),
                activity.getSharedPreferences("pref.using_media_codec", 0).getString("pref.using_media_codec", ""));
        assertEquals(View.VISIBLE, visibility(R.id.exo_decoder_hw));
        // A second player means the same stream was reloaded for the new decoder.
        assertEquals(2, players.size());
        idle(2000);
        assertPlaying("102.mp4", "102 - Second");
        assertTrue(video.getCurrentPosition() >= before);
    }

    @Test
    public void infoButtonShowsMediaInformation() {
        click(R.id.exo_info);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.media_information), ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
    }

    @Test
    public void listButtonTogglesTheAppBarWithSearch() {
        assertEquals(View.GONE, visibility(R.id.appbar_toolbar));
        click(R.id.btn_list);
        assertEquals(View.VISIBLE, visibility(R.id.appbar_toolbar));
        menu(R.id.action_search);
        SearchView search = (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        assertEquals(activity.getString(R.string.search_channel), search.getQueryHint().toString());
        click(R.id.btn_list);
        assertEquals(View.GONE, visibility(R.id.appbar_toolbar));
    }

    @Test
    public void menuOpensSettingsAndHome() {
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
        assertEquals("", activity.getSharedPreferences("loginPrefs", 0).getString("username", ""));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refreshItemsConfirmThenLoad() throws Exception {
        // Starting from an empty movie list, a non-empty list can only come from the refresh.
        VodRepository.getInstance().setMovies(new ArrayList<EpgEntry>());
        menu(R.id.menu_load_channels_vod1);
        confirm();
        // The refresh runs against the panel server in real time, so this polls up to 50 × 100 ms
        // and idles the looper each round.
        for (int i = 0; i < 50 && VodRepository.getInstance().getMovies().isEmpty(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertFalse(VodRepository.getInstance().getMovies().isEmpty());
        menu(R.id.menu_load_tv_guide1);
        confirm();
        SQLiteDatabase db = new DatabaseHelper(activity).getReadableDatabase();
        long programmes = 0;
        // The guide refresh is checked through the row count of the "epg" table. The same
        // real-time polling is used.
        for (int i = 0; i < 50 && programmes == 0; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            programmes = DatabaseUtils.queryNumEntries(db, "epg");
        }
        db.close();
        assertTrue(programmes > 0);
    }

    private void confirm() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.confirm_to_refresh), ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void remoteKeys() {
        key(KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertFalse(video.isPlaying());
        key(KeyEvent.KEYCODE_MEDIA_PLAY);
        assertTrue(video.isPlaying());
        // The controls are up after launch, so the first DPAD_CENTER hides them and the second
        // brings them back.
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(View.GONE, visibility(R.id.controls));
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(View.VISIBLE, visibility(R.id.controls));
        key(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
        assertEquals("+10s", text(R.id.tv_seek_overlay));
        // Up switches to the next episode at once (the controls are shown before the click).
        key(KeyEvent.KEYCODE_DPAD_UP);
        idle(1500);
        assertPlaying("101.mkv", "101 - Pilot");
    }

    @Test
    public void clockShowsTheTime() throws Exception {
        // The clock runs on its own thread, so this waits in real time first. The idle then runs
        // any update that thread posted to the main looper.
        Thread.sleep(700);
        idle(100);
        // The time is shown as two digits, a colon and two digits.
        assertTrue(text(R.id.time).matches("\\d\\d:\\d\\d"));
        assertFalse(text(R.id.date).isEmpty());
    }
}
