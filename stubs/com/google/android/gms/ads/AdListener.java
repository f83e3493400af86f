// Stand-in for the ads SDK's AdListener (no ad service here): the calls an ad view makes to its listener.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }

    public void a() {
    }

    public void b() {
    }

    /** Called on a click of the ad. */
    public void c() {
    }

    public void d() {
    }
}
