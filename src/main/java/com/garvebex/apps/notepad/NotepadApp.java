/*
 * Owns process-wide services and publishes itself through a static reference, so code without a
 * Context can reach them. The analytics tracker is created lazily on first request. The
 * TextToSpeech engine is started in onCreate and initialises asynchronously, so isTtsAvailable
 * stays false until onInit reports success. Callers should check it before using getTts.
 */
package com.garvebex.apps.notepad;

import android.app.Application;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The application: holds the one analytics tracker and the one TextToSpeech engine that the
 * editor and the task list share. The engine counts as available only once its init succeeded.
 */
public class NotepadApp extends Application {

    private static final String TAG = "NotepadApp";
    private static final String TRACKER_NAME = "notepad";

    /**
     * Set in onCreate; null before the application object has been created.
     */
    private static NotepadApp sInstance;

    private Tracker mTracker;
    private TextToSpeech mTts;
    /**
     * Written by the onInit callback and read by isTtsAvailable; volatile so that the reader sees
     * the latest write whichever thread each side runs on.
     */
    private volatile boolean mTtsAvailable = false;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        try {
            mTts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    mTtsAvailable = (status == TextToSpeech.SUCCESS);
                    Log.d(TAG, "TTS init status = " + status);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "TTS = " + e.toString());
            // A failed constructor leaves no engine, so isTtsAvailable stays false for the life of
            // the process.
            mTts = null;
            mTtsAvailable = false;
        }
    }

    /**
     * The running application, for code that is handed no Context (Util.Conncetivity).
     */
    public static NotepadApp getInstance() {
        return sInstance;
    }

    /**
     * The tracker of the app's screen views and events, made on first use.
     */
    public synchronized Tracker getDefaultTracker() {
        // synchronized so that concurrent first calls create only one tracker.
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(TRACKER_NAME);
        }
        return mTracker;
    }

    public boolean isTtsAvailable() {
        return mTts != null && mTtsAvailable;
    }

    /**
     * Returns the engine even before init has finished, and null when construction failed.
     */
    public TextToSpeech getTts() {
        return mTts;
    }
}
