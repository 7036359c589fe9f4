package com.obdedex.supermiltonmoveiptvbox.model;

import com.google.gson.annotations.SerializedName;

/**
 * One movie of the panel's VOD list (also the row of the resume store).
 * The title is the movie's name, num its number in the list.
 */
public class EpgEntry {

    @SerializedName("name")
    private String title;
    @SerializedName("num")
    private String num;
    @SerializedName("category_id")
    private String categoryId;
    @SerializedName("stream_id")
    private String streamId;
    @SerializedName("container_extension")
    private String extension;
    private long resumePosition;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getStreamId() {
        return streamId;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public long getResumePosition() {
        return resumePosition;
    }

    public void setResumePosition(long resumePosition) {
        this.resumePosition = resumePosition;
    }
}
