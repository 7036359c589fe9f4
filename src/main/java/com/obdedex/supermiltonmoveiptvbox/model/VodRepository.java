/*
 * Process-wide holder of the VOD list: AppUtils fills it from the panel and playStream reads and
 * extends it. It starts empty; setMovies replaces the reference.
 */
package com.obdedex.supermiltonmoveiptvbox.model;

import java.util.ArrayList;
import java.util.List;

public class VodRepository {

    private static VodRepository instance;
    private List<EpgEntry> movies = new ArrayList<>();

    public static synchronized VodRepository getInstance() {
        if (instance == null) {
            instance = new VodRepository();
        }
        return instance;
    }

    public List<EpgEntry> getMovies() {
        return movies;
    }

    public void setMovies(List<EpgEntry> movies) {
        this.movies = movies;
    }
}
