/*
 * Checks the reset-password flow on a freshly registered account, from the login screen's reset
 * link to the server accepting only the new password. The account is created by direct calls, with
 * an uploaded image's reference passed as Avatar to Reg. The form is then filled through Host, and
 * its checks are met one at a time.
 */
package com.bririlia.fish

import com.blankj.utilcode.util.SPUtils
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PasswordTest {
    @After
    fun close() = Host.stop()

    @Test
    fun resetChecksInOrderThenChangesPassword() {
        // an account of its own, so the seed user's password stays
        val (phone, id) = "15600000501" to "110101199003074565"
        // The upload returns, in its data field, the reference that Reg then takes as Avatar.
        val jpeg = RequestBody.create(MediaType.parse("image/jpeg"), byteArrayOf(-1, -40, -1, -32, 0, 16))
        val face = Probe.call("/api/Upload/OnPostAsyncPwd",
            MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("file", "f.jpg", jpeg).build())["data"].asString
        assertTrue(Probe.call("/api/User/Reg?LoginName=$phone&Pwd=old111&FullName=Wang&PhoneNum=$phone&IDcard=$id&schoolid=s1&Avatar=$face", Probe.EMPTY)["isSuccess"].asBoolean)

        assertTrue(Probe.startAtLogin())
        SPUtils.getInstance().put("myUserMobile", phone)  // a stored value the logout must clear
        Host.act("tap tvReset")
        assertEquals("passwordFragment", Host.destination())
        // This ID number differs from the registered one in its last digit.
        Host.act("type et1 110101199003074560")
        Host.act("type et2 new222")
        Host.act("type etNew new223")
        Host.act("tap btLogin")
        // The password mismatch is reported first, although the ID number is also wrong.
        assertTrue(Probe.toastSays("两次密码输入不一致"))
        Host.act("type etNew new222")
        Host.act("tap btLogin")
        assertTrue(Probe.toastSays("请输入正确的身份证号"))
        Host.act("type et1 $id")
        Host.act("tap btLogin")
        // The corrected form is submitted, then btCheck confirms.
        Host.act("tap btCheck")

        assertTrue(Probe.toastSays("密码已更新,请重新登录"))
        // The reset ends in a logout: back at the login screen with the stored mobile cleared.
        assertTrue(Host.waitFor { Host.destination() == "loginFragment" && SPUtils.getInstance().getString("myUserMobile") == "" })
        // Afterwards only the new password logs in.
        assertTrue(Probe.canLogin(phone, "new222"))
        assertFalse(Probe.canLogin(phone, "old111"))
    }
}
