package com.garvebex.apps.notepad;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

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

        /**
         * Checks the network of the running application off the main thread, then answers on the
         * main thread.
         */
        public void execute() {
            final Context context = NotepadApp.getInstance();
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final boolean available = context != null && isNetworkAvailable(context);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (available) {
                                listener.onConnectivityAvailble();
                            } else {
                                listener.onConnectivityError();
                            }
                        }
                    });
                }
            }).start();
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state)
                || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    public static boolean isExternalStorageReadOnly() {
        return Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState());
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

    public static String getSmartDate(Context context, String millis) {
        throw new UnsupportedOperationException("TODO trash");
    }
}
