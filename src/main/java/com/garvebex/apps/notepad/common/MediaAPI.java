/*
 * Exports all notes from the Note content provider as plain-text files, one file per note, named
 * from its title, color and priority. mediaAPI stores the Activity in a static field that
 * ExportTask later uses, so it must run before the task starts. On Android 10 (Q) and above, it
 * inserts a throwaway MediaStore entry under a Download subfolder to resolve the folder, deletes
 * that entry, and starts ExportTask. Below Q, createFolder uses the app-specific external files
 * directory instead. ExportTask queries the notes on a background thread and writes each body
 * through MediaStore on Q and above, or with a FileWriter below it.
 */
package com.garvebex.apps.notepad.common;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import com.garvebex.apps.notepad.Util;
import com.garvebex.apps.notepad.provider.Note;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.util.HashMap;

public class MediaAPI {
    private static ExportTask mExportTask;
    private static final String TAG = MediaAPI.class.getSimpleName() + "==";
    /**
     * Shared by the static methods and the background task; each call to mediaAPI replaces it.
     */
    static Activity context;

    public static void mediaAPI(Activity mcontext) {
        context = mcontext;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();

            values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Download/UltimateNotepad/" + Util.getFolderName(context) + "/");
            // The entry is inserted only to learn its location; it has no display name or content.
            Uri uri = context.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
            if (uri != null) {
                // On Q and above getRealPathFromURI returns the entry's RELATIVE_PATH.
                // ExportTask's Q branch writes through MediaStore using its own RELATIVE_PATH
                // rather than into this directory.
                File mDirectory = new File(getRealPathFromURI(context, uri));
                // Removes the probe entry so it leaves no file behind.
                context.getContentResolver().delete(uri, null, null);
                mExportTask = (ExportTask) new ExportTask(mDirectory.getAbsolutePath()).execute();
                Log.e(TAG, "mDirectory" + mDirectory);

            }
        } else {
            createFolder();
        }
    }

    private static void createFolder() {
        try {
            File mDirectory = context.getExternalFilesDir(Util.getFolderName(context));
            if (mDirectory != null) {
                // Exports only when the folder is missing or empty. For example, a folder that
                // already holds exported files causes no new export.
                if (!mDirectory.exists() || mDirectory.listFiles().length == 0) {
                    mDirectory.mkdirs();
                    mExportTask = (ExportTask) new ExportTask(mDirectory.getAbsolutePath()).execute();
                    Log.e(TAG, " Created==" + mDirectory);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, " Exception==" + e.toString());
        }
    }

    private static class ExportTask extends AsyncTask<Void, Integer, Integer> {
        /**
         * The COLUMN_ constants are positions in this array, so reordering it means updating them
         * too.
         */
        private final String[] PROJECTION = { "_id", "title", "body", "color", "priority" };
        private final int COLUMN_TITLE = 1;
        private final int COLUMN_BODY = 2;
        private final int COLUMN_COLOR = 3;
        private final int COLUMN_PRIORITY = 4;

        private File mDirectory;

        ExportTask(String directory) {
            mDirectory = new File(directory);
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected Integer doInBackground(Void... arg) {
            // Counts how often each base file name has been produced, so that duplicates get a
            // version suffix.
            HashMap<String, Integer> entries = new HashMap<String, Integer>();
            FileWriter file;
            Cursor c = null;

            try {
                c = context.getContentResolver().query(Note.CONTENT_URI, PROJECTION, null, null, "_id");
                if (c != null) {
                    Log.d(TAG, "count" + c.getCount());
                    final int total = c.getCount();
                    int saved = 0;
                    c.moveToFirst();
                    for (int i = 0; i < total; i++) {
                        // Progress is published before the cancel check, and onProgressUpdate does
                        // nothing with it.
                        publishProgress(i, total);
                        if (isCancelled()) {
                            return null;
                        }
                        c.moveToPosition(i);
                        String title = c.getString(COLUMN_TITLE);
                        String color = c.getString(COLUMN_COLOR);
                        int priority = c.getInt(COLUMN_PRIORITY);

                        // Keeps only word characters and spaces from the title and drops the first
                        // character of color. For example, title "Buy milk!", color "xABC" and
                        // priority 2 give "Buy milk__ABC__2.txt".
                        String fileName = title.replaceAll("[^\\w ]", "") + "__" + color.substring(1) + "__" + priority + ".txt";
                        // The first use of a name stores count 1 and keeps the plain name. The
                        // second use reads version 1, stores 2, and yields "...__v1.txt"; a third
                        // use yields "__v2".
                        if (!entries.containsKey(fileName)) {
                            entries.put(fileName, 1);
                        } else {
                            int version = entries.get(fileName);
                            entries.put(fileName, entries.get(fileName) + 1);
                            fileName = title.replaceAll("[^\\w ]", "") + "__" + color.substring(1) + "__" + priority + "__v" + version + ".txt";
                        }
                        File note = new File(mDirectory.getAbsolutePath() + File.separator + fileName);
                        // Each note becomes a new MediaStore entry. Any exception while writing
                        // one note is logged, and the loop goes on to the next note.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            try {

                                ContentValues values = new ContentValues();
                                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                                values.put(MediaStore.MediaColumns.MIME_TYPE, "text/plain");
                                // Matches the relative path probed in mediaAPI, so the notes land
                                // in that same folder.
                                values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Download/UltimateNotepad/" + Util.getFolderName(context) + "/");

                                Uri uri = context.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
                                try (OutputStream outputStream = context.getContentResolver().openOutputStream(uri)) {
                                    // getBytes uses the platform default charset, which is UTF-8
                                    // on Android.
                                    outputStream.write(c.getString(COLUMN_BODY).getBytes());
                                }
                            } catch (Exception e) {
                                Log.d(TAG, "Exception " + e.toString());
                            }
                        } else {
                            try {
                                // Below Q, an existing file with the same name is deleted and
                                // recreated, so a new export overwrites it.
                                if (note.exists()) {
                                    Log.d(TAG, "file deleted " + note.getAbsolutePath());
                                    note.delete();
                                }
                                note.createNewFile();
                                Log.d(TAG, "file createNewFile " + note.getAbsolutePath());
                                file = new FileWriter(note);
                                try {
                                    file.write(c.getString(COLUMN_BODY));
                                    file.flush();
                                } finally {
                                    // The writer is closed even when the write or flush throws.
                                    file.close();
                                }
                            } catch (Exception e) {
                                Log.d(TAG, "Exception " + e.toString());
                            }
                        }
                        saved++;
                    }
                    publishProgress(total, total);
                    // The count includes every note the loop reached, since per-note exceptions
                    // are caught inside the loop.
                    return saved;
                }
                // Zero means the query returned no cursor, while null below means the export
                // stopped on an exception or was cancelled.
                return 0;
            } catch (Exception e) {
                Log.d(TAG, "Exception " + e.getMessage());
            } finally {
                // Runs on every exit from the try, including the early returns, so the cursor is
                // always released.
                if (c != null) {
                    c.close();
                }
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(Integer savedCount) {
        }

    }

    /**
     * Reads the first row of the queried entry. The result stays empty when the URI is null, the
     * query returns no cursor, or an exception is caught.
     */
    public static String getRealPathFromURI(Activity activity, Uri contentUri) {
        String result = "";
        if (contentUri != null) {
            try {
                Cursor cursor = activity.getContentResolver().query(contentUri, null, null, null, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // On Q and above this is the RELATIVE_PATH column; older versions read the
                        // DATA column, which holds a file path.
                        result = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.RELATIVE_PATH));
                    } else {
                        result = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                Log.e("Exception", "=" + e.getMessage());
            }
        }
        return result;
    }

}
