/*
 * Drives registration from the login screen through the school search, the identity fields, the
 * face photo and the password. It checks that the app's checks fire one at a time in a fixed
 * order: password match first, then the mobile number, then the ID number. Each wrong field is
 * corrected and the register tap retried until home opens. The new account is then read back from
 * the server with the saved token and logged into with its password.
 */
package com.bririlia.fish

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SPUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RegisterTest {
    @After
    fun close() = Host.stop()

    /** A field of the current screen, also when hidden. */
    private fun field(id: Int) = Host.screenFragment().requireView().findViewById<EditText>(id)

    @Test
    fun registerChecksInOrderThenCreatesAccount() {
        val phone = "15600000401"
        assertTrue(Probe.startAtLogin())
        Host.act("tap tvReg")
        assertEquals("registerFragment", Host.destination())
        // Typing sits inside the wait, so the search is sent again each round until the result
        // list holds both matching schools.
        assertTrue(Host.waitFor { Host.act("type etSchool 职业"); Host.view<RecyclerView>("rvResult").adapter!!.itemCount == 2 })
        assertEquals(" >   第二职业技术学校", (Host.item("rvResult", 1) as TextView).text.toString())
        Host.act("tapitem rvResult 1")
        assertEquals("第二职业技术学校", Host.text("etSchool"))

        Host.act("type etName 李四")
        // Ten digits, one short of a mobile number, so the check at register time fails.
        Host.act("type etMobile 1560000040")
        // Its last character is not the check digit of the first seventeen; 110101199003071233,
        // set later, passes.
        Host.act("type etID 110101199003071234")
        Host.act("tap agreement")
        Host.act("tap btNext")
        Host.act("tap btCheck")
        assertTrue(Host.waitFor { field(R.id.etPass).isShown })
        Host.pauseAndResume()  // with the photo taken, the camera does not open again
        assertEquals(View.GONE, Host.activity.findViewById<View>(R.id.faceView).visibility)

        Host.act("type etPass abc123")
        Host.act("type etPass2 abc124")
        Host.act("tap btRegister")
        assertTrue(Probe.toastSays("两次密码输入必须一致"))
        Host.act("type etPass2 abc123")
        Host.settle(1000)  // btRegister takes one tap a second
        Host.act("tap btRegister")
        assertTrue(Probe.toastSays("请输入正确的手机号"))
        // These fields belong to the earlier page, now hidden, so they are set on their views
        // directly.
        field(R.id.etMobile).setText(phone)
        Host.settle(1000)
        Host.act("tap btRegister")
        assertTrue(Probe.toastSays("请输入正确的身份证号"))
        field(R.id.etID).setText("110101199003071233")
        Host.settle(1000)
        Host.act("tap btRegister")

        assertTrue(Host.waitFor { Host.destination() == "homeFragment" })
        val me = Probe.call("/api/User/GetUser", token = SPUtils.getInstance().getString("ServerToken"))["data"].asJsonObject
        assertEquals(phone, me["phoneNum"].asString)
        assertEquals("第二职业技术学校", me["schoolname"].asString)
        assertTrue(Probe.canLogin(phone, "abc123"))
    }
}
