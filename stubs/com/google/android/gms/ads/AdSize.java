// Stand-in for the ads SDK's AdSize (no ad service here), under the name the code uses.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize g = new AdSize();
}
