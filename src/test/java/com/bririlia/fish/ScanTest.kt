/*
 * Follows the school scan of the register screen. A code that is not a school's JSON gives an
 * error toast. A valid code right after it is ignored. The same code scanned three seconds later
 * fills in the school and returns to the register screen.
 */
package com.bririlia.fish

import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScanTest {
    @After
    fun close() = Host.stop()

    /** ToastUtils shows its text in the toast's own view. */

    @Test
    fun schoolQrSetsRegisterSchoolAndBadCodeScansOn() {
        // Read only for the side effect of its initialization; no login is made, so the app opens
        // at login.
        Api.server
        Host.start()
        assertTrue(Host.waitFor { Host.destination() == "loginFragment" })
        Host.act("tap tvReg")
        Host.act("tap icScan")
        assertEquals("scanFragment", Host.destination())
        val school = """{"id":"s2","name":"城市建设学院"}"""
        Host.qr("not a school")
        Host.settle()
        assertEquals("二维码有误 请扫描正确的二维码", Host.toast())
        Host.qr(school)
        Host.settle()
        assertEquals("scanFragment", Host.destination())
        Host.settle(3000)
        Host.qr(school)
        Host.waitFor { runCatching { Host.text("etSchool") }.getOrNull() == "城市建设学院" }
        assertEquals("registerFragment", Host.destination())
        assertEquals("城市建设学院", Host.text("etSchool"))
        assertTrue(Host.view<TextView>("btNext").isShown)
    }
}
