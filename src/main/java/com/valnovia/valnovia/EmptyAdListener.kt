/*
 * Ad listener whose closed, failed-to-load and opened callbacks do nothing.
 */
package com.valnovia.valnovia

import com.google.android.gms.ads.AdListener

class EmptyAdListener : AdListener() {
    override fun onAdClosed() {}
    override fun onAdFailedToLoad(errorCode: Int) {}
    override fun onAdOpened() {}
}
