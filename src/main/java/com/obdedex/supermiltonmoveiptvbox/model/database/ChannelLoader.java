/*
 * Keeps the context it is built with and offers no methods.
 */
package com.obdedex.supermiltonmoveiptvbox.model.database;

import android.content.Context;

public class ChannelLoader {

    private Context context;

    public ChannelLoader(Context context) {
        this.context = context;
    }
}
