// Stand-in for the AdMob banner size (com.google.android.gms.ads.AdSize, play-services-ads), which
// no registry serves here. An anchored adaptive banner is the given width by a height of about a
// sixth of it, kept between 50 and 90 dp.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // The context is ignored here; AdMob's version reads the device's display from it to size
        // the banner.
        int height = Math.max(50, Math.min(90, width / 6));
        return new AdSize(width, height);
    }

    @Override
    public String toString() {
        return width + "x" + height + "_as";
    }
}
