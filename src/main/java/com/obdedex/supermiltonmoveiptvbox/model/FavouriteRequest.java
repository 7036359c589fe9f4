/*
 * A favourite's fields as DatabaseHelper stores and reads them: stream id, category, name, number
 * and owning user id; the favourite's type is passed beside it rather than kept here.
 */
package com.obdedex.supermiltonmoveiptvbox.model;

public class FavouriteRequest {

    /**
     * Numeric, unlike the text stream id of EpgEntry.
     */
    private int streamId;
    private String categoryId;
    private String name;
    private String num;
    private int userId;

    public int getStreamId() {
        return streamId;
    }

    public void setStreamId(int streamId) {
        this.streamId = streamId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
