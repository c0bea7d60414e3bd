// Stand-in for the AdMob ad event listener (com.google.android.gms.ads.AdListener,
// play-services-ads), which no registry serves here. Every callback does nothing by default.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdImpression() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
