// Stand-in for the AdMob banner view (com.google.android.gms.ads.AdView, play-services-ads), which no
// registry serves here. There is no ad network on this host: every load reports a failure to the
// listener, on the main thread, after the call returns.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

public class AdView extends View {
    private static final String TAG = "AdView";
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Only logs here; AdMob's destroy also releases the banner, which is not to be used
     * afterwards.
     */
    public void destroy() {
        Log.i(TAG, "destroy " + adUnitId);
    }

    public void loadAd(AdRequest request) {
        Log.i(TAG, "loadAd " + adUnitId + " " + adSize + ": no ad network");
        final AdListener listener = adListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(new LoadAdError(LoadAdError.ERROR_CODE_NETWORK_ERROR,
                            "No ad network available", "com.google.android.gms.ads"));
                }
            }
        });
    }
}
