package com.valnovia.valnovia

import com.a.a.p
import com.a.a.u

object SilentStatusErrorListener : p.a_2 {
    override fun a(error: u) {}
}
