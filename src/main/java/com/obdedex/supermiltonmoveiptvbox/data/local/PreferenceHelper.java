package com.obdedex.supermiltonmoveiptvbox.data.local;

import android.content.Context;

/**
 * Access to the app's stored settings for the screen it is made with.
 */
public class PreferenceHelper {
    private Context context;

    public PreferenceHelper(Context context) {
        this.context = context;
    }
}
