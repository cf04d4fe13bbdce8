/*
 * Robolectric tests of the exam list and its review screen, run against the in-process API server
 * as the seed user. Sittings are made straight over HTTP with post and sit, without the UI. The
 * list is then opened and its rows checked for texts, span colours and which panels are shown.
 * Sittings persist in the server's own list, so close trims that list back to the size noted when
 * the test instance was made. Row helpers fetch a row by position through Host.item, which first
 * scrolls it into view.
 */
package com.bririlia.fish

import android.graphics.Color
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import apiserver.ApiServer
import com.blankj.utilcode.util.SPUtils
import com.bririlia.fish.util.UserUtil
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Job 12 (exam list, with ExamAdapter's status colours) and job 14 (the review of a sitting). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class ExamTest {
    /**
     * Expected span colours: green marks an exam not yet taken and red a failing result in the
     * assertions below.
     */
    private val red = Color.parseColor("#ff3300")
    private val green = Color.parseColor("#00cc44")

    /**
     * Reads the server's private sittings list by reflection; this is the same list object, so
     * changes to it change the server.
     */
    @Suppress("UNCHECKED_CAST")
    private val sittings = ApiServer::class.java.getDeclaredField("sittings").apply { isAccessible = true }.get(Api.server) as MutableList<Any>
    /**
     * Noted per test, since JUnit makes a new instance for each test method.
     */
    private val before = sittings.size

    /** Also drops the sittings the test made, so that other tests find the server as seeded. */
    @After
    fun close() {
        Host.stop()
        // Removes just the sittings added during this test; if none were added, the range is empty
        // and nothing changes.
        sittings.subList(before, sittings.size).clear()
    }

    /** A POST to the API stand-in as the signed-in user; its data. */
    private fun post(path: String): JsonElement {
        // Sends the stored ServerToken, so it acts as the user Api.login signed in and must run
        // after that login.
        val request = Request.Builder().url("http://127.0.0.1:${Api.server.port()}$path")
            .header("Authorization", SPUtils.getInstance().getString("ServerToken")).post(RequestBody.create(null, "")).build()
        // Only the reply's data member is returned; body()!! fails the test on a reply without a
        // body.
        return JsonParser().parse(OkHttpClient().newCall(request).execute().body()!!.string()).asJsonObject["data"]
    }

    /** A submitted sitting of [exam] with [answers] (in question order). */
    private fun sit(exam: String, vararg answers: String) {
        // BeginExam replies with the questions; each carries the ids needed to answer it and to
        // submit the sitting.
        val questions = post("/api/Exam/BeginExam?ExamId=$exam").asJsonArray
        // Answers fill the questions from the first; any beyond answers.size stay unanswered, so
        // sit("e1", "A") answers question 1 only.
        for ((i, a) in answers.withIndex())
            post("/api/Exam/SubmitSubject?exam_user_subject_id=${questions[i].asJsonObject["exam_user_subject_id"].asString}&answer=$a")
        // The sitting id is read from question 0, so the exam needs at least one question.
        post("/api/Exam/SubmitExam?exam_user_id=${questions[0].asJsonObject["exam_user_id"].asString}")
    }

    /**
     * Waits for a complete profile before tapping User, because with an incomplete one that tap
     * raises an alert instead of opening the list.
     */
    private fun openExams(count: Int = 2) {
        Host.start()
        assertTrue(Host.waitFor { Host.destination() == "homeFragment" && UserUtil.isComplete() })
        Host.act("tap User")
        assertTrue(Host.waitFor { Host.destination() == "examListFragment" && Host.view<RecyclerView>("rvList").adapter!!.itemCount == count })
    }

    /**
     * Gives an empty string while the view is not on screen, so it can sit in a waitFor condition
     * without throwing.
     */
    private fun textOf(name: String) = runCatching { Host.text(name) }.getOrDefault("")

    private fun row(i: Int) = Host.item("rvList", i)
    private fun <T : View> row(i: Int, id: Int) = row(i).findViewById<T>(id)
    private fun text(i: Int, id: Int) = row<TextView>(i, id).text.toString()
    /**
     * Expects exactly one ForegroundColorSpan over the text: single() throws on none or several,
     * and the cast throws on plain text.
     */
    private fun colour(i: Int, id: Int) = row<TextView>(i, id).text.let { t ->
        (t as Spanned).getSpans(0, t.length, ForegroundColorSpan::class.java).single().foregroundColor
    }

    /**
     * Clicks directly, even a disabled view, then settles the default 300 ms for the reply and
     * redraw.
     */
    private fun tap(i: Int, id: Int) {
        row<View>(i, id).performClick()
        Host.settle()
    }

    @Test
    fun examListLastBestAndStart() {
        Api.login()
        openExams()
        assertEquals("消防常识测试", text(1, R.id.tvTitle))
        assertEquals("状态：未参加", text(1, R.id.tvStatus))
        assertEquals(green, colour(1, R.id.tvStatus))
        assertFalse(row<View>(1, R.id.viewLast).isShown)
        // Both clicks hit the same row view, fetched before any reload.
        row(1).let { it.findViewById<View>(R.id.viewMain).performClick(); it.findViewById<View>(R.id.btStart).performClick() }
        assertEquals("examListFragment", Host.destination())  // the emptied list offers no row until the reply
        assertTrue(Host.waitFor { row<View>(1, R.id.viewLast).isShown && row<View>(1, R.id.viewBest).isShown })
        assertEquals("状态：暂无", text(1, R.id.tvLastStatus))
        // With no last sitting, the review button only toasts and stays on the list.
        tap(1, R.id.btLastSubmit)
        assertEquals("暂无试卷可查看", Host.toast())
        assertEquals("examListFragment", Host.destination())

        sit("e2", "对", "A")
        // Refreshes so the list reloads with the new result.
        Host.act("pull sm down")
        assertTrue(Host.waitFor { Host.view<RecyclerView>("rvList").adapter!!.itemCount == 2 && text(1, R.id.tvStatus) == "状态：不合格" })
        assertEquals(red, colour(1, R.id.tvStatus))
        assertEquals("成绩：0", text(1, R.id.tvGoal))
        assertEquals(red, colour(1, R.id.tvGoal))
        // Expands row 1 so that its best and last panels load.
        tap(1, R.id.viewMain)
        assertTrue(Host.waitFor { row<View>(1, R.id.viewBest).isShown })
        assertEquals("状态：不合格", text(1, R.id.tvBestStatus))
        assertEquals(red, colour(1, R.id.tvBestGoal))
        assertEquals(red, colour(1, R.id.tvLastStatus))
        tap(1, R.id.btBestSubmit)
        assertTrue(Host.waitFor { Host.destination() == "watchFragment" && textOf("tvName") == "消防常识测试" })

        Host.act("back")
        // Back rebuilds the list, so the wait is for its rows to return before tapping.
        assertTrue(Host.waitFor { Host.destination() == "examListFragment" && Host.view<RecyclerView>("rvList").adapter!!.itemCount == 2 })
        tap(1, R.id.btStart)
        assertTrue(Host.waitFor { Host.destination() == "testFragment" && textOf("tvIndex") == "1/2" })
        assertEquals("消防常识测试", Host.text("tvName"))
    }

    @Test
    fun reviewShowsAnswersRightAndWrong() {
        Api.login()
        // One sitting of e1: the review below expects the first and third answers right and the
        // second wrong.
        sit("e1", "A", "B", "对")
        openExams()
        assertTrue(Host.waitFor { row<View>(0, R.id.viewLast).isShown })
        tap(0, R.id.btLastSubmit)
        assertTrue(Host.waitFor { Host.destination() == "watchFragment" && textOf("tvIndex") == "1/3" })
        assertTrue(Host.view<RadioButton>("rbA").isChecked)
        assertEquals("回答正确", Host.text("tvRemind"))
        assertEquals(green, Host.view<TextView>("tvRemind").currentTextColor)
        Host.act("tap btSubmit")
        assertEquals("2/3", Host.text("tvIndex"))
        assertTrue(Host.view<RadioButton>("rbB").isChecked)
        assertFalse(Host.view<RadioButton>("rbA").isChecked)
        // No rbD is shown for this question; Host.view throws, so isSuccess is false.
        assertFalse(runCatching { Host.view<View>("rbD") }.isSuccess)
        assertEquals("回答错误 正确答案 C", Host.text("tvRemind"))
        assertEquals(Color.parseColor("#ff0000"), Host.view<TextView>("tvRemind").currentTextColor)
        Host.act("tap btSubmit")
        assertEquals("对", Host.text("rbA"))
        assertTrue(Host.view<RadioButton>("rbA").isChecked)
        assertEquals("回答正确", Host.text("tvRemind"))
        // On the last question the submit button's label changes, and its tap leaves for the list.
        assertEquals("退出", Host.text("btSubmit"))
        Host.act("tap btSubmit")
        assertEquals("examListFragment", Host.destination())

        sit("e1", "A")  // the later questions left unanswered
        Host.act("pull sm down")
        tap(0, R.id.viewMain)
        // The new sitting becomes the last one; its score must reach the row before the review
        // opens.
        assertTrue(Host.waitFor { row<View>(0, R.id.viewLast).isShown && text(0, R.id.tvLastGoal) == "成绩：40" })
        tap(0, R.id.btLastSubmit)
        assertTrue(Host.waitFor { Host.destination() == "watchFragment" && textOf("tvRemind") == "回答正确" })
        Host.act("tap btSubmit")
        // An unanswered question shows no remark.
        assertEquals("", Host.text("tvRemind"))
    }

    /** More exams than a page: rows of every loaded page open their own results, also after the list is made again. */
    @Test
    fun pagesOfExams() {
        // Ten copies of the seed exam at index 1, named 测试1 to 测试10, make 12 exams, more than the
        // first page of 10.
        Api.withCopies("exams", 1, 10, "name", "测试") {
            Api.login()
            openExams(10)
            // Scrolls row 9 into view so that the pull-up happens at the list's end.
            Host.item("rvList", 9)
            Host.act("pull sm up")
            assertTrue(Host.waitFor { Host.view<RecyclerView>("rvList").adapter!!.itemCount == 12 })
            // Row 11 comes from the second page; it is the last copy, 测试10.
            tap(11, R.id.viewMain)
            assertTrue(Host.waitFor { row<View>(11, R.id.viewLast).isShown })
            assertEquals("测试10", text(11, R.id.tvTitle))
            tap(11, R.id.btStart)
            assertTrue(Host.waitFor { Host.destination() == "testFragment" && textOf("tvName") == "测试10" })
            Host.act("back")
            // Going back rebuilds the list with only its first page, so load-more must work again.
            assertTrue(Host.waitFor { Host.destination() == "examListFragment" && Host.view<RecyclerView>("rvList").adapter!!.itemCount == 10 })
            Host.item("rvList", 9)
            Host.act("pull sm up")
            assertTrue(Host.waitFor { Host.view<RecyclerView>("rvList").adapter!!.itemCount == 12 })
        }
    }

    /** The first exam's results do not load: the list still shows. */
    @Test
    fun listWithoutResults() {
        Api.login()
        // Replaces the stored user id with 0 while keeping the token, so the list loads but the
        // first exam's results do not.
        SPUtils.getInstance().put("myUserId", "0")
        Host.start()
        assertTrue(Host.waitFor { Host.destination() == "homeFragment" })
        // Navigates straight to the list, skipping the profile check that the User tap makes.
        Host.act("open examListFragment")
        assertTrue(Host.waitFor { Host.view<RecyclerView>("rvList").adapter!!.itemCount == 2 })
        // The failed results leave the first row's last-sitting panel hidden.
        assertFalse(row<View>(0, R.id.viewLast).isShown)
    }
}
