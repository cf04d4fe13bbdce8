/*
 * Searches courses from home. An empty query gives a toast and stays on the search screen. A query
 * opens the result screen, titled with the query and listing the matching courses, here one.
 * Tapping that item opens the course's study screen.
 */
package com.bririlia.fish

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    @After
    fun close() = Host.stop()

    /** ToastUtils shows its text in the toast's own view. */

    private fun count() = runCatching { Host.view<RecyclerView>("rvResult").adapter!!.itemCount }.getOrDefault(0)

    @Test
    fun searchListsMatchingCoursesAndOpensOne() {
        Api.login()
        Host.start()
        assertTrue(Host.waitFor { Host.destination() == "homeFragment" })
        Host.act("tap searchView")
        Host.act("tap tvSearch")
        assertEquals("searchFragment", Host.destination())
        // Tapping search with the box empty is expected to raise this toast without leaving the
        // screen.
        assertEquals("请输入课程名称", Host.toast())
        Host.act("type etSearch 消防")
        Host.act("tap tvSearch")
        // count() reads zero while the list is not on screen, so the wait can poll before the
        // result screen opens.
        assertTrue(Host.waitFor { Host.destination() == "resultFragment" && count() > 0 })
        assertEquals("消防", Host.text("tvTitle"))
        assertEquals(1, count())
        assertEquals("消防知识", Host.item("rvResult", 0).findViewById<TextView>(R.id.tvTitle).text)
        // Load-more asks for page 1 (empty) and appends nothing; refresh replaces with page 0.
        Host.act("pull sm up")
        Host.settle(1000)
        assertEquals(1, count())
        Host.act("pull sm down")
        Host.settle(1000)
        assertEquals(1, count())
        Host.act("tapitem rvResult 0")
        assertTrue(Host.waitFor { Host.destination() == "studyFragment" })
        assertEquals("消防知识", Host.text("tvName"))
    }
}
