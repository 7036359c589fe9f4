/*
 * Exercises the movie detail screen against the local stub panel. Before each test it stores an
 * account with user id 7 and empties the movie list, and open builds the screen for one stream id
 * and waits until the progress bar is gone. Helpers click a view and then idle the main looper,
 * fetch the latest popup, and confirm the latest dialog with its positive button. The tests cover
 * a full record and an empty one, unknown ids and refused accounts, favourites kept in the
 * database, the trailer and play buttons, and the options menu for navigation, logout and
 * refreshing the movie list and TV guide.
 */
package com.obdedex.supermiltonmoveiptvbox.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obdedex.supermiltonmoveiptvbox.miscelleneious.common.AppConfig;
import com.obdedex.supermiltonmoveiptvbox.model.EpgEntry;
import com.obdedex.supermiltonmoveiptvbox.model.VodRepository;
import com.obdedex.supermiltonmoveiptvbox.model.database.DatabaseHelper;
import com.yougotv.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import panel.PanelServer;

@RunWith(RobolectricTestRunner.class)
public class ViewDetailsActivityTest {

    /**
     * Expected cast text for stream 101, compared in full both in the field and in the read-more
     * popup, so it must match the stub data exactly.
     */
    private static final String CAST_101 = "Mira Castellan, Tobias Wren, Elena Vasquez-Hart, Jonah Pike, Sofia Lindqvist, "
            + "Marcus Oduya, Hannah Breck, Leo Fairbanks, Nadia Quill, Oscar Delacroix-Moore";
    /**
     * Compared in full in the genre field and in its popup, in the same way as the cast text.
     */
    private static final String GENRE_101 = "Adventure, Drama, Science Fiction, Mystery, Family";

    private PanelServer panel;
    private Application app;

    @Before
    public void loggedIn() throws Exception {
        panel = PanelServer.start(0, new File("stubs/panel/data"));
        app = RuntimeEnvironment.getApplication();
        // The account matches the one the panel stub accepts; user id 7 is the key the favourites
        // test later uses to look rows up.
        app.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE).edit().putString("serverUrl", "127.0.0.1")
                .putString("serverPort", String.valueOf(panel.getPort())).putString("username", "demo")
                .putString("password", "demo123").putInt("userID", 7).apply();
        // VodRepository is a shared singleton, so it is emptied before every test: the play test
        // expects it to stay empty and the refresh test expects exactly four entries after
        // loading.
        VodRepository.getInstance().setMovies(new ArrayList<EpgEntry>());
    }

    @After
    public void stopPanel() {
        panel.stop();
    }

    /** Runs the main looper (and the clock) until the condition holds, at most 5 s; the panel answers on other threads. */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
            // Unlike a plain idle, this also moves the main looper's clock forward 50 ms each
            // round, so delayed posts from the screen become due.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertTrue("timed out", condition.call());
    }

    private ViewDetailsActivity open(String streamId, String movie, String num) throws Exception {
        // The extras give the stream id, title and number plus category 1, type movie and
        // container mp4; category 1 is also the key in the favourites lookup.
        Intent intent = new Intent(app, ViewDetailsActivity.class).putExtra(AppConfig.STREAM_ID, streamId)
                .putExtra("movie", movie).putExtra("num", num).putExtra("categoryID", "1")
                .putExtra("streamType", "movie").putExtra("containerExtension", "mp4");
        final ViewDetailsActivity activity = Robolectric.buildActivity(ViewDetailsActivity.class, intent).setup().get();
        await(new Callable<Boolean>() {
            public Boolean call() {
                // The progress bar goes away both when the details load and when the panel
                // refuses, so this one wait serves success and failure alike.
                return activity.tvdetailprogressbar.getVisibility() == View.GONE;
            }
        });
        return activity;
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    /** ButterKnife lets the next click through once the main looper has run. */
    private static void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private PopupWindow clickForPopup(View view) {
        click(view);
        // Robolectric records each popup the application shows, so the latest one is the one this
        // click opened.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    /**
     * Presses the positive button of whichever dialog was shown last, then idles so the chosen
     * action starts on the main looper.
     */
    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void fullMovieShowsEveryFieldReadMorePopupsAndImages() throws Exception {
        final ViewDetailsActivity activity = open("101", "The Long Voyage", "1");
        assertEquals(View.VISIBLE, activity.scrollView.getVisibility());
        assertEquals("The Long Voyage", text(activity.tvMovieName));
        assertEquals("2019-03-14", text(activity.tvReleaseDateInfo));
        assertEquals("Ada Marlow", text(activity.tvDirectorInfo));
        assertEquals(CAST_101, text(activity.tvCastInfo));
        assertEquals(GENRE_101, text(activity.tv_genre_info));
        assertEquals("01:52:00", text(activity.tvMovieDurationInfo));
        // Only the opening words of the plot are compared, since the full text is long.
        assertTrue(text(activity.tvMovieInfo).startsWith("A cartographer follows"));
        assertEquals(View.VISIBLE, activity.ratingBar.getVisibility());
        // The 0.05 tolerance absorbs float rounding in the rating bar's value.
        assertEquals(3.7f, activity.ratingBar.getRating(), 0.05f);
        assertEquals(View.VISIBLE, activity.tvWatchTrailer.getVisibility());

        // Read-more links are shown only when their text is present; each opens a popup with the
        // full text, and its close button dismisses it.
        assertEquals(View.VISIBLE, activity.tvReadMore.getVisibility());
        PopupWindow cast = clickForPopup(activity.tvReadMore);
        assertEquals(CAST_101, text((TextView) cast.getContentView().findViewById(R.id.tv_casts_info_popup)));
        click(cast.getContentView().findViewById(R.id.bt_close));
        assertFalse(cast.isShowing());
        assertEquals(View.VISIBLE, activity.tvReadMoreGenre.getVisibility());
        PopupWindow genre = clickForPopup(activity.tvReadMoreGenre);
        assertEquals(GENRE_101, text((TextView) genre.getContentView().findViewById(R.id.tv_genre_info_popup)));
        click(genre.getContentView().findViewById(R.id.bt_close));
        assertFalse(genre.isShowing());

        // poster through Picasso, backdrop through Glide
        await(new Callable<Boolean>() {
            // Both images are set only once their loaders finish, hence a wait instead of a direct
            // check.
            public Boolean call() {
                return activity.ivMovieImage.getDrawable() instanceof BitmapDrawable
                        && activity.appbarToolbar.getBackground() instanceof BitmapDrawable;
            }
        });
    }

    @Test
    public void movieWithEmptyFieldsShowsNotAvailable() throws Exception {
        // Stream 102 comes back with empty detail fields: each text field shows N/A, and the plot,
        // rating, read-more links and trailer button are hidden.
        ViewDetailsActivity activity = open("102", "Untitled Reel", "2");
        assertEquals("Untitled Reel", text(activity.tvMovieName));
        for (TextView field : new TextView[]{activity.tvReleaseDateInfo, activity.tvDirectorInfo, activity.tvCastInfo,
                activity.tv_genre_info, activity.tvMovieDurationInfo}) {
            assertEquals("N/A", text(field));
        }
        assertEquals(View.GONE, activity.tvMovieInfo.getVisibility());
        assertEquals(View.GONE, activity.ratingBar.getVisibility());
        assertEquals(View.GONE, activity.tvReadMore.getVisibility());
        assertEquals(View.GONE, activity.tvReadMoreGenre.getVisibility());
        assertEquals(View.GONE, activity.tvWatchTrailer.getVisibility());
        // With no image in the record, no poster bitmap is set.
        assertFalse(activity.ivMovieImage.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void refusedAccountOrUnknownIdHidesProgressBar() throws Exception {
        // An unknown id still shows the details area with N/A values, while a refused account
        // hides it; in both cases open returns because the progress bar has gone.
        ViewDetailsActivity unknown = open("999", "Gone", "9");
        assertEquals(View.VISIBLE, unknown.scrollView.getVisibility());
        assertEquals("N/A", text(unknown.tvCastInfo));
        // Changing only the stored password is enough for the panel to refuse the next request.
        app.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE).edit().putString("password", "wrong").apply();
        ViewDetailsActivity refused = open("101", "The Long Voyage", "1");
        assertEquals(View.GONE, refused.scrollView.getVisibility());
    }

    @Test
    public void withoutAccountLoginOpens() {
        // With no stored account the screen goes straight to login, so the test builds it directly
        // and does not wait on the progress bar through open.
        app.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE).edit().clear().apply();
        ViewDetailsActivity activity = Robolectric.buildActivity(ViewDetailsActivity.class,
                new Intent(app, ViewDetailsActivity.class).putExtra(AppConfig.STREAM_ID, "101")).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void favouriteToggleIsStoredAndShownAgainOnReopen() throws Exception {
        DatabaseHelper db = new DatabaseHelper(app);
        ViewDetailsActivity activity = open("103", "Harbour Lights", "3");
        assertEquals(app.getString(R.string.add_to_fav), text(activity.tvAddToFav));
        click(activity.tvAddToFav);
        assertEquals(app.getString(R.string.remove_from_fav), text(activity.tvAddToFav));
        assertEquals(View.VISIBLE, activity.ivFavourite.getVisibility());
        // The favourite row is keyed by stream id 103, category 1, type vod and the stored user id
        // 7.
        assertEquals("Harbour Lights", db.getFavouriteList(103, "1", "vod", 7).get(0).getName());

        // A fresh screen still shows the remove label, so the favourite state survives in the
        // database and not just in the first screen.
        ViewDetailsActivity reopened = open("103", "Harbour Lights", "3");
        assertEquals(app.getString(R.string.remove_from_fav), text(reopened.tvAddToFav));
        assertEquals(View.VISIBLE, reopened.ivFavourite.getVisibility());
        click(reopened.tvAddToFav);
        assertEquals(app.getString(R.string.add_to_fav), text(reopened.tvAddToFav));
        // After removal the favourite icon is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, reopened.ivFavourite.getVisibility());
        assertTrue(db.getFavouriteList(103, "1", "vod", 7).isEmpty());

        // A third screen shows that the removal was stored as well.
        assertEquals(app.getString(R.string.add_to_fav), text(open("103", "Harbour Lights", "3").tvAddToFav));
        db.close();
    }

    @Test
    public void trailerGoesToViewerOrWithoutIdToPopup() throws Exception {
        ViewDetailsActivity activity = open("104", "Night Signal", "4");
        // Stream 104 carries a trailer id, so the button starts the player screen with that id in
        // the trailer extra.
        click(activity.tvWatchTrailer);
        Intent trailer = shadowOf(activity).getNextStartedActivity();
        assertEquals(YouTubePlayerActivity.class.getName(), trailer.getComponent().getClassName());
        assertEquals("Qw98ZxYvUt1", trailer.getStringExtra("you_tube_trailer"));
        // The player screen hands the id on in a VIEW intent whose data ends with it, then
        // finishes itself.
        YouTubePlayerActivity player = Robolectric.buildActivity(YouTubePlayerActivity.class, trailer).setup().get();
        Intent view = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().endsWith("Qw98ZxYvUt1"));
        assertTrue(player.isFinishing());

        // an unknown id leaves the button with no trailer id: the popup opens, and either button closes it
        ViewDetailsActivity noTrailer = open("999", "Gone", "9");
        PopupWindow popup = clickForPopup(noTrailer.tvWatchTrailer);
        // Both popup buttons, bt_save_password and bt_close, dismiss it, and neither starts an
        // activity.
        click(popup.getContentView().findViewById(R.id.bt_save_password));
        assertFalse(popup.isShowing());
        popup = clickForPopup(noTrailer.tvWatchTrailer);
        click(popup.getContentView().findViewById(R.id.bt_close));
        assertFalse(popup.isShowing());
        assertNull(shadowOf(noTrailer).getNextStartedActivity());
    }

    @Test
    public void playIsRefusedByLicenceCheck() throws Exception {
        ViewDetailsActivity activity = open("101", "The Long Voyage", "1");
        // The licence check refuses play, so no activity is started.
        click(activity.tvPlay);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // a screen opened two days back is refused too
        ViewDetailsActivity older = open("101", "The Long Voyage", "1");
        // openedAt is written directly to move the screen's open time two days back; the press is
        // still refused.
        older.openedAt = new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(2));
        click(older.tvPlay);
        assertNull(shadowOf(older).getNextStartedActivity());
        // The refusals leave the shared movie list empty.
        assertTrue(VodRepository.getInstance().getMovies().isEmpty());
    }

    @Test
    public void menuKeyOpensTheActionsAndHomeSettingsOpenTheirScreens() throws Exception {
        ViewDetailsActivity activity = open("101", "The Long Voyage", "1");
        // A full key press, down then up, is dispatched before idling so that the actions popup
        // shows.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        ShadowLooper.idleMainLooper();
        PopupWindow actions = shadowOf(app).getLatestPopupWindow();
        assertTrue(actions.isShowing());
        ListView list = (ListView) actions.getContentView();
        // The popup's list holds five menu items, with home first.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals(app.getString(R.string.home), ((MenuItem) list.getAdapter().getItem(0)).getTitle().toString());

        // Menu actions go through the stored options menu; home and settings each finish the
        // screen, so a fresh screen is opened for the second check.
        activity.optionsMenu.performIdentifierAction(R.id.nav_home, 0);
        assertEquals(NewDashboardActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        ViewDetailsActivity other = open("101", "The Long Voyage", "1");
        other.optionsMenu.performIdentifierAction(R.id.nav_settings, 0);
        assertEquals(SettingsActivity.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
        assertTrue(other.isFinishing());
    }

    @Test
    public void logoutConfirmClearsAccountAndOpensLogin() throws Exception {
        // allowedFormat is seeded so that the check below shows logout clears that file as well as
        // loginPrefs.
        app.getSharedPreferences("allowedFormat", Context.MODE_PRIVATE).edit().putString("allowedFormat", "ts").apply();
        ViewDetailsActivity activity = open("101", "The Long Voyage", "1");
        activity.optionsMenu.performIdentifierAction(R.id.action_logout, 0);
        confirm();
        assertTrue(app.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE).getAll().isEmpty());
        assertTrue(app.getSharedPreferences("allowedFormat", Context.MODE_PRIVATE).getAll().isEmpty());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refreshConfirmsLoadVodListAndTvGuideFromPanel() throws Exception {
        ViewDetailsActivity activity = open("101", "The Long Voyage", "1");
        // Refresh asks first; after the confirm, the panel's movie list fills the repository with
        // four entries.
        activity.optionsMenu.performIdentifierAction(R.id.menu_load_channels_vod, 0);
        confirm();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return VodRepository.getInstance().getMovies().size() == 4;
            }
        });
        // Index 2 is the third movie, stream 103, the same one the favourites test uses.
        EpgEntry third = VodRepository.getInstance().getMovies().get(2);
        assertEquals("Harbour Lights", third.getTitle());
        assertEquals("3", third.getNum());
        assertEquals("103", third.getStreamId());
        assertEquals("mp4", third.getExtension());
        // The TV guide refresh writes programmes to the epg table; the wait ends at the first row,
        // and the count must then be exactly 7.
        activity.optionsMenu.performIdentifierAction(R.id.menu_load_tv_guide, 0);
        confirm();
        final DatabaseHelper db = new DatabaseHelper(app);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "epg") > 0;
            }
        });
        assertEquals(7, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "epg"));
        // Looking a programme up by title checks that its row kept its channel id.
        Cursor cursor = db.getReadableDatabase()
                .rawQuery("SELECT channel_id FROM epg WHERE title = ?", new String[]{"Q&A with the Cast"});
        assertTrue(cursor.moveToFirst());
        assertEquals("cinema.demo", cursor.getString(0));
        cursor.close();
        db.close();
    }
}
