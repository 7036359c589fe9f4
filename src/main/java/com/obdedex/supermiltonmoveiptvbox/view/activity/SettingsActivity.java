/*
 * Activity for settings: on creation it only inflates the activity_settings layout and adds no
 * handling of its own beyond that.
 */
package com.obdedex.supermiltonmoveiptvbox.view.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.yougotv.R;

public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
    }
}
