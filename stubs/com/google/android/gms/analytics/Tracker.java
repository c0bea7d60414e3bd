// Stand-in for the Google Analytics tracker (com.google.android.gms.analytics.Tracker,
// play-services-analytics), which no registry serves here. Each hit is written to the log under
// the tag "Tracker", with the screen name set last.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    static final String TAG = "Tracker";
    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        if (screenName != null) {
            hit.put("&cd", screenName);
        }
        // Writes the hit to the log only; the library's Tracker queues it for delivery to Google
        // Analytics.
        Log.i(TAG, trackingId + " " + hit);
    }
}
