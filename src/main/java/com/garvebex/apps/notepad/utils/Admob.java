/*
 * Shows an adaptive AdMob banner inside a given layout, stepping down through three eCPM floors
 * when a load fails. loadBanner checks user consent and network access, swaps a fresh AdView into
 * the layout and waits for its first layout pass. setSizeForBanner then picks the ad unit for the
 * floor, sizes the banner with getAdSize, attaches a listener and requests an ad. A failure at the
 * high floor retries at medium and medium retries at all; a failure at all hides the layout, as
 * does missing consent or network.
 */
package com.garvebex.apps.notepad.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowMetrics;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;
import com.garvebex.apps.notepad.Util;

public class Admob {
    public static final String ECPM_FLOOR_HIGH = "high";
    public static final String ECPM_FLOOR_MEDIUM = "medium";
    public static final String ECPM_FLOOR_ALL = "all";
    /**
     * This is fetched again from the User Messaging Platform on every loadBanner call.
     */
    private static ConsentInformation consentInformation;

    public static void loadBanner(String    eCPMFloor, RelativeLayout googleads_layout, Activity activity) {
        try {
            consentInformation = UserMessagingPlatform.getConsentInformation(activity);
            // Ads are requested only when consent was obtained or is not required; any other
            // status, such as unknown or required, hides the banner.
            if (consentInformation.getConsentStatus()== ConsentInformation.ConsentStatus.OBTAINED
                    || consentInformation.getConsentStatus()== ConsentInformation.ConsentStatus.NOT_REQUIRED) {
                Log.e("loadBanner  ", " "+eCPMFloor);
                if (Util.isNetworkAvailable(activity)) {
                    AdView adView = new AdView(activity);
                    // Destroys and clears any previous AdView so a retry from onAdFailedToLoad
                    // replaces the banner rather than adding a second one.
                    if (googleads_layout.getChildAt(0) instanceof AdView) {
                        ((AdView) googleads_layout.getChildAt(0)).destroy();
                    }
                    googleads_layout.removeAllViews();
                    googleads_layout.addView(adView);
                    // A one-element array gives the anonymous listener a flag it can change,
                    // because captured locals must be effectively final.
                    final boolean[] initialLayoutComplete = {false};
                    googleads_layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (!initialLayoutComplete[0]) {
                                initialLayoutComplete[0] = true;
                                // The listener removes itself after the first pass so later
                                // relayouts don't resize the banner and request it again.
                                googleads_layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                setSizeForBanner(eCPMFloor, adView, activity, googleads_layout);
                            }

                        }
                    });
                } else {
                    googleads_layout.setVisibility(View.GONE);
                }
            }
            else{
                googleads_layout.setVisibility(View.GONE);
            }
        }catch (Exception e){
            Log.e("Exception  ", "=== "+e.toString());
        }
    }

    public static void setSizeForBanner(String eCPMFloor, AdView adView, Activity activity, RelativeLayout googleads_layout) {

        // Floor names match case-insensitively; any string other than high or medium falls through
        // to the unit for the all floor.
        if(eCPMFloor.equalsIgnoreCase(ECPM_FLOOR_HIGH)) {
            adView.setAdUnitId("YOUR_ADMOB_BANNER_UNIT_ID_HIGH");
        }
        else if(eCPMFloor.equalsIgnoreCase(ECPM_FLOOR_MEDIUM)) {
            adView.setAdUnitId("YOUR_ADMOB_BANNER_UNIT_ID_MEDIUM");
        }
        else{
            adView.setAdUnitId("YOUR_ADMOB_BANNER_UNIT_ID_ALL");
        }

        Log.e("setSizeForBanner  ", "banner eCPMFloor " +eCPMFloor);

        // Sizing waits until after the first layout pass, so the AdView may already have a
        // measured width.
        AdSize googleAdSize = getAdSize(activity,adView);

        adView.setAdSize(googleAdSize);
        adView.setAdListener(new AdListener() {

            public void onAdClicked() {
                super.onAdClicked();
                Log.e("setSizeForBanner  ", "onAdClicked ");
            }

            public void onAdClosed() {
                super.onAdClosed();
                Log.e("setSizeForBanner  ", "onAdClosed ");
            }

            /**
             * Called when an ad fails to load. Retries with the next lower eCPM floor,
             * hiding the banner once no lower floor is left.
             */
            @SuppressLint("WrongConstant")
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                Log.e("setSizeForBanner  ", "onAdFailedToLoad " +eCPMFloor);

                // Each retry passes the next lower floor to loadBanner, which builds a new AdView;
                // once the all floor fails, no further request is made.
                if(eCPMFloor.equalsIgnoreCase(ECPM_FLOOR_HIGH)) {
                    loadBanner(ECPM_FLOOR_MEDIUM, googleads_layout,activity);
                }
                else if(eCPMFloor.equalsIgnoreCase(ECPM_FLOOR_MEDIUM)) {
                    loadBanner(ECPM_FLOOR_ALL, googleads_layout,activity);
                }
                else
                {
                    googleads_layout.setVisibility(View.GONE);
                }
            }

            public void onAdImpression() {
                super.onAdImpression();
                // Both an impression and a load make the layout visible, undoing a hide set by an
                // earlier call.
                googleads_layout.setVisibility(View.VISIBLE);
                Log.e("setSizeForBanner  ", " onAdImpression ");
            }

            public void onAdLoaded() {
                super.onAdLoaded();
                // show banner on UI
                googleads_layout.setVisibility(View.VISIBLE);
                Log.e("setSizeForBanner  ", " onAdLoaded ");
            }

            public void onAdOpened() {
                super.onAdOpened();
                Log.e("setSizeForBanner  ", " onAdOpened ");
            }
        });
        AdRequest request = new AdRequest.Builder()
                .build();
        adView.loadAd(request);

    }

    public static AdSize getAdSize(Activity context, AdView googleAdView) {
        float widthPixels;

        // On API 30 and later the banner's own width is preferred, falling back to the window
        // bounds while the view is unmeasured; older versions always use the display width.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics windowMetrics = context.getWindowManager().getCurrentWindowMetrics();
            Rect windowForBanner = windowMetrics.getBounds();
            widthPixels = googleAdView.getWidth();
            if (widthPixels == 0) {
                widthPixels = windowForBanner.width();
            }
        } else {
            Display display = context.getWindowManager().getDefaultDisplay();
            DisplayMetrics metricsForBanner = new DisplayMetrics();
            display.getMetrics(metricsForBanner);
            widthPixels = metricsForBanner.widthPixels;
        }

        // Pixels are converted to dp for the adaptive size: 1080 pixels at density 2.75 give 392
        // dp, with the int cast dropping the fraction.
        float density = context.getResources().getDisplayMetrics().density;
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, (int)
                (widthPixels / density));

    }
}
