/*
 * Robolectric tests of the home screen: the banner, the notice line, the course rows and the
 * shortcut buttons. Each is checked by where a tap leads and what that screen shows. The second
 * test signs in a new user with no profile, so taps that need one raise the alert, whose positive
 * button opens the edit screen.
 */
package com.bririlia.fish

import android.webkit.WebView
import com.blankj.utilcode.util.SPUtils
import com.youth.banner.Banner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @After
    fun close() = Host.stop()

    /**
     * Polls through Host.waitFor; an exception, such as a view not yet on screen, counts as not
     * done.
     */
    private fun until(done: () -> Boolean) = Host.waitFor { runCatching(done).getOrDefault(false) }

    private fun home() {
        Host.start()
        // Waits for the banner's adapter as well as the destination, so that banner taps find its
        // pages.
        assertTrue(until { Host.destination() == "homeFragment" && Host.view<Banner<*, *>>("banner").adapter != null })
    }

    @Test
    fun homeTab() {
        Api.login()
        home()
        Host.act("banner 0")
        assertEquals("webFragment", Host.destination())
        // The WebView must have loaded the server's about page on the port it was started on.
        assertEquals("http://127.0.0.1:${Api.server.port()}/page/about", shadowOf(Host.activity.findViewById<WebView>(R.id.tvContent)).lastLoadedUrl)
        Host.act("back")
        val notice = "关于开展春季安全培训的通知"
        // Compared by prefix, as the notice line may hold more than this title.
        assertTrue(until { Host.text("tvVoice").trim().startsWith(notice) })
        Host.act("tap tvVoice")
        assertEquals("noticeDetailFragment", Host.destination())
        assertTrue(until { Host.text("tvTitle") == notice })
        Host.act("back")
        assertTrue(until { SPUtils.getInstance().getString("userCard") == "440106199508150031" })  // the My tab stored the profile
        assertEquals(listOf("安全生产基础", "职业素养公开课"), Jobs.rows("rvContent", "tvTitle"))
        Host.act("tapitem rvContent 1")
        assertEquals("studyFragment", Host.destination())
        assertEquals("职业素养公开课", Host.text("tvName"))
        Host.act("back")
        // Each shortcut must open its screen, and back must return home before the next is tried.
        for ((button, screen) in listOf("searchView" to "searchFragment", "Video" to "liveFragment", "Tag" to "noticeFragment",
                "More" to "myCourseFragment", "User" to "examListFragment")) {
            Host.act("tap $button")
            assertEquals(screen, Host.destination())
            Host.act("back")
        }
    }

    @Test
    fun incompleteProfileAndBannerWithoutLink() {
        Jobs.loginNew("13700000601")
        home()
        // Banner 1 leads nowhere: the tap leaves the screen on home.
        Host.act("banner 1")
        assertEquals("homeFragment", Host.destination())
        for (line in listOf("tap User", "tapitem rvContent 0")) {
            // Waits for both course rows before each tap, since coming back from the edit screen
            // shows home again.
            assertTrue(until { Jobs.rows("rvContent", "tvTitle").size == 2 })
            Host.act(line)
            assertEquals("请先完善用户信息及头像", Host.text("tvAlertMsg"))
            assertEquals("homeFragment", Host.destination())
            Host.act("tap btAlertPos")
            assertEquals("editFragment", Host.destination())
            Host.act("back")
        }
    }
}
