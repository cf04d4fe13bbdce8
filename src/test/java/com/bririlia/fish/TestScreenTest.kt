/*
 * Runs the quiz screen in its exam mode and in its lesson mode against the in-memory server. The
 * exam tests start a sitting of exam e1 from the exam list and answer its three questions, moving
 * forward and back. They then follow the score dialog either to the review or back to the list.
 * The lesson test opens the screen directly for lesson l11. Each test reaches the server's private
 * collections by reflection so that close() can drop what the test added.
 */
package com.bririlia.fish

import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import apiserver.ApiServer
import com.bririlia.fish.util.UserUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Job 13 (the practice test of exam e1 with its score dialog) and the lesson-quiz mode of TestFragment. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class TestScreenTest {
    /**
     * Reads a private field of the running ApiServer by name; the cast is unchecked, so the caller
     * must give the field's real type.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> server(field: String) = ApiServer::class.java.getDeclaredField(field).apply { isAccessible = true }.get(Api.server) as T
    private val sittings = server<MutableList<Any>>("sittings")
    /**
     * Taken when the test instance is made, before any sitting is started, so close() removes
     * exactly the sittings added after it.
     */
    private val before = sittings.size

    /** Also drops the sittings and the quiz record the test made, so that other tests find the server as seeded. */
    @After
    fun close() {
        Host.stop()
        sittings.subList(before, sittings.size).clear()
        // Record keys are "userId|lessonId", so this drops every user's record of lesson l11.
        server<MutableMap<String, Any>>("records").keys.removeIf { it.endsWith("|l11") }
    }

    private fun shown(name: String) = runCatching { Host.view<View>(name) }.isSuccess
    private fun text(name: String) = runCatching { Host.text(name) }.getOrDefault("")

    private fun home() {
        Host.start()
        // The wait ends only when UserUtil also reports the profile complete, not merely when home
        // shows.
        assertTrue(Host.waitFor { Host.destination() == "homeFragment" && UserUtil.isComplete() })
    }

    private fun startE1() {
        Api.login()
        home()
        Host.act("tap User")
        assertTrue(Host.waitFor { Host.destination() == "examListFragment" && Host.view<RecyclerView>("rvList").adapter!!.itemCount == 2 })
        // The first item's start button is clicked directly; the server's BeginExam then adds a
        // sitting, which close() removes.
        Host.item("rvList", 0).findViewById<View>(R.id.btStart).performClick()
        assertTrue(Host.waitFor { Host.destination() == "testFragment" && text("tvIndex") == "1/3" })
    }

    /** Picks the option and goes on. */
    private fun answer(option: String) {
        Host.act("tap $option")
        Host.act("tap btSubmit")
    }

    @Test
    fun practiceTestToReview() {
        startE1()
        assertEquals("安全知识测试", Host.text("tvName"))
        assertTrue(Host.text("tvContent").startsWith("电气设备着火时应首先"))
        assertTrue(Host.text("tvCount").matches(Regex("倒计时：\\d+s")))
        // With nothing picked, submit is off, and the first question has no earlier one to go back
        // to.
        assertFalse(Host.view<View>("btSubmit").isEnabled)
        assertFalse(Host.view<View>("btBefore").isEnabled)
        assertTrue(shown("rbD"))
        Host.act("tap rbA")
        assertTrue(Host.view<View>("btSubmit").isEnabled)
        Host.act("tap btSubmit")
        assertEquals("2/3", Host.text("tvIndex"))
        assertFalse(shown("rbD"))
        answer("rbB")
        assertEquals("3/3", Host.text("tvIndex"))
        assertEquals("对", Host.text("rbA"))
        assertEquals("错", Host.text("rbB"))
        assertFalse(shown("rbC"))
        assertEquals("提交", Host.text("btSubmit"))
        // Going back shows the earlier answer still picked, and submitting again moves on without
        // a new pick.
        Host.act("tap btBefore")
        assertEquals("2/3", Host.text("tvIndex"))
        assertTrue(Host.view<RadioButton>("rbB").isChecked)
        Host.act("tap btSubmit")
        answer("rbA")
        assertTrue(Host.waitFor { shown("tvAlertMsg") })
        assertEquals("试卷提交成功，本次测试得分为：70 分，是否需要查看本次测试", Host.text("tvAlertMsg"))
        Host.act("tap btAlertPos")
        assertTrue(Host.waitFor { Host.destination() == "watchFragment" && text("tvIndex") == "1/3" })
        assertEquals("安全知识测试", Host.text("tvName"))
        assertEquals("回答正确", Host.text("tvRemind"))
        Host.act("back")
        assertEquals("examListFragment", Host.destination())
    }

    @Test
    fun scoreDialogCancelGoesBackToTheList() {
        startE1()
        // Three B answers score 0, as the dialog below shows.
        repeat(3) { answer("rbB") }
        assertTrue(Host.waitFor { shown("tvAlertMsg") })
        assertEquals("试卷提交成功，本次测试得分为：0 分，是否需要查看本次测试", Host.text("tvAlertMsg"))
        Host.act("tap btAlertNeg")
        assertTrue(Host.waitFor { Host.destination() == "examListFragment" })
    }

    @Test
    fun lessonQuizKeepsWrongPickAndSendsFirstPicks() {
        val uid = Api.login()
        home()
        // Opens the quiz screen straight away with the lesson-mode arguments.
        Host.nav().navigate(R.id.testFragment, Bundle().apply {
            putBoolean("isReal", true)
            putString("sub_id", "l11")
            putString("title", "安全常识")
            putString("id", "c1")
        })
        assertTrue(Host.waitFor { Host.destination() == "testFragment" && text("tvIndex") == "1/2" })
        assertEquals("安全常识", Host.text("tvName"))
        assertFalse(shown("btBefore") || shown("tvCount"))
        answer("rbA")
        assertEquals("1/2", Host.text("tvIndex"))
        // A wrong pick keeps the question on screen and shows the right answer under it.
        assertTrue(Host.text("tvContent").endsWith("错误\n正确答案：B"))
        answer("rbB")
        assertEquals("2/2", Host.text("tvIndex"))
        assertFalse(Host.text("tvContent").contains("正确答案"))
        answer("rbA")
        assertTrue(Host.waitFor { ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString() == "恭喜完成测试 完成了本课时的学习" })
        assertTrue(Host.waitFor { Host.destination() == "homeFragment" })
        // The server stores the answer string as sent, so it holds the first pick of each
        // question: A for the one corrected to B, and 对 for the second.
        assertEquals("A,对", server<Map<String, Map<String, Any?>>>("records")["$uid|l11"]!!["quiz"])
    }
}
