package com.obdedex.supermiltonmoveiptvbox.miscelleneious.common;

import android.content.Context;
import android.widget.Toast;

public class AppUtils {

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
