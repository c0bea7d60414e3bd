package com.garvebex.apps.notepad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.garvebex.apps.notepad.provider.Note;

import java.util.List;
import java.util.Locale;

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
        return android.preference.PreferenceManager.getDefaultSharedPreferences(context)
                .getString("sdFolder", context.getString(R.string.folderName));
    }

    /**
     * The fontTypeValues names ("DEFAULT", "SANS_SERIF", "SERIF", "MONOSPACE") to the platform's
     * families; a name ending in .ttf or .otf is loaded from the assets. Anything else is DEFAULT.
     */
    public static Typeface getTypeFace(AssetManager assets, String fontType) {
        if (fontType == null) {
            return Typeface.DEFAULT;
        }
        String name = fontType.trim().toUpperCase(Locale.US);
        switch (name) {
            case "SANS_SERIF":
            case "SANS":
                return Typeface.SANS_SERIF;
            case "SERIF":
                return Typeface.SERIF;
            case "MONOSPACE":
                return Typeface.MONOSPACE;
            case "DEFAULT_BOLD":
                return Typeface.DEFAULT_BOLD;
            default:
                break;
        }
        if (assets != null && (name.endsWith(".TTF") || name.endsWith(".OTF"))) {
            try {
                return Typeface.createFromAsset(assets, fontType.trim());
            } catch (RuntimeException e) {
                Log.e("Util", "getTypeFace = " + e.toString());
            }
        }
        return Typeface.DEFAULT;
    }

    /**
     * The toolbarColorValues names ("NORMAL", "BLUE", "GREEN", "LAVENDER", "ORANGE", "PINK",
     * "PURPLE", "RED") to their toolbar_border drawables, the _top ones when top is true. An
     * unknown name gives the NORMAL one.
     */
    public static int getToolBarColor(String toolbarColor, boolean top) {
        String name = toolbarColor == null ? "" : toolbarColor.trim().toUpperCase(Locale.US);
        switch (name) {
            case "BLUE":
                return top ? R.drawable.toolbar_border_blue_top : R.drawable.toolbar_border_blue;
            case "GREEN":
                return top ? R.drawable.toolbar_border_green_top : R.drawable.toolbar_border_green;
            case "LAVENDER":
                return top ? R.drawable.toolbar_border_lavender_top : R.drawable.toolbar_border_lavender;
            case "ORANGE":
                return top ? R.drawable.toolbar_border_orange_top : R.drawable.toolbar_border_orange;
            case "PINK":
                return top ? R.drawable.toolbar_border_pink_top : R.drawable.toolbar_border_pink;
            case "PURPLE":
                return top ? R.drawable.toolbar_border_purple_top : R.drawable.toolbar_border_purple;
            case "RED":
                return top ? R.drawable.toolbar_border_red_top : R.drawable.toolbar_border_red;
            default:
                return top ? R.drawable.toolbar_border_top : R.drawable.toolbar_border;
        }
    }

    /**
     * The colour int of a colour string; the fallback's when it does not parse (as "UNKNOWN"), and
     * white when neither does.
     */
    public static int getColor(String color, String fallback) {
        try {
            return Color.parseColor(color);
        } catch (RuntimeException e) {
            try {
                return Color.parseColor(fallback);
            } catch (RuntimeException e2) {
                return Color.WHITE;
            }
        }
    }

    /**
     * Shares the note: ACTION_SEND with its title as subject and its body as text, through a
     * chooser. When nothing on the device can send, an alert says so.
     */
    public static void checkAndSendEmail(Activity activity, Note note, Resources res, SharedPreferences prefs) {
        String title = note.getTitle() == null ? "" : note.getTitle();
        String body = note.getBody() == null ? "" : note.getBody();

        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, body);

        List<ResolveInfo> senders = activity.getPackageManager().queryIntentActivities(send, 0);
        if (senders == null || senders.isEmpty()) {
            new AlertDialog.Builder(activity)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(res.getString(R.string.nook_email_alert_title))
                    .setMessage(res.getString(R.string.nook_email_alert_message))
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
            return;
        }
        activity.startActivity(Intent.createChooser(send, res.getString(R.string.send_email)));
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
