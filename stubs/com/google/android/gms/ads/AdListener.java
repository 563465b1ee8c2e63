// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), not served here.
// It shows no ad: every load ends with onAdFailedToLoad (no fill).
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(LoadAdError adError) {
    }

    public void onAdLoaded() {
    }
}
