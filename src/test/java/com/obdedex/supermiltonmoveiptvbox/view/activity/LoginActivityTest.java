/*
 * Drives the login screen under Robolectric against a local panel server that each test starts
 * from stub data and stops afterwards. The login helper builds the activity, fills the four fields
 * and presses the login button. Because the panel answers on background threads, tests then poll
 * through await while idling the main looper. They check the stored preferences, the message text
 * and which activity was started next, and that the home and settings screens show their titles.
 */
package com.obdedex.supermiltonmoveiptvbox.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.yougotv.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.Callable;

import panel.PanelServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private PanelServer panel;
    private Context app;

    @Before
    public void startPanel() throws Exception {
        // Port 0 is passed here and the real port is read back with getPort wherever it is needed,
        // so no test relies on a fixed port.
        panel = PanelServer.start(0, new File("stubs/panel/data"));
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopPanel() {
        panel.stop();
    }

    /** Runs the main looper until the condition holds (Retrofit answers on OkHttp threads), at most 5 s. */
    static void await(Callable<Boolean> condition) throws Exception {
        // The condition is tested before each sleep, so one that already holds returns at once;
        // the final assert checks it once more after the last idle.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out", condition.call());
    }

    private LoginActivity login(String url, String port, String username, String password) {
        // setup takes the activity through create, start and resume, so its views exist before the
        // fields are filled.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_server_url)).setText(url);
        ((EditText) activity.findViewById(R.id.et_server_port)).setText(port);
        ((EditText) activity.findViewById(R.id.et_username)).setText(username);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        // The click only starts the attempt and callers wait on their own condition; the
        // empty-field case is asserted with no wait at all, so that message must be set during the
        // click.
        activity.findViewById(R.id.bt_login).performClick();
        return activity;
    }

    @Test
    public void loginWithPanelAccountStoresItAndOpensHome() throws Exception {
        String port = String.valueOf(panel.getPort());
        // The activity finishing is the sign that the panel accepted the account and the screen
        // moved on to the home activity.
        final LoginActivity activity = login("127.0.0.1", port, "demo", "demo123");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        SharedPreferences prefs = app.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
        assertEquals("127.0.0.1", prefs.getString("serverUrl", null));
        assertEquals(port, prefs.getString("serverPort", null));
        assertEquals("demo", prefs.getString("username", null));
        assertEquals("demo123", prefs.getString("password", null));
        // -1 is the default for a missing key, so this only checks that some non-negative id was
        // stored.
        assertTrue(prefs.getInt("userID", -1) >= 0);
        // allowedFormat is kept in its own preferences file, separate from loginPrefs.
        assertEquals("ts", app.getSharedPreferences("allowedFormat", Context.MODE_PRIVATE).getString("allowedFormat", null));
        assertEquals(NewDashboardActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedAccountOrEmptyFieldStoresNothingAndSaysSo() throws Exception {
        final LoginActivity refused = login("127.0.0.1", String.valueOf(panel.getPort()), "demo", "wrong");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) refused.findViewById(R.id.tv_login_message)).getText().toString()
                        .equals(refused.getString(R.string.login_refused));
            }
        });
        LoginActivity empty = login("127.0.0.1", String.valueOf(panel.getPort()), "demo", "");
        assertEquals(empty.getString(R.string.login_fill_all_fields),
                ((TextView) empty.findViewById(R.id.tv_login_message)).getText().toString());
        // Both attempts have run by now, so empty files show that neither the refused password nor
        // the empty field stored anything.
        assertTrue(app.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE).getAll().isEmpty());
        assertTrue(app.getSharedPreferences("allowedFormat", Context.MODE_PRIVATE).getAll().isEmpty());
        assertNull(shadowOf(refused).getNextStartedActivity());
        assertNull(shadowOf(empty).getNextStartedActivity());
    }

    @Test
    public void homeAndSettingsOpenWithTheirTitle() {
        NewDashboardActivity home = Robolectric.buildActivity(NewDashboardActivity.class).setup().get();
        // Each screen is built with no extras or account, and its title view must still hold its
        // own string.
        assertEquals(home.getString(R.string.home), ((TextView) home.findViewById(R.id.tv_title)).getText().toString());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(settings.getString(R.string.settings), ((TextView) settings.findViewById(R.id.tv_title)).getText().toString());
    }
}
