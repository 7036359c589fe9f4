package com.obdedex.supermiltonmoveiptvbox.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/** Hands the trailer's YouTube video id ("you_tube_trailer") to the system's viewer, then closes. */
public class YouTubePlayerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String trailerId = getIntent().getStringExtra("you_tube_trailer");
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + trailerId)));
        finish();
    }
}
