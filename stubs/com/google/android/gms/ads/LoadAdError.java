// Stand-in for the AdMob load error (com.google.android.gms.ads.LoadAdError, play-services-ads),
// which no registry serves here. AdView hands one to its listener when a load fails.
package com.google.android.gms.ads;

public class LoadAdError {
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    private final int code;
    private final String message;
    private final String domain;

    public LoadAdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    @Override
    public String toString() {
        return "LoadAdError{code=" + code + ", message=" + message + ", domain=" + domain + "}";
    }
}
