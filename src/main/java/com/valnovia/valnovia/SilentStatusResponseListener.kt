package com.valnovia.valnovia

import com.a.a.p

import org.json.JSONObject

object SilentStatusResponseListener : p.b_2<JSONObject> {
    override fun a(response: JSONObject) {}
}
