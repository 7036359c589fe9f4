package com.obdedex.supermiltonmoveiptvbox.view.interfaces;

import com.obdedex.supermiltonmoveiptvbox.model.callback.VodInfoResponse;

/** What the details screen is told about a movie's info request. */
public interface VodDetailsView {

    void onVodInfoLoaded(VodInfoResponse vodInfoResponse);

    void onLoadFailed(String message);

    void onLoadEmpty();

    void onVodInfoEmpty(String message);

    void hideLoading();
}
