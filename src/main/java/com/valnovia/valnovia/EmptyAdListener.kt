package com.valnovia.valnovia

import com.google.android.gms.ads.AdListener

class EmptyAdListener : AdListener() {
    override fun a() {}
    override fun onAdFailedToLoad(errorCode: Int) {}
    override fun c() {}
}
