package com.obdedex.supermiltonmoveiptvbox.view.ijkplayer.widget.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.yougotv.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The video view in a bare host activity, playing a file the platform player (ShadowMediaPlayer)
 * knows, through the default IjkMediaPlayer stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NSTIJKPlayerRecordingTest {
    private static final String PATH = "/recordings/show.ts";
    private Activity activity;
    private NSTIJKPlayerRecording player;
    private SeekBar seekBar;
    private int nextClicks;

    private void play(MediaInfo mediaInfo) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(PATH), mediaInfo);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        for (int id : new int[]{R.id.controls, R.id.app_video_top_box, R.id.ll_seekbar_time, R.id.ll_categories_view}) {
            LinearLayout box = new LinearLayout(activity);
            box.setId(id);
            root.addView(box);
        }
        for (int id : new int[]{R.id.exo_next, R.id.app_video_loading, R.id.app_video_box}) {
            View view = new View(activity);
            view.setId(id);
            root.addView(view);
        }
        player = new NSTIJKPlayerRecording(activity);
        player.setId(R.id.video_view);
        root.addView(player);
        seekBar = new SeekBar(activity);
        root.addView(seekBar);
        activity.setContentView(root);
        activity.findViewById(R.id.exo_next).setOnClickListener(v -> nextClicks++);

        player.bindViews(activity, player, seekBar, new TextView(activity));
        player.setVideoPath(PATH, true, "show");
        player.start();
        // The system creates the surface on a device; here the render view's holder is told.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((PlayerBrandProvider) player.getChildAt(0)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        idle(500);
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void playsToTheEndThenMovesToTheNextItem() {
        play(new MediaInfo(4000, 100));

        assertTrue(player.isPlaying());
        assertEquals(View.GONE, visibility(R.id.app_video_loading));
        idle(5000);
        assertEquals(1, nextClicks);
    }

    @Test
    public void afterAnErrorTheRetryResumesOnceAtTheSavedPosition() {
        MediaInfo mediaInfo = new MediaInfo(3600000, 0);
        ShadowMediaPlayer.MediaEvent error = mediaInfo.scheduleErrorAtOffset(2500, 1, 0);
        play(mediaInfo);
        idle(2500);
        mediaInfo.removeEvent(error);

        idle(3000);
        assertEquals("Playback error, retrying (1/5)", ShadowToast.getTextOfLatestToast());
        idle(10000);
        assertFalse(player.reconnecting);
        assertTrue(player.getCurrentPosition() > 9000);
    }

    @Test
    public void controlsStayUpForTheDelayAsked() {
        play(new MediaInfo(3600000, 0));
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();

        listener.onStartTrackingTouch(seekBar);
        idle(6000);
        assertEquals(View.VISIBLE, visibility(R.id.app_video_top_box));
        listener.onStopTrackingTouch(seekBar);
        idle(3500);
        assertEquals(View.GONE, visibility(R.id.app_video_top_box));
    }
}
