// Stand-in for the ads SDK's AdRequest (no ad service here).
package com.google.android.gms.ads;

public final class AdRequest {
    /** The SDK's "no fill" error code, which every load ends in here. */
    static final int ERROR_CODE_NO_FILL = 3;

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
