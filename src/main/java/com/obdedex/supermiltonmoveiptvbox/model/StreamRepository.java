package com.obdedex.supermiltonmoveiptvbox.model;

import com.obdedex.supermiltonmoveiptvbox.model.entity.StreamInfo;

import java.util.ArrayList;
import java.util.List;

/** The episodes of the series being played; whoever opens the series player fills it first. */
public class StreamRepository {

    private static StreamRepository instance;
    private List<StreamInfo> episodeList = new ArrayList<>();

    public static synchronized StreamRepository getInstance() {
        if (instance == null) {
            instance = new StreamRepository();
        }
        return instance;
    }

    public List<StreamInfo> getEpisodeList() {
        return episodeList;
    }

    public void setEpisodeList(List<StreamInfo> episodeList) {
        this.episodeList = episodeList;
    }
}
