/*
 * Presenter that asks the panel for one movie's details and reports the outcome to a
 * VodDetailsView on the main thread. A parsed answer goes to onVodInfoLoaded, a non-2xx answer to
 * onLoadFailed with its status, a JSON mapping failure to onVodInfoEmpty and any other failure to
 * onLoadFailed; hideLoading follows in every case.
 */
package com.obdedex.supermiltonmoveiptvbox.presenter;

import android.content.Context;

import com.google.gson.JsonParseException;
import com.obdedex.supermiltonmoveiptvbox.data.remote.PanelApi;
import com.obdedex.supermiltonmoveiptvbox.model.callback.VodInfoResponse;
import com.obdedex.supermiltonmoveiptvbox.view.interfaces.VodDetailsView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Fetches a movie's info from the panel of the logged-in account and hands it to the view. */
public class StreamLoader {

    private VodDetailsView vodDetailsView;
    private Context context;

    public StreamLoader(VodDetailsView vodDetailsView, Context context) {
        this.vodDetailsView = vodDetailsView;
        this.context = context;
    }

    public void loadVodInfo(String username, String password, int streamId) {
        // The server is read from loginPrefs; only the credentials come from the arguments.
        PanelApi.create(context).vodInfo(username, password, "get_vod_info", streamId)
                .enqueue(new Callback<VodInfoResponse>() {
                    @Override
                    public void onResponse(Call<VodInfoResponse> call, Response<VodInfoResponse> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            vodDetailsView.onVodInfoLoaded(response.body());
                        } else {
                            // For example, a 404 answer reports "HTTP 404".
                            vodDetailsView.onLoadFailed("HTTP " + response.code());
                        }
                        vodDetailsView.hideLoading();
                    }

                    @Override
                    public void onFailure(Call<VodInfoResponse> call, Throwable t) {
                        // an unknown id is answered with "info": [], which does not map onto the info object
                        if (t instanceof JsonParseException) {
                            vodDetailsView.onVodInfoEmpty(t.getMessage());
                        } else {
                            // Network errors and other failures land here; getMessage may be null
                            // and is passed on as it is.
                            vodDetailsView.onLoadFailed(t.getMessage());
                        }
                        vodDetailsView.hideLoading();
                    }
                });
    }
}
