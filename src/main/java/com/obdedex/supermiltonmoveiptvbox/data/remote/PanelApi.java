/*
 * Declares the panel's HTTP endpoints as Retrofit calls and builds clients for them. Each call
 * sends username and password as query parameters; the player_api.php calls differ only by action,
 * while xmltv.php returns an unparsed body. Gson maps JSON answers and callbacks are posted to the
 * main thread. A client comes from an explicit server and port at login, or from the values stored
 * in loginPrefs afterwards.
 */
package com.obdedex.supermiltonmoveiptvbox.data.remote;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obdedex.supermiltonmoveiptvbox.model.EpgEntry;
import com.obdedex.supermiltonmoveiptvbox.model.callback.LoginCallback;
import com.obdedex.supermiltonmoveiptvbox.model.callback.VodInfoResponse;

import java.util.List;
import java.util.concurrent.Executor;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/** The IPTV panel's calls, at {@code http://serverUrl:serverPort/}. */
public interface PanelApi {

    /**
     * With no action, player_api.php answers with the account check mapped into LoginCallback.
     */
    @GET("player_api.php")
    Call<LoginCallback> login(@Query("username") String username, @Query("password") String password);

    /**
     * Callers pass get_vod_info as action and the movie's numeric stream id.
     */
    @GET("player_api.php")
    Call<VodInfoResponse> vodInfo(@Query("username") String username, @Query("password") String password,
                                  @Query("action") String action, @Query("vod_id") int vodId);

    /**
     * Callers pass get_vod_streams; each JSON object of the answer becomes one EpgEntry.
     */
    @GET("player_api.php")
    Call<List<EpgEntry>> vodStreams(@Query("username") String username, @Query("password") String password,
                                    @Query("action") String action);

    /**
     * Returned raw because the XMLTV text is read with a pull parser in AppUtils.
     */
    @GET("xmltv.php")
    Call<ResponseBody> tvGuide(@Query("username") String username, @Query("password") String password);

    /**
     * Retrofit throws IllegalArgumentException for a base URL it cannot parse, which LoginActivity
     * catches.
     */
    static PanelApi create(String serverUrl, String serverPort) {
        return new Retrofit.Builder()
                .baseUrl("http://" + serverUrl + ":" + serverPort + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Executor() {
                    // answers reach the callers on the main thread, as Retrofit does on a device (not on a plain JVM)
                    private final Handler mainHandler = new Handler(Looper.getMainLooper());

                    @Override
                    public void execute(Runnable command) {
                        mainHandler.post(command);
                    }
                })
                .build()
                .create(PanelApi.class);
    }

    /**
     * Reads the server and port saved by a successful login; both default to empty text.
     */
    static PanelApi create(Context context) {
        android.content.SharedPreferences loginPrefs = context.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
        return create(loginPrefs.getString("serverUrl", ""), loginPrefs.getString("serverPort", ""));
    }
}
