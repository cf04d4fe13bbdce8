package com.bririlia.fish

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SPUtils
import com.google.gson.JsonElement
import org.junit.Assert.assertTrue

/** What the home, course list, my tab, edit, scan and web tests share: new users, API calls as the stored user, the edit form, list rows. */
internal object Jobs {
    /** Signs in a new user (an SMS-code login of an unknown number) on a clean device; returns its user id. */
    fun loginNew(phone: String): String {
        SPUtils.getInstance().clear()
        call("/api/User/CreateCode?phoneNum=$phone")
        val data = call("/api/User/LoginByCode?phoneNum=$phone&Code=${Api.server.smsCode(phone)}", true).asJsonObject
        for ((key, field) in listOf("ServerToken" to "token", "myUserName" to "userName", "myUserId" to "userID"))
            SPUtils.getInstance().put(key, data[field].asString)
        return data["userID"].asString
    }

    /** Calls [path] (with its query) as the stored user; returns the reply's data. */
    fun call(path: String, post: Boolean = false): JsonElement =
        Probe.call(path, if (post) Probe.EMPTY else null, SPUtils.getInstance().getString("ServerToken"))["data"]

    /** From home, through the My tab's "personal data" entry, to the loaded form of the user with [phone]. */
    fun openEdit(phone: String) {
        assertTrue(Host.waitFor { Host.destination() == "homeFragment" })
        Host.act("tap main_rb_my")
        Host.act("tap btPerson")
        assertTrue(Host.waitFor { Host.destination() == "editFragment" && runCatching { Host.text("tvMobile") == phone }.getOrDefault(false) })
    }

    /** The user's [fields] as the server keeps them. */
    fun saved(id: String, vararg fields: String) = call("/api/User/GetUser?Id=$id").asJsonObject.let { u -> fields.map { u[it].asString } }

    /** The text of view [id] in each row of [list]. */
    fun rows(list: String, id: String): List<String> {
        val res = Host.id(id)
        return (0 until Host.view<RecyclerView>(list).adapter!!.itemCount).map { Host.item(list, it).findViewById<TextView>(res).text.toString() }
    }
}
