package com.obdedex.supermiltonmoveiptvbox.model.entity;

/** One episode of a series: its title, its stream id (as text) and its file extension. */
public class StreamInfo {

    private String name;
    private String episodeInfo;
    private String containerExtension;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEpisodeInfo() {
        return episodeInfo;
    }

    public void setEpisodeInfo(String episodeInfo) {
        this.episodeInfo = episodeInfo;
    }

    public String getContainerExtension() {
        return containerExtension;
    }

    public void setContainerExtension(String containerExtension) {
        this.containerExtension = containerExtension;
    }
}
