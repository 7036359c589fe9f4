/*
 * SQLite store of playback positions, one row per stream id and user id. savePosition writes for
 * the user read from loginPrefs, while both readers take the user id as an argument, so callers
 * must pass that same id to find what was saved.
 */
package com.obdedex.supermiltonmoveiptvbox.model.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obdedex.supermiltonmoveiptvbox.model.EpgEntry;

/** The position each movie was left at, one row per stream id and user. */
public class ResumeStore extends SQLiteOpenHelper {

    private static final String TABLE_POSITIONS = "positions";

    private Context context;

    public ResumeStore(Context context) {
        this(context, "resume.db");
    }

    /**
     * The protected constructor lets a subclass keep the same table in its own database file.
     */
    protected ResumeStore(Context context, String databaseName) {
        super(context, databaseName, null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The composite primary key makes a second save for the same stream and user replace the
        // first row.
        db.execSQL("CREATE TABLE " + TABLE_POSITIONS + " (stream_id TEXT, type TEXT, finished INTEGER, position INTEGER, "
                + "user_id INTEGER, PRIMARY KEY (stream_id, user_id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void savePosition(String streamId, String type, boolean finished, long position) {
        ContentValues values = new ContentValues();
        values.put("stream_id", streamId);
        values.put("type", type);
        values.put("finished", finished ? 1 : 0);
        values.put("position", position);
        values.put("user_id", PreferenceReader.getUserId(context));
        // CONFLICT_REPLACE deletes the clashing row and inserts this one, so only the latest
        // position, type and finished flag remain.
        getWritableDatabase().insertWithOnConflict(TABLE_POSITIONS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** How many stored positions past the start the movie has for this user: 0 or 1. */
    public int getResumeCount(String streamId, int userId) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE_POSITIONS
                + " WHERE stream_id = ? AND user_id = ? AND position > 0", new String[]{streamId, String.valueOf(userId)});
        try {
            // COUNT(*) always yields one row; a saved position of 0 counts as 0 and one of 5000 as
            // 1.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Never returns null: with no stored row the entry carries the stream id and a resume position
     * of 0.
     */
    public EpgEntry getResumeItem(String streamId, int userId) {
        EpgEntry entry = new EpgEntry();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT position FROM " + TABLE_POSITIONS
                + " WHERE stream_id = ? AND user_id = ?", new String[]{streamId, String.valueOf(userId)});
        try {
            entry.setStreamId(streamId);
            if (cursor.moveToFirst()) {
                entry.setResumePosition(cursor.getLong(0));
            }
        } finally {
            cursor.close();
        }
        return entry;
    }
}
