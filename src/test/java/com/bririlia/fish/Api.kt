package com.bririlia.fish

import apiserver.ApiServer
import com.blankj.utilcode.util.SPUtils

/** The API stand-in, started once for the whole test run, with the app pointed at it. */
object Api {
    val server: ApiServer = ApiServer.start(0).also { System.setProperty("fish.api", "http://127.0.0.1:${it.port()}") }
    const val PHONE = "13800138000"

    /** Stores a session of the seed user, as a past login would have left it. */
    fun login(): String {
        val data = Probe.call("/api/User/Login?loginName=$PHONE&pwd=123456", Probe.EMPTY)["data"].asJsonObject
        SPUtils.getInstance().put("ServerToken", data["token"].asString)
        SPUtils.getInstance().put("myUserName", data["userName"].asString)
        SPUtils.getInstance().put("myUserId", data["userID"].asString)
        return data["userID"].asString
    }

    /** Runs [body] with [count] copies of entry [from] of the seed's list [key] added (ids x1.., [field] [name]1..), then removes them. */
    fun withCopies(key: String, from: Int, count: Int, field: String, name: String, body: () -> Unit) {
        @Suppress("UNCHECKED_CAST")
        val items = (ApiServer::class.java.getDeclaredField("seed").apply { isAccessible = true }.get(server) as Map<String, Any>)[key] as MutableList<Any>
        val added = (1..count).map { HashMap(items[from] as Map<*, *>).apply { put("id", "x$it"); put(field, "$name$it") } }
        items.addAll(added)
        try {
            body()
        } finally {
            items.removeAll(added)
        }
    }
}
