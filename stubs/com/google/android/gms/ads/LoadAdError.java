// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), not served here.
// It shows no ad: every load ends with onAdFailedToLoad (no fill).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }

    static LoadAdError noFill() {
        return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill (stand-in)", "com.google.android.gms.ads");
    }
}
