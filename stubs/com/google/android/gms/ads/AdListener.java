// Stand-in for the ads SDK's AdListener (no ad service here): the calls an ad view makes to its listener.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    /** Called when the ad opens, as on a click of it. */
    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
