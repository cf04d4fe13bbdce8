/*
 * Robolectric tests of the course lists: the Courses tab with its category tabs, and My Courses
 * reached from home. Each test signs in the seed user through Api, starts the app through Host and
 * waits for home. It then drives taps, tabs and pulls, and compares the rows shown with fixed
 * titles or with the server's own reply. Host.stop after each test tears the activity down and
 * clears stored preferences.
 */
package com.bririlia.fish

import com.blankj.utilcode.util.SPUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CourseListTest {
    /**
     * Titles the first category tab lists for the seed user, in this order.
     */
    private val required = listOf("安全生产基础", "消防知识")

    @After
    fun close() = Host.stop()

    /**
     * Polls through Host.waitFor; an exception, such as a view not yet on screen, counts as not
     * done.
     */
    private fun until(done: () -> Boolean) = Host.waitFor { runCatching(done).getOrDefault(false) }

    private fun start() {
        Api.login()
        Host.start()
        assertTrue(until { Host.destination() == "homeFragment" })
    }

    /** The server's own list of the user's courses, as MyCourseFragment's first page. */
    private fun mine() = Jobs.call("/api/Course/GetMyCourse?isPage=true&PageIndex=0&PageSize=10").asJsonArray.map { it.asJsonObject }

    @Test
    fun coursesTab() {
        start()
        Host.act("tap main_rb_center")
        assertTrue(until { Jobs.rows("rvContent", "tvTitle") == required })
        Host.act("tab tabLayout 1")
        assertTrue(until { Jobs.rows("rvContent", "tvTitle") == listOf("职业素养公开课") })
        Host.act("tapitem rvContent 0")
        assertEquals("studyFragment", Host.destination())
        assertEquals("职业素养公开课", Host.text("tvName"))
        Host.act("back")  // the tabs are made again with the first one chosen, and its courses shown
        assertTrue(until { Jobs.rows("rvContent", "tvTitle") == required })
    }

    @Test
    fun myCourses() {
        start()
        // Records study time on course c3 so that c3 is among the user's courses, which the row
        // lookup below relies on.
        Jobs.call("/api/StdRecord/Std?courseid=c3&subcourseid=l31&stdtime=100", true)
        assertTrue(until { SPUtils.getInstance().getString("userCard") == "440106199508150031" })  // a complete profile, stored by the My tab
        Host.act("tap More")
        val mine = mine()
        assertTrue(until { Jobs.rows("rvCourse", "tvTitle") == mine.map { it["title"].asString } })
        assertEquals(mine.map { "总课时${it["times"].asString}，进度:${it["process"].asString}" }, Jobs.rows("rvCourse", "tvProgress"))
        // The row is captured before the pull, so the click below lands on a view the refresh has
        // since emptied.
        val row = Host.item("rvCourse", 0)
        Host.pull("sm", false)
        row.performClick()  // before the refresh answers, the emptied list offers no row
        assertEquals("myCourseFragment", Host.destination())
        assertTrue(until { Jobs.rows("rvCourse", "tvTitle") == mine.map { it["title"].asString } })
        Host.act("tapitem rvCourse ${mine.indexOfFirst { it["id"].asString == "c3" }}")
        assertEquals("studyFragment", Host.destination())
        assertEquals("职业素养公开课", Host.text("tvName"))
    }

    /** Refresh (pull down) reloads page 0 in place of the rows; load-more (pull up) adds page 1 (empty here: 3 courses, 10 a page). */
    @Test
    fun pagingRefreshReplacesLoadMoreAppends() {
        start()
        Host.act("tap main_rb_center")
        assertTrue(until { Jobs.rows("rvContent", "tvTitle") == required })
        // The action line doubles as the assertion message, naming which pull changed the rows.
        for (line in listOf("pull sm up", "pull sm down", "pull sm up")) {
            Host.act(line)
            Host.settle(700)
            assertEquals(line, required, Jobs.rows("rvContent", "tvTitle"))
        }
        // Returns home, where the More button opens My Courses.
        Host.act("tap main_rb_home")
        Jobs.call("/api/StdRecord/Std?courseid=c3&subcourseid=l31&stdtime=100", true)
        Host.act("tap More")
        val mine = mine().map { it["title"].asString }
        assertTrue(until { Jobs.rows("rvCourse", "tvTitle") == mine })
        // The same three pulls on My Courses must also leave its rows as the server lists them.
        for (line in listOf("pull sm up", "pull sm down", "pull sm up")) {
            Host.act(line)
            Host.settle(700)
            assertEquals(line, mine, Jobs.rows("rvCourse", "tvTitle"))
        }
    }
}
