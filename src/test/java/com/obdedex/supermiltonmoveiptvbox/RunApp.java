/*
 * One Robolectric test drives real activities. It fills the login form from system properties,
 * clicks login, then pumps the paused main looper until the login screen starts another activity.
 * That intent builds the home screen. A hand-made intent with stream id, title, number and
 * category then opens the details screen, whose looper is pumped for a while before printing.
 * print walks each window's view tree and lists the visible, non-empty texts.
 */
package com.obdedex.supermiltonmoveiptvbox;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obdedex.supermiltonmoveiptvbox.miscelleneious.common.AppConfig;
import com.obdedex.supermiltonmoveiptvbox.view.activity.LoginActivity;
import com.obdedex.supermiltonmoveiptvbox.view.activity.NewDashboardActivity;
import com.obdedex.supermiltonmoveiptvbox.view.activity.ViewDetailsActivity;
import com.yougotv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in its host, Robolectric, against a running panel (README: the panel stand-in):
 * the launcher first, logs in, then opens a movie's details, and prints what each screen shows.
 * Not part of the test suite: {@code mvn -B test -Dtest=RunApp -Dpanel.port=8080 [-Dpanel.host=127.0.0.1 -Dpanel.user=demo -Dpanel.password=demo123 -Dmovie=101]}
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RunApp {

    @Test
    public void run() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        print("Launcher", login);
        ((EditText) login.findViewById(R.id.et_server_url)).setText(System.getProperty("panel.host", "127.0.0.1"));
        ((EditText) login.findViewById(R.id.et_server_port)).setText(System.getProperty("panel.port", "8080"));
        ((EditText) login.findViewById(R.id.et_username)).setText(System.getProperty("panel.user", "demo"));
        ((EditText) login.findViewById(R.id.et_password)).setText(System.getProperty("panel.password", "demo123"));
        login.findViewById(R.id.bt_login).performClick();
        Intent next = null;
        // Sleeping lets background work progress, and idling runs whatever it posted to the paused
        // main looper. The loop ends at the first started intent or after 100 rounds of 50 ms,
        // about five seconds.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(login).getNextStartedActivity();
        }
        print("After login", login);
        // No started activity means login did not move on; the login screen's state is printed and
        // the later screens are skipped.
        if (next == null) {
            return;
        }
        print("Home", Robolectric.buildActivity(NewDashboardActivity.class, next).setup().get());
        Intent details = new Intent().putExtra(AppConfig.STREAM_ID, System.getProperty("movie", "101"))
                .putExtra("movie", "Movie " + System.getProperty("movie", "101")).putExtra("num", "1").putExtra("categoryID", "1");
        Activity screen = Robolectric.buildActivity(ViewDetailsActivity.class, details.setClass(login, ViewDetailsActivity.class)).setup().get();
        // A fixed wait of about two seconds, since the details screen offers no signal to poll
        // for.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        print("Movie details", screen);
    }

    private static void print(String title, Activity activity) {
        StringBuilder out = new StringBuilder("== " + title + " (" + activity.getClass().getSimpleName() + ")\n");
        collect(activity.getWindow().getDecorView(), out);
        System.out.println(out);
    }

    private static void collect(View view, StringBuilder out) {
        // An invisible or gone view hides its whole subtree, so its children are not visited.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their labels and typed text are printed as
        // well.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
