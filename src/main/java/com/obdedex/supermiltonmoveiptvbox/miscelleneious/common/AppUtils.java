/*
 * Static helpers shared by the screens: toasts, number parsing, clock and date text, stored
 * recordings, logout and playback start. Two loaders fetch panel data with the stored login
 * through PanelApi, whose callbacks arrive on the main thread: the VOD list goes into the
 * VodRepository singleton, and the XMLTV guide is pull-parsed into rows that DatabaseHelper
 * stores. playStream reads that same repository list, so the number it gives the player depends on
 * the last list loaded.
 */
package com.obdedex.supermiltonmoveiptvbox.miscelleneious.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Xml;
import android.widget.Toast;

import com.obdedex.supermiltonmoveiptvbox.data.remote.PanelApi;
import com.obdedex.supermiltonmoveiptvbox.model.EpgEntry;
import com.obdedex.supermiltonmoveiptvbox.model.VodRepository;
import com.obdedex.supermiltonmoveiptvbox.model.database.DatabaseHelper;
import com.obdedex.supermiltonmoveiptvbox.view.activity.LoginActivity;
import com.obdedex.supermiltonmoveiptvbox.view.ijkplayer.activities.NSTIJKPlayerVODActivity;
import com.yougotv.R;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AppUtils {

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** Hidden values are not part of this build: the value is returned as it is. */
    public static String hashString(String value) {
        return value;
    }

    /**
     * Trims then parses as a decimal int; any exception, including a null value or text like
     * "12a", yields -1, while " 42 " gives 42.
     */
    public static int parseStreamId(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    public static String normalizeUrl(String url) {
        return url;
    }

    public static String getFormattedTime(Context context) {
        // The pattern comes from the timeFormat settings file; when it is unset or empty the
        // 24-hour "HH:mm" is used, so five past two in the afternoon shows as 14:05.
        String pattern = context.getSharedPreferences("timeFormat", Context.MODE_PRIVATE).getString("timeFormat", "");
        if (pattern.isEmpty()) {
            pattern = "HH:mm";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    /** Turns a {@link Date#toString()} value into the date shown beside the clock. */
    public static String getFormattedDate(String date) throws java.text.ParseException {
        // Locale.US matches the English day and month names that Date.toString writes whatever the
        // device language; text in any other shape raises ParseException to the caller.
        Date parsed = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(date);
        return new SimpleDateFormat("EEE, dd MMM yyyy", Locale.getDefault()).format(parsed);
    }

    /** The recordings folder in app storage, oldest first; null when there is none. */
    public static File[] getRecordedFiles(Context context) {
        // listFiles gives null when the folder is missing or cannot be listed, and that null is
        // returned as it is.
        File[] files = new File(context.getFilesDir(), "recordings").listFiles();
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    // Ascending by last-modified time, so index 0 is the oldest file.
                    return Long.compare(a.lastModified(), b.lastModified());
                }
            });
        }
        return files;
    }

    /** Called by every screen when it comes back to the front; nothing needs refreshing in this build. */
    public static void appResume(Context context) {
    }

    public static void logoutUser(Context context) {
        // Both settings files are cleared before the login screen starts, so
        // PanelApi.create(Context) and PreferenceReader find no account afterwards.
        context.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE).edit().clear().apply();
        context.getSharedPreferences("allowedFormat", Context.MODE_PRIVATE).edit().clear().apply();
        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK lets a non-activity context start the screen, and CLEAR_TASK drops every screen
        // of the old task so Back cannot return to them.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /** Loads the panel's VOD list into {@link VodRepository}, which the VOD player reads. */
    public static void loadChannelsAndVod(final Context context) {
        SharedPreferences loginPrefs = context.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
        // The client is rebuilt from the stored server on each call; the callbacks run on the main
        // thread, where the toasts are shown.
        PanelApi.create(context).vodStreams(loginPrefs.getString("username", ""), loginPrefs.getString("password", ""), "get_vod_streams")
                .enqueue(new Callback<List<EpgEntry>>() {
                    @Override
                    public void onResponse(Call<List<EpgEntry>> call, Response<List<EpgEntry>> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            // Replaces the repository's list as a whole; an empty array from the
                            // panel yields an empty list, still reported as refreshed.
                            VodRepository.getInstance().setMovies(response.body());
                            showToast(context, context.getString(R.string.channels_vod_refreshed));
                        } else {
                            showToast(context, context.getString(R.string.refresh_failed));
                        }
                    }

                    @Override
                    public void onFailure(Call<List<EpgEntry>> call, Throwable t) {
                        showToast(context, context.getString(R.string.refresh_failed));
                    }
                });
    }

    /** Loads the panel's XMLTV guide into the app database. */
    public static void loadTvGuide(final Context context) {
        SharedPreferences loginPrefs = context.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
        PanelApi.create(context).tvGuide(loginPrefs.getString("username", ""), loginPrefs.getString("password", ""))
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            // A non-2xx answer is turned into an exception so HTTP errors, parse
                            // errors and database errors all end in the same failure toast.
                            if (!response.isSuccessful() || response.body() == null) {
                                throw new java.io.IOException("HTTP " + response.code());
                            }
                            // The whole guide is read into one string and parsed before anything
                            // is written, so a parse failure leaves the stored guide as it was.
                            new DatabaseHelper(context).replaceTvGuide(parseTvGuide(response.body().string()));
                            showToast(context, context.getString(R.string.tv_guide_refreshed));
                        } catch (Exception e) {
                            showToast(context, context.getString(R.string.refresh_failed));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        showToast(context, context.getString(R.string.refresh_failed));
                    }
                });
    }

    /** The programmes of an XMLTV document, each as channel, start, stop, title, description. */
    private static List<String[]> parseTvGuide(String xml) throws Exception {
        List<String[]> programmes = new ArrayList<>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        String[] programme = null;
        // Only start tags matter: a programme tag opens a new row from its channel, start and stop
        // attributes, and the title and desc tags after it fill slots 3 and 4 of that latest row.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            if (parser.getName().equals("programme")) {
                // Absent attributes come back as null and are stored as null; title and
                // description start empty, so a programme without them keeps empty text.
                programme = new String[]{parser.getAttributeValue(null, "channel"), parser.getAttributeValue(null, "start"),
                        parser.getAttributeValue(null, "stop"), "", ""};
                programmes.add(programme);
            } else if (programme != null && parser.getName().equals("title")) {
                programme[3] = parser.nextText();
            } else if (programme != null && parser.getName().equals("desc")) {
                programme[4] = parser.nextText();
            }
        }
        return programmes;
    }

    /**
     * Starts the VOD player on the movie with {@code streamId}, under its number in the VOD list; when the
     * list lacks it, the movie is added under {@code num}.
     */
    public static void playStream(Context context, String selectedPlayer, int streamId, String streamType, String containerExtension, String num, String name) {
        List<EpgEntry> movies = VodRepository.getInstance().getMovies();
        String listedNum = null;
        // Linear search for the first movie whose stream id parses to the requested one; ids that
        // do not parse count as -1, so a streamId of -1 matches them.
        for (EpgEntry movie : movies) {
            if (parseStreamId(movie.getStreamId()) == streamId) {
                listedNum = movie.getNum();
                break;
            }
        }
        if (listedNum == null) {
            EpgEntry movie = new EpgEntry();
            movie.setTitle(name);
            movie.setNum(num);
            movie.setStreamId(String.valueOf(streamId));
            movie.setExtension(containerExtension);
            // The repository's list is copied before the append, so a list handed out earlier by
            // getMovies is not changed; the copy becomes the new list.
            movies = new ArrayList<>(movies);
            movies.add(movie);
            VodRepository.getInstance().setMovies(movies);
            listedNum = num;
        }
        Intent intent = new Intent(context, NSTIJKPlayerVODActivity.class);
        intent.putExtra("OPENED_STREAM_ID", streamId);
        // The number goes through parseStreamId, so a listed num of "12" is sent as 12 and a null
        // or non-numeric one as -1.
        intent.putExtra("VIDEO_NUM", parseStreamId(listedNum));
        intent.putExtra("STREAM_TYPE", streamType);
        intent.putExtra("VIDEO_TITLE", name);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
