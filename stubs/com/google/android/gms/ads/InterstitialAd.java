// Stand-in for the ads SDK's interstitial ad: no ad service here, so a load ends in the listener's
// onAdFailedToLoad and no ad is ever loaded to show.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) { this.adListener = adListener; }

    public void loadAd(AdRequest request) {
        if (adListener != null) {
            adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }

    public boolean isLoaded() {
        // Always false here, unlike the SDK, where it turns true once an ad loads.
        return false;
    }

    public void show() {
    }
}
