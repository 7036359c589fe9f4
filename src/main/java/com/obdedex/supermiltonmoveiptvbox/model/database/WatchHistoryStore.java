package com.obdedex.supermiltonmoveiptvbox.model.database;

import android.content.Context;

/** The watch history: the last position of each movie watched, kept apart from the resume points. */
public class WatchHistoryStore extends ResumeStore {

    public WatchHistoryStore(Context context) {
        super(context, "watch_history.db");
    }
}
