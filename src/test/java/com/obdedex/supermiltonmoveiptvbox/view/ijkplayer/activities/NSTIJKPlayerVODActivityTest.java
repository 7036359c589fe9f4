/*
 * Drives NSTIJKPlayerVODActivity under Robolectric against a local panel server that is started
 * per test from stubs/panel/data, with login preferences written to point at that server. Each
 * test calls start or startBehindTheCheck to put a movie list in VodRepository and launch the
 * activity on stream 103. It then presses controls and advances the paused main looper with idle.
 * Finally it checks the newest recorded ShadowMediaPlayer, the title text, stored resume positions
 * and preferences. setUp must run before start, because the media info and the player-recording
 * listener have to be registered before the activity opens a player.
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
import android.graphics.PixelFormat;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obdedex.supermiltonmoveiptvbox.model.EpgEntry;
import com.obdedex.supermiltonmoveiptvbox.model.VodRepository;
import com.obdedex.supermiltonmoveiptvbox.model.database.PreferenceReader;
import com.obdedex.supermiltonmoveiptvbox.model.database.ResumeStore;
import com.obdedex.supermiltonmoveiptvbox.model.database.WatchHistoryStore;
import com.obdedex.supermiltonmoveiptvbox.view.activity.LoginActivity;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import panel.PanelServer;

@RunWith(RobolectricTestRunner.class)
public class NSTIJKPlayerVODActivityTest {

    /**
     * Started in setUp and stopped in tearDown, so each test gets its own server and port.
     */
    private PanelServer server;
    private String base;
    /**
     * Every ShadowMediaPlayer created during the test, in creation order; the last entry belongs
     * to the most recently opened source, which assertPlaying and the resume tests rely on.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private ArrayList<EpgEntry> movies;
    private ActivityController<NSTIJKPlayerVODActivity> controller;
    private NSTIJKPlayerVODActivity activity;
    private NSTIJKPlayerRecording video;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port; getPort then reports the one actually bound,
        // and both the preferences and base use it.
        server = PanelServer.start(0, new File("stubs/panel/data"));
        Context context = RuntimeEnvironment.getApplication();
        // userID 7 here is the same user id that later tests pass as a literal 7 to the resume and
        // history stores.
        context.getSharedPreferences("loginPrefs", 0).edit().putString("serverUrl", "127.0.0.1")
                .putString("serverPort", String.valueOf(server.getPort())).putString("username", "demo")
                .putString("password", "demo123").putInt("userID", 7).commit();
        // Playable file names are the stream id plus extension, so movie 101 with extension mp4 is
        // expected at base + "101.mp4".
        base = "http://127.0.0.1:" + server.getPort() + "/movie/demo/demo123/";
        movies = new ArrayList<>(Arrays.asList(movie("1", "101", "The Long Voyage", "mp4"), movie("2", "103", "Harbour Lights", "mkv")));
        // MediaInfo takes a duration and a preparation delay: 7,200,000 ms is two hours, and a
        // delay of 0 makes the shadow player prepare without waiting; each source the activity may
        // open is registered here.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + "101.mp4"), new ShadowMediaPlayer.MediaInfo(7200000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + "103.mkv"), new ShadowMediaPlayer.MediaInfo(7200000, 0));
        // Records the shadow of each MediaPlayer as it is constructed, including the one inside
        // every AndroidMediaPlayer the activity creates.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Sets only number, stream id, title and extension; the tests expect the shown title to be
     * number, " - ", title, e.g. "2 - Harbour Lights".
     */
    private static EpgEntry movie(String num, String streamId, String title, String extension) {
        EpgEntry entry = new EpgEntry();
        entry.setNum(num);
        entry.setStreamId(streamId);
        entry.setTitle(title);
        entry.setExtension(extension);
        return entry;
    }

    /**
     * The extras select stream 103 and video number 2, the second movie; setup() carries the
     * activity through create, start and resume before the surface is supplied.
     */
    private void start(List<EpgEntry> list) {
        VodRepository.getInstance().setMovies(list);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NSTIJKPlayerVODActivity.class)
                .putExtra("OPENED_STREAM_ID", 103).putExtra("VIDEO_NUM", 2);
        controller = Robolectric.buildActivity(NSTIJKPlayerVODActivity.class, intent).setup();
        activity = controller.get();
        video = activity.findViewById(R.id.video_view);
        // The first child of the video view is cast to its SurfaceView; Robolectric's fake holder
        // only stores callbacks, so each one is called by hand with a 1280x720 RGBA surface,
        // otherwise no player gets a surface to open on.
        SurfaceView surface = (SurfaceView) video.getChildAt(0);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
            callback.surfaceChanged(surface.getHolder(), PixelFormat.RGBA_8888, 1280, 720);
        }
        // One second of fake time lets posted and delayed main-looper work, such as preparation
        // and the rendering-start notice, run.
        idle(1000);
    }

    /** Opened on an empty list, so the licence check never runs; the list then comes, and the screen returns from the background. */
    private void startBehindTheCheck() {
        start(new ArrayList<EpgEntry>());
        // The private movieList is replaced after creation, and the full background round trip
        // then runs the restart path with the two movies in place; idle(2000) gives the player
        // time to prepare and start.
        ReflectionHelpers.setField(activity, "movieList", movies);
        controller.pause().stop().restart().resume();
        idle(2000);
    }

    /**
     * Moves the paused main looper's clock forward by ms and runs every task that falls due in
     * that window, including shadow player callbacks and handler posts.
     */
    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    /**
     * Checks the newest player's source, that the view is playing, and the title text together, so
     * a stale player from an earlier movie fails the first assertion.
     */
    private void assertPlaying(String file, String title) {
        assertEquals(DataSource.toDataSource(base + file), players.get(players.size() - 1).getDataSource());
        assertTrue(video.isPlaying());
        assertEquals(title, ((TextView) activity.findViewById(R.id.app_video_title)).getText().toString());
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle(100);
    }

    @Test
    public void theLicenceCheckShowsTheStatusBoxInsteadOfTheVideo() {
        // With the full list on a normal launch, the test expects the video hidden, the status box
        // shown and no player ever created.
        start(movies);
        assertEquals(View.GONE, video.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.app_video_status).getVisibility());
        assertTrue(players.isEmpty());
    }

    @Test
    public void anEmptyListShowsNoChannelFound() {
        start(new ArrayList<EpgEntry>());
        assertEquals(activity.getString(R.string.no_channel_found),
                ((TextView) activity.findViewById(R.id.app_video_status_text)).getText().toString());
    }

    @Test
    public void behindTheCheckTheMoviePlaysAndNextPreviousWrap() {
        startBehindTheCheck();
        assertPlaying("103.mkv", "2 - Harbour Lights");
        activity.showControls();
        click(R.id.exo_prev);
        idle(1500);
        assertPlaying("101.mp4", "1 - The Long Voyage");
        activity.showControls();
        click(R.id.exo_next);
        idle(1500);
        assertPlaying("103.mkv", "2 - Harbour Lights");
    }

    @Test
    public void leavingSavesThePositionOfThePlayingMovie() {
        startBehindTheCheck();
        activity.showControls();
        // Next from 103, the second of two movies, lands on 101, so the resume entry is expected
        // for 101 and none for 103.
        click(R.id.exo_next);
        // About one extra minute of playback puts the position well past zero before it is read.
        idle(1500 + 60000);
        long position = video.getCurrentPosition();
        // Pausing and stopping the activity is where the position is expected to be written, into
        // both the resume store and the watch history.
        controller.pause().stop();
        // A count of exactly 1 also rules out a duplicate entry for the same stream and user.
        assertEquals(1, new ResumeStore(activity).getResumeCount("101", PreferenceReader.getUserId(activity)));
        assertEquals(position, new ResumeStore(activity).getResumeItem("101", 7).getResumePosition());
        assertEquals(position, new WatchHistoryStore(activity).getResumeItem("101", 7).getResumePosition());
        assertEquals(0, new ResumeStore(activity).getResumeCount("103", 7));
    }

    @Test
    public void leavingStopsTheClock() throws Exception {
        start(movies);
        // The private clock thread is read before teardown; after destroy it has up to two seconds
        // to finish, and it must then be dead.
        Thread clock = ReflectionHelpers.getField(activity, "clockThread");
        controller.pause().stop().destroy();
        clock.join(2000);
        assertFalse(clock.isAlive());
    }

    /**
     * Stores a position for 103, then calls the private showResumeDialog by reflection with the
     * activity, stream 103, extension, title, number 2, an empty string, the list and 1, and
     * returns the newest dialog after checking its "id-title" label.
     */
    private Dialog resumeDialog(long stored) {
        startBehindTheCheck();
        new ResumeStore(activity).savePosition("103", "movie", false, stored);
        ReflectionHelpers.callInstanceMethod(activity, "showResumeDialog",
                ClassParameter.from(NSTIJKPlayerVODActivity.class, activity), ClassParameter.from(int.class, 103),
                ClassParameter.from(String.class, "mkv"), ClassParameter.from(String.class, "Harbour Lights"),
                ClassParameter.from(int.class, 2), ClassParameter.from(String.class, ""),
                ClassParameter.from(ArrayList.class, movies), ClassParameter.from(int.class, 1));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("103-Harbour Lights", ((TextView) dialog.findViewById(R.id.tv_movie_id)).getText().toString());
        return dialog;
    }

    @Test
    public void resumeSeeksToTheStoredPosition() {
        // 1,800,000 ms is 30 minutes; after Resume the reopened 103 player must be at or past that
        // point.
        resumeDialog(1800000).findViewById(R.id.bt_resume).performClick();
        idle(1000);
        assertEquals(DataSource.toDataSource(base + "103.mkv"), players.get(players.size() - 1).getDataSource());
        assertTrue(video.getCurrentPosition() >= 1800000);
    }

    @Test
    public void startOverStartsAtTheBeginning() {
        resumeDialog(1800000).findViewById(R.id.bt_start_over).performClick();
        idle(1000);
        assertEquals(DataSource.toDataSource(base + "103.mkv"), players.get(players.size() - 1).getDataSource());
        // Start over must reopen 103 near the beginning, under 10 s after one second of fake time.
        assertTrue(video.getCurrentPosition() < 10000);
    }

    @Test
    public void playPauseSeekAspectTracksAndInfo() {
        startBehindTheCheck();
        // Thirty seconds of playback give a nonzero position, so the fast-forward check compares
        // against a real starting point.
        idle(30000);
        activity.showControls();
        click(R.id.exo_pause);
        assertFalse(video.isPlaying());
        click(R.id.exo_play);
        assertTrue(video.isPlaying());
        int before = video.getCurrentPosition();
        click(R.id.exo_ffwd);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_seek_overlay).getVisibility());
        idle(1000);
        // One fast-forward press is expected to move at least 10,000 ms ahead and to show the seek
        // overlay meanwhile.
        assertTrue(video.getCurrentPosition() >= before + 10000);
        // -1 stands for an unset value; the aspect button must store a value different from the
        // one read here.
        int aspect = activity.getSharedPreferences("loginPrefs", 0).getInt("aspect_ratio", -1);
        click(R.id.btn_aspect_ratio);
        assertNotEquals(aspect, activity.getSharedPreferences("loginPrefs", 0).getInt("aspect_ratio", -1));
        click(R.id.exo_subtitle);
        assertTrue(((PopupWindow) ReflectionHelpers.getField(activity, "subtitlePopup")).isShowing());
        click(R.id.exo_info);
        assertEquals(activity.getString(R.string.media_information),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).getText().toString());
    }

    @Test
    public void decoderSwitchResumesWhereItWas() {
        startBehindTheCheck();
        idle(30000);
        int before = video.getCurrentPosition();
        activity.showControls();
        // The decoder switch is expected to write the hardware-decoder label into its own
        // preferences file under the key of the same name, then reopen 103 no earlier than the
        // position read before.
        click(R.id.exo_decoder_sw);
        assertEquals(activity.getString(R.string.hardware_decoder),
                activity.getSharedPreferences("pref.using_media_codec", 0).getString("pref.using_media_codec", ""));
        idle(2000);
        assertPlaying("103.mkv", "2 - Harbour Lights");
        assertTrue(video.getCurrentPosition() >= before);
    }

    @Test
    public void listButtonAndMenuLogout() {
        startBehindTheCheck();
        // The list button must show the app bar; logout then goes through the toolbar menu and the
        // confirm dialog's positive button.
        click(R.id.btn_list);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.appbar_toolbar).getVisibility());
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_logout1, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        // An empty username with "" as default shows the login was cleared, and the next activity
        // started must be LoginActivity.
        assertEquals("", activity.getSharedPreferences("loginPrefs", 0).getString("username", ""));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
