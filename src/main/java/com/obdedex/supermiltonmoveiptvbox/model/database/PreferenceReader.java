/*
 * Reads the user id login stored in loginPrefs; -1 when none is stored.
 */
package com.obdedex.supermiltonmoveiptvbox.model.database;

import android.content.Context;

public class PreferenceReader {

    public static int getUserId(Context context) {
        return context.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE).getInt("userID", -1);
    }
}
