package com.obdedex.supermiltonmoveiptvbox.view.ijkplayer.widget.media;

/**
 * The day count the licence check compares against. No day count is given anywhere in this build,
 * so it is the lowest int: the day limit always counts as reached, whatever the date.
 */
public class MinDaysConfig {

    public static int getMinDays() {
        return Integer.MIN_VALUE;
    }
}
