package com.bririlia.fish

import com.blankj.utilcode.util.SPUtils
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

/** What the login, register, reset and activity tests read besides the screen: toasts and the API stand-in. */
internal object Probe {
    val EMPTY: RequestBody = RequestBody.create(null, "")

    /** Starts the app with no stored session; true once it shows the login screen. */
    fun startAtLogin(): Boolean {
        Api.server
        SPUtils.getInstance().clear()
        Host.start()
        return Host.waitFor { Host.destination() == "loginFragment" }
    }


    fun toastSays(text: String) = Host.waitFor { Host.toast() == text }

    /** Calls [path] (with its query): GET without a [body], POST with one. Returns the reply. */
    fun call(path: String, body: RequestBody? = null, token: String = ""): JsonObject {
        val request = Request.Builder().url("http://127.0.0.1:${Api.server.port()}$path").header("Authorization", token)
            .method(if (body == null) "GET" else "POST", body).build()
        return JsonParser().parse(OkHttpClient().newCall(request).execute().body()!!.string()).asJsonObject
    }

    fun canLogin(name: String, pwd: String) = call("/api/User/Login?loginName=$name&pwd=$pwd", EMPTY)["isSuccess"].asBoolean
}
