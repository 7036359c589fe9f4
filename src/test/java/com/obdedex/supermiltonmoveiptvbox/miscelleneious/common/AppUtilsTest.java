/*
 * Each test runs against a local panel server started from the stubs data with port 0, then reads
 * its real port back with getPort. Saved login preferences point at that server, and the shared
 * VodRepository singleton starts with an empty movie list. Asynchronous refreshes are observed
 * through await, which pumps the main looper until the expected toast appears. The tests check two
 * things. A refused login leaves the movie list empty. playStream starts the VOD player with its
 * extras and lists a movie once, and after a refresh it uses the movie's position in the list.
 */
package com.obdedex.supermiltonmoveiptvbox.miscelleneious.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.obdedex.supermiltonmoveiptvbox.model.EpgEntry;
import com.obdedex.supermiltonmoveiptvbox.model.VodRepository;
import com.yougotv.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import panel.PanelServer;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    private PanelServer panel;
    private Application app;

    @Before
    public void loggedIn() throws Exception {
        panel = PanelServer.start(0, new File("stubs/panel/data"));
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE).edit().putString("serverUrl", "127.0.0.1")
                .putString("serverPort", String.valueOf(panel.getPort())).putString("username", "demo")
                .putString("password", "demo123").putInt("userID", 7).apply();
        // Resetting the singleton keeps movies from one test out of the next.
        VodRepository.getInstance().setMovies(new ArrayList<EpgEntry>());
    }

    @After
    public void stopPanel() {
        panel.stop();
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Up to 100 rounds of 50 ms; the final assert checks once more, so a timeout fails with a
        // message instead of passing silently.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out", condition.call());
    }

    private Callable<Boolean> toastShown(final int message) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // Compares only with the latest toast, so a match needs the expected text to be
                // the most recent toast shown.
                return app.getString(message).equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }

    @Test
    public void refreshWithRefusedAccountSaysItFailed() throws Exception {
        // Only the password is overwritten, so the panel refuses an otherwise valid account.
        app.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE).edit().putString("password", "wrong").apply();
        AppUtils.loadChannelsAndVod(app);
        await(toastShown(R.string.refresh_failed));
        assertTrue(VodRepository.getInstance().getMovies().isEmpty());
    }

    @Test
    public void playStreamStartsVodPlayerWithExtrasAndListsTheMovieOnce() throws Exception {
        AppUtils.playStream(app, "", 103, "movie", "mp4", "3", "Harbour Lights");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.obdedex.supermiltonmoveiptvbox.view.ijkplayer.activities.NSTIJKPlayerVODActivity",
                started.getComponent().getClassName());
        assertEquals(103, started.getIntExtra("OPENED_STREAM_ID", 0));
        assertEquals(3, started.getIntExtra("VIDEO_NUM", 0));
        assertEquals("movie", started.getStringExtra("STREAM_TYPE"));
        assertEquals("Harbour Lights", started.getStringExtra("VIDEO_TITLE"));
        // The second identical call checks that a stream id already in the list is not added
        // again.
        AppUtils.playStream(app, "", 103, "movie", "mp4", "3", "Harbour Lights");
        List<EpgEntry> movies = VodRepository.getInstance().getMovies();
        assertEquals(1, movies.size());
        assertEquals("103", movies.get(0).getStreamId());
        assertEquals("mp4", movies.get(0).getExtension());
        assertEquals("Harbour Lights", movies.get(0).getTitle());

        // after a refresh the movie is found by its stream id and played under its number in the list
        AppUtils.loadChannelsAndVod(app);
        await(toastShown(R.string.channels_vod_refreshed));
        // Clears earlier intents so the next read sees only the following playStream.
        shadowOf(app).clearNextStartedActivities();
        AppUtils.playStream(app, "", 103, "movie", "mp4", "1", "Harbour Lights");
        // Although "1" is passed, the player gets 3, the number of stream 103 in the refreshed
        // list.
        assertEquals(3, shadowOf(app).getNextStartedActivity().getIntExtra("VIDEO_NUM", 0));
        // The count of 4 depends on the stub panel's movie list and on stream 103 not being added
        // twice.
        assertEquals(4, VodRepository.getInstance().getMovies().size());
    }
}
