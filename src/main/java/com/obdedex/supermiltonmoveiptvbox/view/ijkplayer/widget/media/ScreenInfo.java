/*
 * Sections and rows are appended in call order to one TableLayout made in the constructor, so the
 * table reads in the order of the appendSection and appendRow calls. buildAlertDialogBuilder wraps
 * that table in a ScrollView inside a dialog builder.
 */
package com.obdedex.supermiltonmoveiptvbox.view.ijkplayer.widget.media;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

/**
 * Builds the media information table (sections and name/value rows) and the dialog that shows
 * it. The class also carries hidden strings other screens read; their values are not part of this
 * build, so they are empty.
 */
public class ScreenInfo {
    private final Context context;
    private final TableLayout tableLayout;

    public ScreenInfo(Context context) {
        this.context = context;
        tableLayout = new TableLayout(context);
        tableLayout.setPadding(40, 20, 40, 20);
    }

    public static String getInfoA() {
        return "";
    }

    public static String getInfoB() {
        return "";
    }

    public TextView appendSection(int nameId) {
        return appendSection(context.getString(nameId));
    }

    public TextView appendSection(String name) {
        TextView section = new TextView(context);
        section.setText(name);
        section.setTypeface(Typeface.DEFAULT_BOLD);
        section.setPadding(0, 16, 0, 4);
        tableLayout.addView(section);
        // Returned so the caller can restyle the section or change its text later.
        return section;
    }

    /**
     * The name comes from a string resource and the value is shown as given; the name's right
     * padding separates the two columns.
     */
    public TableRow appendRow(int nameId, String value) {
        TableRow row = new TableRow(context);
        TextView nameView = new TextView(context);
        nameView.setText(context.getString(nameId));
        nameView.setPadding(0, 0, 24, 0);
        TextView valueView = new TextView(context);
        valueView.setText(value);
        row.addView(nameView);
        row.addView(valueView);
        tableLayout.addView(row);
        return row;
    }

    public AlertDialog.Builder buildAlertDialogBuilder() {
        ScrollView scrollView = new ScrollView(context);
        // Each call adds the same table to a new ScrollView. Android refuses a child that already
        // has a parent, so build the dialog once per instance.
        scrollView.addView(tableLayout);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(scrollView);
        return builder;
    }
}
