/*
 * The movie details from get_vod_info as Gson maps them: an outer object whose info object holds
 * the poster, backdrops, plot, credits, genre, release date, duration, rating and trailer. Every
 * field is read-only text except the backdrop list, and any field the panel leaves out stays null.
 */
package com.obdedex.supermiltonmoveiptvbox.model.callback;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The panel's answer to {@code player_api.php?action=get_vod_info}. */
public class VodInfoResponse {

    /**
     * Gson fails on this field when the panel sends an empty array instead of an object, which
     * makes the whole call fail.
     */
    @SerializedName("info")
    private Info info;

    public Info getInfo() {
        return info;
    }

    public static class Info {
        @SerializedName("movie_image")
        private String movieImage;
        /**
         * A JSON list of image paths, unlike the single movie_image text.
         */
        @SerializedName("backdrop_path")
        private List<String> backdropPath;
        @SerializedName("plot")
        private String plot;
        @SerializedName("cast")
        private String cast;
        @SerializedName("director")
        private String director;
        @SerializedName("genre")
        private String genre;
        /**
         * Kept as the text the panel sends; no date parsing happens here.
         */
        @SerializedName("releasedate")
        private String releaseDate;
        @SerializedName("duration")
        private String duration;
        @SerializedName("rating")
        private String rating;
        @SerializedName("youtube_trailer")
        private String youtubeTrailer;

        public String getMovieImage() {
            return movieImage;
        }

        public List<String> getBackdropPath() {
            return backdropPath;
        }

        public String getPlot() {
            return plot;
        }

        public String getCast() {
            return cast;
        }

        public String getDirector() {
            return director;
        }

        public String getGenre() {
            return genre;
        }

        public String getReleaseDate() {
            return releaseDate;
        }

        public String getDuration() {
            return duration;
        }

        public String getRating() {
            return rating;
        }

        public String getYoutubeTrailer() {
            return youtubeTrailer;
        }
    }
}
