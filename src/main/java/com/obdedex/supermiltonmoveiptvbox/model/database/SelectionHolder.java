package com.obdedex.supermiltonmoveiptvbox.model.database;

/** Held by the details screen; nothing is read from it. */
public class SelectionHolder {

    public SelectionHolder() {
    }
}
