/*
 * Drives the live grid and the course study screen through Host against the local server that Api
 * runs, each test starting its own activity and the @After hook stopping it. openLive signs in,
 * starts the app, waits for home and then taps the Video tab until the grid holds the row count it
 * is given, header included. grid, title and isLive read that grid's rows and the current back
 * stack entry's arguments. The paging test runs inside Api.withCopies. The study test edits the
 * server's study records by reflection and undoes its changes in a finally block.
 */
package com.bririlia.fish

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import apiserver.ApiServer
import com.blankj.utilcode.util.SPUtils
import com.bririlia.fish.util.UserUtil
import com.github.ornolfr.ratingview.RatingView
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 15 (live list, with its header taken from page 0 only) and job 16 (course study). */
@RunWith(RobolectricTestRunner::class)
class LiveStudyTest {
    @After
    fun close() = Host.stop()

    /**
     * Waits for home and for UserUtil.isComplete() together, so the taps made next do not come
     * before the stored user is in place.
     */
    private fun home() {
        Host.start()
        assertTrue(Host.waitFor { Host.destination() == "homeFragment" && UserUtil.isComplete() })
    }

    private fun openLive(count: Int) {
        Api.login()
        home()
        Host.act("tap Video")
        assertTrue(Host.waitFor { Host.destination() == "liveFragment" && grid().adapter!!.itemCount == count })
    }

    private fun grid() = Host.view<RecyclerView>("rvLive")
    private fun title(pos: Int) = Host.item("rvLive", pos).findViewById<TextView>(R.id.tvTitle).text.toString()
    /**
     * Reads the isLive argument of the current destination; both the header and a replay row open
     * the video with it set to true.
     */
    private fun isLive() = Host.nav().currentBackStackEntry!!.arguments!!.getBoolean("isLive")

    @Test
    fun liveHeaderGridAndVideo() {
        // With the seed data there are two rows: row 0 is the header, whose status reads 直播中, and
        // row 1 is a replay, whose status reads 回看.
        openLive(2)
        val header = Host.item("rvLive", 0)
        assertEquals("安全生产直播课", header.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals("直播中", header.findViewById<TextView>(R.id.tvStatus).text.toString())
        val item = Host.item("rvLive", 1)
        assertEquals("消防演练回放", title(1))
        assertEquals("2024-02-20", item.findViewById<TextView>(R.id.tvDate).text.toString())
        assertEquals("回看", item.findViewById<TextView>(R.id.tvStatus).text.toString())
        Host.act("tapitem rvLive 1")
        assertTrue(Host.waitFor { Host.destination() == "videoFragment" })
        assertEquals("消防演练回放", Host.text("tvTitle"))
        assertTrue(isLive())
        Host.act("back")
        // Going back rebuilds the grid, so this waits for both rows again before tapping the
        // header.
        assertTrue(Host.waitFor { Host.destination() == "liveFragment" && grid().adapter!!.itemCount == 2 })
        Host.act("tapitem rvLive 0")
        assertTrue(Host.waitFor { Host.destination() == "videoFragment" })
        assertEquals("安全生产直播课", Host.text("tvTitle"))
        assertTrue(isLive())
    }

    @Test
    fun headerFromPageZeroOnly() {
        // Runs the block with extra live rows on the server; as the asserts show, their titles are
        // 回放 followed by a number.
        Api.withCopies("lives", 1, 12, "title", "回放") {
            openLive(10)
            assertEquals("安全生产直播课", title(0))
            assertEquals("消防演练回放", title(1))
            // Reads row 9, the last row of the first load, before the pull-up asks for the next
            // page.
            Host.item("rvLive", 9)
            Host.act("pull sm up")
            // 14 = 10 rows from page 0 plus 4 from page 1 (回放9 to 回放12); the header stays at row 0
            // and is not repeated by the new page.
            assertTrue(Host.waitFor { grid().adapter!!.itemCount == 14 })
            assertEquals("回放9", title(10))
            assertEquals("回放12", title(13))
            assertEquals("安全生产直播课", title(0))
            val cell = Host.item("rvLive", 1)
            // Starts a refresh without waiting for its reply; cell is still the view taken before
            // it.
            Host.pull("sm", false)
            cell.performClick()  // before the refresh answers, the emptied grid offers no cell
            // Clicking the stale cell must leave the grid showing, not open a video.
            assertEquals("liveFragment", Host.destination())
            // Once the refresh answers, the grid is back to page 0's ten rows, with the header
            // first.
            assertTrue(Host.waitFor { grid().adapter!!.itemCount == 10 })
            assertEquals("安全生产直播课", title(0))
            assertEquals("消防演练回放", title(1))
            Host.item("rvLive", 9)
            Host.act("pull sm up")
            Host.act("tapitem rvLive 1")
            Host.act("back")  // the grid is made again and starts over from page 0
            // Ten rows after coming back, not fourteen, and one more pull-up reaches 14, so paging
            // began again from page 0.
            assertTrue(Host.waitFor { Host.destination() == "liveFragment" && grid().adapter!!.itemCount == 10 })
            Host.item("rvLive", 9)
            Host.act("pull sm up")
            assertTrue(Host.waitFor { grid().adapter!!.itemCount == 14 })
        }
    }

    @Test
    fun courseStudyHeaderLessonsAndVideo() {
        // The returned id is the prefix of the server's record key that forget removes.
        val uid = Api.login()
        val token = SPUtils.getInstance().getString("ServerToken")
        // forget takes the server's private records map by reflection and removes the uid|l31
        // entry, so the study time the screen shows comes from the report below.
        @Suppress("UNCHECKED_CAST")
        fun forget() = (ApiServer::class.java.getDeclaredField("records").apply { isAccessible = true }.get(Api.server)
            as MutableMap<String, Any>).remove("$uid|l31")
        forget()  // other classes may have studied it
        // Reports 125 seconds of study on lesson l31 of course c3, not finished, straight to the
        // server with the stored token instead of through the app.
        val report = "http://127.0.0.1:${Api.server.port()}/api/StdRecord/Std?courseid=c3&subcourseid=l31&stdtime=125&over=false"
        // execute() blocks until the server answers, so the record exists before the app starts;
        // close() releases the response.
        OkHttpClient().newCall(Request.Builder().url(report).header("Authorization", token).post(RequestBody.create(null, "")).build()).execute().close()
        home()
        assertTrue(Host.waitFor { Host.view<RecyclerView>("rvContent").adapter!!.itemCount == 2 })
        Host.act("tapitem rvContent 1")
        assertTrue(Host.waitFor { Host.destination() == "studyFragment" && Host.view<RecyclerView>("rvStudy").adapter!!.itemCount == 1 })
        assertEquals("职业素养公开课", Host.text("tvName"))
        // Reads std_count from the server's course list instead of a constant, so the assertion
        // follows whatever count the server holds at the time.
        val people = Probe.call("/api/Course/GetCourseList?isPage=true&PageIndex=0&PageSize=10&types=2", token = token)["data"]
            .asJsonArray.first { it.asJsonObject["id"].asString == "c3" }.asJsonObject["std_count"].asString
        assertEquals("${people}人学习", Host.text("tvPeople"))
        assertEquals(5f, Host.view<RatingView>("rs").rating)
        val row = Host.item("rvStudy", 0)
        fun text(id: Int) = row.findViewById<TextView>(id).text.toString()
        assertEquals("1", text(R.id.tvTitle))
        assertEquals("有效沟通", text(R.id.tvTitleContent))
        assertEquals("62%", text(R.id.tvPercent))
        // 2分钟5秒 is the 125 seconds reported above, and the 62% shown is derived from those same
        // seconds.
        assertEquals("总课时：3，已学课时：2分钟5秒", text(R.id.tvInfo))
        // The paid flag is set so that tapping the lesson opens the video; the finally block
        // clears it and the record again.
        Api.server.setPaid(uid, true)
        try {
            Host.act("tapitem rvStudy 0")
            assertTrue(Host.waitFor { Host.destination() == "videoFragment" })
            assertEquals("有效沟通", Host.text("tvTitle"))
        } finally {
            Api.server.setPaid(uid, false)
            forget()
        }
    }
}
