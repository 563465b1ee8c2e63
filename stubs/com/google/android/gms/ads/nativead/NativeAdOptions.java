// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), not served here.
// It shows no ad: every load ends with onAdFailedToLoad (no fill).
package com.google.android.gms.ads.nativead;

public final class NativeAdOptions {

    private NativeAdOptions() {
    }

    public static final class Builder {
        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
