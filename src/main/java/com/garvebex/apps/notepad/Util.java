package com.garvebex.apps.notepad;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.garvebex.apps.notepad.provider.Note;

public class Util {

    public static String fileName;

    public interface ConnectivityListener {
        void onConnectivityAvailble();

        void onConnectivityError();
    }

    public static class Conncetivity {
        private final ConnectivityListener listener;

        public Conncetivity(ConnectivityListener listener) {
            this.listener = listener;
        }

        public void execute() {
            throw new UnsupportedOperationException("TODO settings");
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        throw new UnsupportedOperationException("TODO settings");
    }

    public static boolean isExternalStorageAvailable() {
        throw new UnsupportedOperationException("TODO settings");
    }

    public static boolean isExternalStorageReadOnly() {
        throw new UnsupportedOperationException("TODO settings");
    }

    public static String getFolderName(Context context) {
        throw new UnsupportedOperationException("TODO notes");
    }

    public static Typeface getTypeFace(AssetManager assets, String fontType) {
        throw new UnsupportedOperationException("TODO editor");
    }

    public static int getToolBarColor(String toolbarColor, boolean top) {
        throw new UnsupportedOperationException("TODO editor");
    }

    public static int getColor(String color, String fallback) {
        throw new UnsupportedOperationException("TODO editor");
    }

    public static void checkAndSendEmail(Activity activity, Note note, Resources res, SharedPreferences prefs) {
        throw new UnsupportedOperationException("TODO editor");
    }

    public static void generatePDF(Activity activity, String title, String body) {
        throw new UnsupportedOperationException("TODO tasks");
    }

    /**
     * A readable date and time for a millisecond timestamp given as a string; "" when there is
     * none or it is not a number.
     */
    public static String getSmartDate(Context context, String millis) {
        if (TextUtils.isEmpty(millis)) {
            return "";
        }
        try {
            return DateUtils.formatDateTime(context, Long.parseLong(millis.trim()),
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
                            | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_ALL
                            | DateUtils.FORMAT_SHOW_TIME);
        } catch (NumberFormatException e) {
            return "";
        }
    }
}
