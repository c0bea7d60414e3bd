/*
 * Static helpers shared across the app: a background network check that answers on the main
 * thread, storage and preference lookups, and mappings from preference strings to typefaces,
 * drawables and colours. Also here are note sharing and a task-list-to-PDF export. generatePDF
 * drives listTitle and addTaskLines to turn the stored task JSON into text lines, then lays them
 * out on A4 pages and shares the file. Apart from the static fileName written by generatePDF,
 * nothing keeps state between calls.
 */
package com.garvebex.apps.notepad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.garvebex.apps.notepad.provider.Note;
import com.garvebex.apps.notepad.utils.CommonUtils;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class Util {

    /**
     * Name of the last PDF written by generatePDF; left unchanged when a write fails.
     */
    public static String fileName;

    public interface ConnectivityListener {
        void onConnectivityAvailble();

        void onConnectivityError();
    }

    /**
     * The listener is called on the main thread exactly once per execute call.
     */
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
            // The application instance stands in for a Context the class is not given; if it does
            // not exist yet, the check reports an error instead of failing.
            final Context context = NotepadApp.getInstance();
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            // A new thread for each call, so repeated calls run independently and each gets its
            // own answer.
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

    /**
     * A missing ConnectivityManager and no active network both count as offline.
     */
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
        // Read-only media counts as available here; check isExternalStorageReadOnly before
        // writing.
        return Environment.MEDIA_MOUNTED.equals(state)
                || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    public static boolean isExternalStorageReadOnly() {
        return Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState());
    }

    public static String getFolderName(Context context) {
        // Reads the sdFolder setting, defaulting to the folderName string resource.
        return android.preference.PreferenceManager.getDefaultSharedPreferences(context)
                .getString("sdFolder", context.getString(R.string.folderName));
    }

    /**
     * The fontTypeValues names ("DEFAULT", "SANS_SERIF", "SERIF", "MONOSPACE") to the platform's
     * families. Anything else is DEFAULT.
     */
    public static Typeface getTypeFace(AssetManager assets, String fontType) {
        // The value is trimmed and upper-cased, so " serif " matches SERIF. Null becomes "" and
        // falls to DEFAULT, because switching on a null String would throw.
        String name = fontType == null ? "" : fontType.trim().toUpperCase(Locale.US);
        switch (name) {
            case "SANS_SERIF":
                return Typeface.SANS_SERIF;
            case "SERIF":
                return Typeface.SERIF;
            case "MONOSPACE":
                return Typeface.MONOSPACE;
            default:
                return Typeface.DEFAULT;
        }
    }

    /**
     * The toolbarColorValues names ("NORMAL", "BLUE", "GREEN", "LAVENDER", "ORANGE", "PINK",
     * "PURPLE", "RED") to their toolbar_border drawables, the _top ones when top is true. An
     * unknown name gives the NORMAL one.
     */
    public static int getToolBarColor(String toolbarColor, boolean top) {
        // Same normalisation as getTypeFace; for example, "blue" with top true gives
        // toolbar_border_blue_top.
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
            // Catching RuntimeException covers every parse failure, so a null or malformed string
            // falls through to the fallback.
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
        // A null title or body is sent as an empty string rather than left out.
        String title = note.getTitle() == null ? "" : note.getTitle();
        String body = note.getBody() == null ? "" : note.getBody();

        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, body);

        // Senders are resolved before launching, so the case with no app gets an explicit alert.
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

    /**
     * Writes a task list as text into a PDF file (A4 pages) under Download/UltimateNotepad/: the
     * list's title, its open tasks, then its completed ones, each with its detail, date and
     * sub-tasks. body is the task list JSON of a type 1 row; the title is read from the row named
     * by its list_id, then its list_name, then title. fileName is set to the file's name, and the
     * file is shared with ACTION_SEND through the FileProvider, for result with request code 200.
     */
    public static void generatePDF(Activity activity, String title, String body) {
        HashMap<String, Object> tasksMap = null;
        try {
            // A body that does not parse as a JSON object, such as a plain note, leaves tasksMap
            // null and is printed line by line below.
            tasksMap = new Gson().fromJson(body, new TypeToken<HashMap<String, Object>>() {
            }.getType());
        } catch (RuntimeException e) {
            Log.e("generatePDF", "not a task list = " + e.toString());
        }
        String heading = null;
        List<String> lines = new ArrayList<>();
        if (tasksMap != null) {
            heading = listTitle(activity, tasksMap);
            // Open tasks come first. Completed ones are collected separately so that their heading
            // is added only when there are any.
            addTaskLines(lines, tasksMap.get("list_tasks"), false);
            List<String> completed = new ArrayList<>();
            addTaskLines(completed, tasksMap.get("complete_tasks"), true);
            if (!completed.isEmpty()) {
                lines.add("");
                lines.add(activity.getString(R.string.completed_task));
                lines.addAll(completed);
            }
        } else if (body != null) {
            lines.addAll(Arrays.asList(body.split("\n")));
        }
        // The heading falls back to the title argument when the JSON names none, or when the body
        // was not a task list.
        if (heading == null || heading.trim().isEmpty()) {
            heading = title == null ? "" : title;
        }

        PdfDocument document = new PdfDocument();
        // A4 at 72 points per inch is 595 by 842 points. Text runs between 40-point margins, 18
        // points per line.
        int pageWidth = 595, pageHeight = 842, margin = 40, lineHeight = 18;
        Paint headPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        headPaint.setTextSize(18);
        headPaint.setTypeface(Typeface.DEFAULT_BOLD);
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(12);
        int pageNumber = 1;
        PdfDocument.Page page = document.startPage(
                new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, pageNumber).create());
        // y is the text baseline; the heading sits one line below the top margin, at 58.
        float y = margin + lineHeight;
        page.getCanvas().drawText(heading, margin, y, headPaint);
        y += lineHeight;
        for (String line : lines) {
            // Long lines are wrapped at the right margin; a line that does not fit starts a page.
            String rest = line;
            do {
                // breakText counts how many characters fit in the 515-point text width, measured
                // forward.
                int count = textPaint.breakText(rest, true, pageWidth - 2 * margin, null);
                // For an empty line the count stays 0, which still advances y for a blank line and
                // ends the loop. A non-empty remainder whose first character alone does not fit is
                // drawn whole in one step.
                if (count <= 0) {
                    count = rest.length();
                }
                y += lineHeight;
                // A line whose baseline would pass 802 (842 minus the margin) finishes the page
                // and is drawn at 58 on the next.
                if (y > pageHeight - margin) {
                    document.finishPage(page);
                    page = document.startPage(
                            new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, ++pageNumber).create());
                    y = margin + lineHeight;
                }
                if (count > 0) {
                    page.getCanvas().drawText(rest.substring(0, count), margin, y, textPaint);
                }
                rest = rest.substring(count);
            } while (!rest.isEmpty());
        }
        // The last page is always open at this point and must be finished before writing.
        document.finishPage(page);

        // Runs of path-unsafe characters and whitespace become one underscore; for example, "My
        // list: work" becomes My_list_work.
        String name = heading.trim().replaceAll("[\\\\/:*?\"<>|\\s]+", "_");
        // The name is cut to 50 characters before the timestamp and extension are added.
        if (name.length() > 50) {
            name = name.substring(0, 50);
        }
        if (name.isEmpty()) {
            name = "TaskList";
        }
        // Appends the current time as yyyyMMdd_HHmmss, so exports made at different seconds get
        // different files.
        name = name + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".pdf";
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "UltimateNotepad");
        File file = new File(folder, name);
        try {
            // The mkdirs result is ignored; a folder that is still missing surfaces as the
            // IOException from FileOutputStream, which shows the export_failed toast.
            folder.mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            try {
                document.writeTo(out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.e("generatePDF", "write = " + e.toString());
            Toast.makeText(activity, R.string.export_failed, Toast.LENGTH_SHORT).show();
            return;
        } finally {
            // The document is closed on every path, success or failure.
            document.close();
        }
        fileName = name;

        // The authority must match the app's declared FileProvider, and the Download folder must
        // be among its paths, or getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(activity, "com.garvebex.apps.notepad.fileprovider", file);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("application/pdf");
        send.putExtra(Intent.EXTRA_SUBJECT, heading);
        send.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app read this one URI.
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(Intent.createChooser(send, activity.getString(R.string.menu_send_Task)), 200);
    }

    /** The title of the row the list JSON names by list_id, else its list_name; null if neither. */
    private static String listTitle(Activity activity, HashMap<String, Object> tasksMap) {
        // The row's current title takes precedence. A blank title, a missing row or a failed query
        // falls back to list_name.
        Object listId = tasksMap.get("list_id");
        if (listId != null) {
            Cursor c = null;
            try {
                c = activity.getContentResolver().query(
                        Note.CONTENT_URI.buildUpon().appendPath(listId.toString()).build(),
                        new String[]{"title"}, null, null, null);
                if (c != null && c.moveToFirst() && c.getString(0) != null && !c.getString(0).trim().isEmpty()) {
                    return c.getString(0);
                }
            } catch (RuntimeException e) {
                Log.e("generatePDF", "title = " + e.toString());
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        Object listName = tasksMap.get("list_name");
        return listName == null ? null : listName.toString();
    }

    /**
     * One line per task ("[ ] name", or "[x] name" when completed), then its detail, its date and
     * its sub-tasks, indented. tasks is the JSON string of a task list, as stored in the body.
     */
    private static void addTaskLines(List<String> lines, Object tasks, boolean completed) {
        // tasks holds a JSON array as a string and is parsed a second time here; null or empty
        // adds no lines.
        if (tasks == null || tasks.toString().isEmpty()) {
            return;
        }
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<HashMap<String, Object>>>() {
        }.getType();
        ArrayList<HashMap<String, Object>> list = gson.fromJson(tasks.toString(), type);
        if (list == null) {
            return;
        }
        for (HashMap<String, Object> task : list) {
            lines.add((completed ? "[x] " : "[ ] ") + task.get("task"));
            Object detail = task.get("detail");
            if (detail != null && !detail.toString().trim().isEmpty()) {
                lines.add("      " + detail.toString().trim());
            }
            Object timestamp = task.get("timestamp");
            try {
                // timestamp is read as whole seconds. Zero or missing prints no date line, and a
                // value that does not parse as a long is logged and skipped.
                long seconds = timestamp == null ? 0 : Long.parseLong(timestamp.toString());
                if (seconds != 0) {
                    lines.add("      " + CommonUtils.getDate(seconds));
                }
            } catch (NumberFormatException e) {
                Log.e("generatePDF", "timestamp = " + timestamp);
            }
            Object subTasks = task.get("sub_tasks");
            if (subTasks != null && !subTasks.toString().isEmpty()) {
                ArrayList<HashMap<String, Object>> subList = gson.fromJson(subTasks.toString(), type);
                if (subList != null) {
                    for (HashMap<String, Object> sub : subList) {
                        // Under a completed task every sub-task is marked done; otherwise each
                        // keeps its own status, where only a boolean true counts as done.
                        boolean done = completed || Boolean.TRUE.equals(sub.get("status"));
                        lines.add("      " + (done ? "[x] " : "[ ] ") + sub.get("task"));
                    }
                }
            }
        }
    }

    /**
     * A readable date and time for a millisecond timestamp given as a string; "" when there is
     * none or it is not a number.
     */
    public static String getSmartDate(Context context, String millis) {
        // Null or empty input gives "" without any formatting.
        if (TextUtils.isEmpty(millis)) {
            return "";
        }
        try {
            // The string is trimmed and read as milliseconds since the epoch. Date, year, weekday
            // and time are shown, abbreviated, in the device's locale and time zone.
            return DateUtils.formatDateTime(context, Long.parseLong(millis.trim()),
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
                            | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_ALL
                            | DateUtils.FORMAT_SHOW_TIME);
        } catch (NumberFormatException e) {
            return "";
        }
    }
}
