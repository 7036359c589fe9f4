package com.obdedex.supermiltonmoveiptvbox.view.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class NewDashboardActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
