package com.obdedex.supermiltonmoveiptvbox;

import static org.junit.Assert.assertNotNull;

import com.obdedex.supermiltonmoveiptvbox.view.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BuildSmokeTest {
    @Test
    public void launcherStarts() {
        assertNotNull(Robolectric.buildActivity(LoginActivity.class).setup().get());
    }
}
