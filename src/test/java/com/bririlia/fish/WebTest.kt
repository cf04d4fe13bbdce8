/*
 * Opens the two web pages of the My tab. The about page loads a URL supplied by the server. On the
 * proof page, back walks the page's own history before leaving.
 */
package com.bririlia.fish

import android.app.Activity
import android.webkit.WebView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebTest {
    @After
    fun close() = Host.stop()

    private fun until(done: () -> Boolean) = Host.waitFor { runCatching(done).getOrDefault(false) }

    private fun myTab() {
        Api.login()
        Host.start()
        assertTrue(until { Host.destination() == "homeFragment" })
        Host.act("tap main_rb_my")
    }

    @Test
    fun about() {
        myTab()
        Host.act("tap btAbout")
        assertEquals("aboutFragment", Host.destination())
        assertTrue(until { shadowOf(Host.activity.findViewById<WebView>(R.id.wvContent)).lastLoadedUrl == "http://127.0.0.1:${Api.server.port()}/page/about" })
    }

    /** The page's own history is walked back first; with none left, back leaves the page. */
    @Test
    fun webPageBack() {
        myTab()
        // The tap is repeated inside the wait until the proof page opens.
        assertTrue(until { Host.act("tap btProof"); Host.destination() == "webFragment" })
        val web = shadowOf(Host.activity.findViewById<WebView>(R.id.tvContent))
        // Only the prefix is checked, since the user id follows it.
        assertTrue(web.lastLoadedUrl.startsWith("http://127.0.0.1:${Api.server.port()}/page/certificate?userId="))
        // a result for another request, with no file chooser open, is let go
        Host.screenFragment().onActivityResult(1, Activity.RESULT_CANCELED, null)
        // The shadow web view's history is set by hand, so each back tap can be checked against
        // it.
        web.setCanGoBack(true)
        Host.act("tap tvBack")
        assertEquals(1, web.goBackInvocations)
        assertEquals("webFragment", Host.destination())
        web.setCanGoBack(false)
        Host.act("tap tvBack")
        assertEquals("homeFragment", Host.destination())
    }
}
