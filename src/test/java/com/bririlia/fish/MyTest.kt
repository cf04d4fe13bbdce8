/*
 * Tests the My tab and the certificate screen against the local server. myTab signs in the seed
 * user, checks the profile the tab shows and stores, opens each entry and returns, then logs out.
 * certificate builds a new user's record through direct calls in Jobs before starting the app.
 */
package com.bririlia.fish

import android.graphics.Color
import android.webkit.WebView
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MyTest {
    /**
     * The expected avatar and certificate URLs start with this server address.
     */
    private val base = "http://127.0.0.1:${Api.server.port()}"

    @After
    fun close() = Host.stop()

    /**
     * runCatching turns a throw from Host.text or Host.view, for a screen still loading, into
     * false so that waitFor keeps polling.
     */
    private fun until(done: () -> Boolean) = Host.waitFor { runCatching(done).getOrDefault(false) }

    private fun toMyTab() {
        assertTrue(until { Host.destination() == "homeFragment" })
        Host.act("tap main_rb_my")
    }

    @Test
    fun myTab() {
        // Cleared first, so the values checked below can only have been written during this run.
        SPUtils.getInstance().clear()
        val id = Api.login()
        Host.start()
        toMyTab()
        assertTrue(until { Host.text("tvName") == "张三" && Host.text("tvMobile") == Api.PHONE })
        // The tab stores the loaded profile under these keys; the expected list gives the values
        // in the same order.
        val stored = listOf("userHead", "myUserMobile", "myUserName", "userAddress", "userCard").map { SPUtils.getInstance().getString(it) }
        assertEquals(listOf("$base/img/avatar1.png", Api.PHONE, "张三", "广东省广州市天河区", "440106199508150031"), stored)
        Host.act("tap btProof")
        assertEquals("webFragment", Host.destination())
        assertEquals("$base/page/certificate?userId=$id", shadowOf(Host.activity.findViewById<WebView>(R.id.tvContent)).lastLoadedUrl)
        Host.act("back")
        // Each entry is opened after a fresh return to the tab and closed with back.
        for ((button, screen) in listOf("btPass" to "passwordFragment", "btNotice" to "noticeFragment", "btAbout" to "aboutFragment",
                "btPerson" to "editFragment")) {
            toMyTab()
            Host.act("tap $button")
            assertEquals(screen, Host.destination())
            Host.act("back")
        }
        toMyTab()
        Host.act("tap btLogout")
        assertEquals("loginFragment", Host.destination())
        // Logout empties the session keys and the stored ID number.
        assertEquals(listOf("", "", "", ""), listOf("ServerToken", "myUserId", "myUserName", "userCard").map { SPUtils.getInstance().getString(it) })
    }

    /** A new user with a name, an ID number, a passed exam and one finished course (c3); the required c1 and c2 are not. */
    @Test
    fun certificate() {
        Jobs.loginNew("13700000801")
        Jobs.call("/api/User/Save?FullName=王五&IDcard=110101199003072025", true)
        Jobs.call("/api/StdRecord/Std?courseid=c3&subcourseid=l31&stdtime=200&over=true", true)
        val sitting = Jobs.call("/api/Exam/BeginExam?ExamId=e2", true).asJsonArray.map { it.asJsonObject }
        // zip pairs the questions, in the order BeginExam returns them, with the two answers; any
        // further questions would stay unanswered.
        for ((q, answer) in sitting.zip(listOf("错", "D")))
            Jobs.call("/api/Exam/SubmitSubject?exam_user_subject_id=${q["exam_user_subject_id"].asString}&answer=$answer", true)
        // exam_user_id is taken from the first question; the grade of 100 asserted below depends
        // on these answers.
        Jobs.call("/api/Exam/SubmitExam?exam_user_id=${sitting[0]["exam_user_id"].asString}", true)
        Host.start()
        assertTrue(until { Host.destination() == "homeFragment" })
        Host.act("open proofFragment")
        assertTrue(until { Host.text("tvName") == "姓名：王五" })
        assertEquals("身份证号：110101199003072025", Host.text("tvCard"))
        assertEquals("测试成绩：100", Host.text("tvGrade"))
        assertEquals(listOf("安全生产基础", "消防知识", "职业素养公开课"), Jobs.rows("rvCourse", "tv_title"))
        assertEquals(listOf("未完成", "未完成", "已完成"), Jobs.rows("rvCourse", "tvStatus"))
        // Unfinished rows must be red and the finished row green.
        val colours = (0..2).map { Host.item("rvCourse", it).findViewById<TextView>(R.id.tvStatus).currentTextColor }
        assertEquals(listOf("#ff0000", "#ff0000", "#00cc44").map { Color.parseColor(it) }, colours)
    }
}
