package com.obdedex.supermiltonmoveiptvbox.view.ijkplayer.widget.media;

/**
 * A hidden string the licence check reads. Its value is not part of this build, so it is empty.
 */
public class DeviceNameProvider {

    public static String getDeviceName() {
        return "";
    }
}
