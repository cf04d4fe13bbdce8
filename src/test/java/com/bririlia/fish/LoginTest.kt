/*
 * Checks the login screen's two modes, password and SMS code, against the local server. Each test
 * begins at a cleared login screen through Probe.startAtLogin and stops the host afterwards.
 * Actions are Host.act strings. Outcomes are read from the destination name, toasts and stored
 * SPUtils values, and where needed from direct API calls made with the stored token.
 */
package com.bririlia.fish

import android.text.InputType
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.blankj.utilcode.util.SPUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @Before
    fun open() {
        assertTrue(Probe.startAtLogin())
    }

    @After
    fun close() = Host.stop()

    /**
     * Finds the view on the activity directly, so that a view that is gone can still be read for
     * its visibility.
     */
    private fun field(name: String) = Host.activity.findViewById<View>(Host.id(name))

    @Test
    fun passwordLogin() {
        // A wrong password keeps the user on the login screen and shows the error toast.
        Host.act("type etMobile ${Api.PHONE}")
        Host.act("type etCode 654321")
        Host.act("tap btLogin")
        assertTrue(Probe.toastSays("用户名或密码错误"))
        assertEquals("loginFragment", Host.destination())

        Host.act("type etCode 123456")
        Host.act("tap btLogin")
        assertTrue(Host.waitFor { Host.destination() == "homeFragment" })
        // the stored token is the server's; the name is there too (once home's My tab loads, its full name)
        val token = SPUtils.getInstance().getString("ServerToken")
        // A GetUser call carrying the stored token reads back the seed account, showing that the
        // token is one the server issued.
        assertEquals("zhangsan", Probe.call("/api/User/GetUser?Id=1", token = token)["data"].asJsonObject["loginName"].asString)
        assertEquals("1", SPUtils.getInstance().getString("myUserId"))
        assertTrue(SPUtils.getInstance().getString("myUserName") in listOf("zhangsan", "张三"))
    }

    @Test
    fun smsLoginOfNewNumberAsksForProfile() {
        // A number with no account yet, so logging in with a code creates one.
        val phone = "15600000301"
        Host.act("tap tvType")
        Host.act("type etMobile $phone")
        Host.act("tap btSend")
        // smsCode stays null until the server has issued a code for this number.
        assertTrue(Host.waitFor { Api.server.smsCode(phone) != null })
        Host.act("type etCode ${Api.server.smsCode(phone)}")
        Host.act("tap btLogin")
        // A new account lands on the edit form rather than home.
        assertTrue(Host.waitFor { Host.destination() == "editFragment" })
        Host.view<View>("tvJump")  // shown only with bind=true
        assertTrue(SPUtils.getInstance().getString("ServerToken").isNotEmpty())
    }

    @Test
    fun modeSwitchAndChecks() {
        val code = Host.view<EditText>("etCode")
        val login = Host.view<Button>("btLogin")
        // Password mode is the default: name and password hints, masked input, no send button, and
        // login disabled while the fields are empty.
        assertEquals("请输入用户名", Host.view<EditText>("etMobile").hint)
        assertEquals("请输入账号密码", code.hint)
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD, code.inputType)
        assertEquals(View.GONE, field("btSend").visibility)
        assertFalse(login.isEnabled)

        // Ten digits: login enables once both fields hold text, but the phone format is checked
        // only when it is tapped.
        Host.act("type etMobile 1380013800")
        assertFalse(login.isEnabled)
        Host.act("type etCode 123456")
        assertTrue(login.isEnabled)
        Host.act("tap btLogin")
        assertTrue(Probe.toastSays("请输入正确的手机号"))
        assertEquals("loginFragment", Host.destination())

        // Switching mode clears the code field and disables login again, even right after typing.
        Host.act("type etCode 123456")
        Host.act("tap tvType")
        assertEquals("请输入手机号", Host.view<EditText>("etMobile").hint)
        assertEquals("请输入验证码", code.hint)
        assertEquals("", code.text.toString())
        assertFalse(login.isEnabled)
        Host.act("type etMobile 1380013800")
        // The send button enables only once the number is valid.
        assertFalse(Host.view<Button>("btSend").isEnabled)
        Host.act("type etMobile ${Api.PHONE}")
        assertTrue(Host.view<Button>("btSend").isEnabled)

        // Switching back restores the password hints, the masked input and the hidden send button.
        Host.act("tap tvType")
        assertEquals("请输入账号密码", code.hint)
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD, code.inputType)
        assertEquals(View.GONE, field("btSend").visibility)
    }

    @Test
    fun smsCountdownThenLogin() {
        Host.act("tap tvType")
        Host.act("type etMobile ${Api.PHONE}")
        val send = Host.view<Button>("btSend")
        Host.act("tap btSend")
        // The countdown starts at 60 s and ticks once within 2500 ms, and the button stays
        // disabled while it runs.
        assertTrue(Host.waitFor { send.text == "60 s" })
        assertTrue(Host.waitFor(2500) { send.text == "59 s" })
        assertFalse(send.isEnabled)

        Host.act("type etCode ${Api.server.smsCode(Api.PHONE)}")
        Host.act("tap btLogin")
        assertTrue(Host.waitFor { Host.destination() == "homeFragment" })
    }
}
