package com.obdedex.supermiltonmoveiptvbox.view.ijkplayer.widget.media;

/**
 * The day count the licence check compares against. No day count is given anywhere in this build.
 */
public class MinDaysConfig {

    public static int getMinDays() {
        return 0;
    }
}
