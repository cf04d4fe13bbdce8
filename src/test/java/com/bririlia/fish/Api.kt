package com.bririlia.fish

import apiserver.ApiServer
import com.blankj.utilcode.util.SPUtils
import com.google.gson.JsonParser
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

/** The API stand-in, started once for the whole test run, with the app pointed at it. */
object Api {
    val server: ApiServer = ApiServer.start(0).also { System.setProperty("fish.api", "http://127.0.0.1:${it.port()}") }
    const val PHONE = "13800138000"

    /** Stores a session of the seed user, as a past login would have left it. */
    fun login(): String {
        val url = "http://127.0.0.1:${server.port()}/api/User/Login?loginName=$PHONE&pwd=123456"
        val body = OkHttpClient().newCall(Request.Builder().url(url).post(RequestBody.create(null, "")).build())
            .execute().body()!!.string()
        val data = JsonParser().parse(body).asJsonObject["data"].asJsonObject
        SPUtils.getInstance().put("ServerToken", data["token"].asString)
        SPUtils.getInstance().put("myUserName", data["userName"].asString)
        SPUtils.getInstance().put("myUserId", data["userID"].asString)
        return data["userID"].asString
    }
}
