package com.garvebex.apps.notepad;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;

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
        return android.preference.PreferenceManager.getDefaultSharedPreferences(context)
                .getString("sdFolder", context.getString(R.string.folderName));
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

    public static String getSmartDate(Context context, String millis) {
        throw new UnsupportedOperationException("TODO trash");
    }
}
