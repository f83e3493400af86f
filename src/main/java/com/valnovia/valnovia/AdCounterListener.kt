/*
 * Counts banner ad openings. When the ad is opened, it stores the current day of month and a
 * clicks count one higher in the given preferences, and any exception there is swallowed. The
 * other callbacks only call the parent.
 */
package com.valnovia.valnovia

import com.google.android.gms.ads.AdListener
import com.valnovia.valnovia.Utilidades.AppPreferences

import java.util.Calendar

class AdCounterListener(private val prefs: AppPreferences) : AdListener() {
    override fun onAdClosed() { super.onAdClosed() }
    override fun onAdFailedToLoad(errorCode: Int) { super.onAdFailedToLoad(errorCode) }
    override fun onAdLeftApplication() { super.onAdLeftApplication() }
    override fun onAdOpened() {
        try {
            val cal = Calendar.getInstance()
            prefs.day = cal.get(Calendar.DAY_OF_MONTH)
            prefs.clicks = prefs.clicks + 1
        } catch (ignored: Exception) {}
    }
    override fun onAdLoaded() { super.onAdLoaded() }
}
