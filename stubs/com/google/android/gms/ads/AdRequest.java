// Stand-in for the AdMob ad request (com.google.android.gms.ads.AdRequest, play-services-ads), which
// no registry serves here. It carries nothing: there is no ad network to send it to.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
