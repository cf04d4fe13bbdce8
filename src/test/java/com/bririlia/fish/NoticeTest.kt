/*
 * Drives the notice screens and the agreement page through Host. shown counts a view as shown when
 * Host.view returns it without throwing. web reads the WebView with id tvContent, which holds the
 * detail body. Checks go through the Robolectric shadow: loaded HTML for a notice, a loaded URL
 * for the agreement.
 */
package com.bririlia.fish

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 11: the notice list and detail, reached from home and from the my tab; the agreement page. */
@RunWith(RobolectricTestRunner::class)
class NoticeTest {
    @After
    fun close() = Host.stop()

    private fun shown(name: String) = runCatching { Host.view<View>(name) }.isSuccess

    private fun web() = Host.activity.findViewById<WebView>(R.id.tvContent)

    @Test
    fun noticeListAndDetail() {
        Api.login()
        Host.start()
        assertTrue(Host.waitFor { Host.destination() == "homeFragment" })
        Host.act("tap Tag")
        assertTrue(Host.waitFor { Host.view<RecyclerView>("rvNotice").adapter!!.itemCount == 2 })
        val row = Host.item("rvNotice", 0)
        assertEquals("关于开展春季安全培训的通知", row.findViewById<TextView>(R.id.tvTitle).text.toString())
        // The list shows the timestamp as the server sends it; the detail screen replaces the T
        // with a space and adds the author.
        assertEquals("2024-03-01T09:00:00", row.findViewById<TextView>(R.id.tvDate).text.toString())
        Host.act("tapitem rvNotice 0")
        assertTrue(Host.waitFor { Host.destination() == "noticeDetailFragment" && Host.text("tvTitle").isNotEmpty() })
        assertEquals("关于开展春季安全培训的通知", Host.text("tvTitle"))
        assertEquals("2024-03-01 09:00:00  作者：教务处", Host.text("tvTime"))
        // The body is passed as HTML through loadDataWithBaseURL, so tags such as <b> arrive as
        // markup.
        assertTrue(shadowOf(web()).lastLoadDataWithBaseURL.data.contains("请于月底前完成<b>必修课</b>学习"))
        // Two presses of back: one to the list, one to home.
        Host.act("back")
        Host.act("back")
        assertTrue(Host.waitFor { Host.destination() == "homeFragment" })
        Host.act("tap main_rb_my")
        assertTrue(Host.waitFor { shown("btNotice") })
        Host.act("tap btNotice")
        assertTrue(Host.waitFor { Host.destination() == "noticeFragment" && Host.view<RecyclerView>("rvNotice").adapter!!.itemCount == 2 })
    }

    @Test
    fun agreementFromLoginAndRegister() {
        // Reading Api.server here makes the server run before the app starts.
        Api.server
        Host.start()
        assertTrue(Host.waitFor { Host.destination() == "loginFragment" })
        // The empty entry opens the agreement from the login screen itself; tvReg first moves to
        // the register screen, which back then returns to, as the last assertion checks.
        for (from in listOf("", "tvReg")) {
            if (from.isNotEmpty()) Host.act("tap $from")
            Host.act("tap tvAgreement")
            assertTrue(Host.waitFor { Host.destination() == "noticeDetailFragment" })
            assertEquals("http://app.example/html/agreement.html", shadowOf(web()).lastLoadedUrl)
            // For the agreement, the detail screen hides its title and time.
            assertTrue(!shown("tvTitle") && !shown("tvTime"))
            Host.act("back")
        }
        assertEquals("registerFragment", Host.destination())
    }
}
