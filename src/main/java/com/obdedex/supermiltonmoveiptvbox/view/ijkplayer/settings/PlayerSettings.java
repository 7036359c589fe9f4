package com.obdedex.supermiltonmoveiptvbox.view.ijkplayer.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.yougotv.R;

/**
 * The video view's player settings, read from the app's preferences each time they are asked for.
 * Only the decoder choice has a writer (the player screens' decoder buttons); the other settings
 * keep their defaults unless something stores them.
 */
public class PlayerSettings {
    private Context appContext;
    private SharedPreferences sharedPreferences;

    public PlayerSettings(Context context) {
        appContext = context.getApplicationContext();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    /**
     * 1 = Android's MediaPlayer, 3 = IjkExoMediaPlayer, anything else = IjkMediaPlayer (the
     * default, 2).
     */
    public int getPlayer() {
        return sharedPreferences.getInt("pref.player", 2);
    }

    /** True when the player screens stored the hardware decoder choice. */
    public boolean getUsingMediaCodec() {
        SharedPreferences codecPrefs = appContext.getSharedPreferences("pref.using_media_codec", Context.MODE_PRIVATE);
        String decoder = codecPrefs.getString("pref.using_media_codec", "");
        return decoder.equals(appContext.getString(R.string.hardware_decoder));
    }

    public boolean getUsingMediaCodecAutoRotate() {
        return sharedPreferences.getBoolean("pref.using_media_codec_auto_rotate", false);
    }

    public boolean getMediaCodecHandleResolutionChange() {
        return sharedPreferences.getBoolean("pref.media_codec_handle_resolution_change", false);
    }

    public boolean getUsingOpenSLES() {
        return sharedPreferences.getBoolean("pref.using_opensl_es", false);
    }

    public String getPixelFormat() {
        return sharedPreferences.getString("pref.pixel_format", "");
    }

    public boolean getEnableNoView() {
        return sharedPreferences.getBoolean("pref.enable_no_view", false);
    }

    public boolean getEnableSurfaceView() {
        return sharedPreferences.getBoolean("pref.enable_surface_view", true);
    }

    public boolean getEnableTextureView() {
        return sharedPreferences.getBoolean("pref.enable_texture_view", false);
    }

    public boolean getEnableDetachedSurfaceTextureView() {
        return sharedPreferences.getBoolean("pref.enable_detached_surface_texture", false);
    }

    public boolean getUsingMediaDataSource() {
        return sharedPreferences.getBoolean("pref.using_media_data_source", false);
    }

    public boolean getEnableBackgroundPlay() {
        return sharedPreferences.getBoolean("pref.enable_background_play", false);
    }
}
