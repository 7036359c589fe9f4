/*
 * Shared constants: the stream_id key text and a mutable watermark flag, initially off.
 */
package com.obdedex.supermiltonmoveiptvbox.miscelleneious.common;

public class AppConfig {

    public static final String STREAM_ID = "stream_id";

    public static boolean showWatermark = false;
}
