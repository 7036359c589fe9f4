/*
 * SQLite store in iptv_app.db with two tables: favourites, matched by stream id, category, type
 * and user id, and epg, holding the guide rows AppUtils parses from XMLTV. Favourite lookups and
 * deletes match all four keys exactly, with the category written as String.valueOf text on both
 * insert and query, so a null category still matches itself as "null". The guide is replaced whole
 * inside one transaction.
 */
package com.obdedex.supermiltonmoveiptvbox.model.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obdedex.supermiltonmoveiptvbox.model.FavouriteRequest;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "iptv_app.db";
    /**
     * Raising this makes onUpgrade drop both tables, losing all favourites and the guide.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_FAVOURITES = "favourites";
    private static final String TABLE_EPG = "epg";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No unique constraint on the favourite keys, so adding the same favourite twice stores
        // two rows.
        db.execSQL("CREATE TABLE " + TABLE_FAVOURITES + " (id INTEGER PRIMARY KEY AUTOINCREMENT, stream_id INTEGER, "
                + "category_id TEXT, name TEXT, num TEXT, type TEXT, user_id INTEGER)");
        db.execSQL("CREATE TABLE " + TABLE_EPG + " (id INTEGER PRIMARY KEY AUTOINCREMENT, channel_id TEXT, "
                + "title TEXT, start TEXT, stop TEXT, description TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVOURITES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EPG);
        onCreate(db);
    }

    public List<FavouriteRequest> getFavouriteList(int streamId, String categoryId, String type, int userId) {
        List<FavouriteRequest> favourites = new ArrayList<>();
        // The type column is filtered on but not selected, so returned objects carry no type; rows
        // come back in no guaranteed order.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT stream_id, category_id, name, num, user_id FROM " + TABLE_FAVOURITES
                        + " WHERE stream_id = ? AND category_id = ? AND type = ? AND user_id = ?",
                new String[]{String.valueOf(streamId), String.valueOf(categoryId), type, String.valueOf(userId)});
        try {
            while (cursor.moveToNext()) {
                FavouriteRequest favourite = new FavouriteRequest();
                favourite.setStreamId(cursor.getInt(0));
                favourite.setCategoryId(cursor.getString(1));
                favourite.setName(cursor.getString(2));
                favourite.setNum(cursor.getString(3));
                favourite.setUserId(cursor.getInt(4));
                favourites.add(favourite);
            }
        } finally {
            // Closed in finally so a failed read does not leave the cursor open.
            cursor.close();
        }
        return favourites;
    }

    public void addToFavourite(FavouriteRequest favourite, String type) {
        ContentValues values = new ContentValues();
        values.put("stream_id", favourite.getStreamId());
        values.put("category_id", String.valueOf(favourite.getCategoryId()));
        values.put("name", favourite.getName());
        values.put("num", favourite.getNum());
        values.put("type", type);
        values.put("user_id", favourite.getUserId());
        // Every call inserts a new row; getFavouriteList then returns each copy and
        // deleteFavourite removes them all together.
        getWritableDatabase().insert(TABLE_FAVOURITES, null, values);
    }

    public void deleteFavourite(int streamId, String categoryId, String type, String name, int userId) {
        // Removes every row matching the four keys; zero matches is not an error.
        getWritableDatabase().delete(TABLE_FAVOURITES, "stream_id = ? AND category_id = ? AND type = ? AND user_id = ?",
                new String[]{String.valueOf(streamId), String.valueOf(categoryId), type, String.valueOf(userId)});
    }
    /** Replaces the stored TV guide; each programme is channel, start, stop, title, description. */
    public void replaceTvGuide(List<String[]> programmes) {
        SQLiteDatabase db = getWritableDatabase();
        // The delete and the inserts commit together: if any step throws, endTransaction runs
        // without setTransactionSuccessful and rolls back, keeping the previous guide.
        db.beginTransaction();
        try {
            db.delete(TABLE_EPG, null, null);
            for (String[] programme : programmes) {
                ContentValues values = new ContentValues();
                values.put("channel_id", programme[0]);
                values.put("start", programme[1]);
                values.put("stop", programme[2]);
                values.put("title", programme[3]);
                values.put("description", programme[4]);
                db.insert(TABLE_EPG, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
