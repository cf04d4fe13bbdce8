/*
 * Scans an ID card into the profile editor of a new user, then checks the save and the lock that
 * follows. The address is saved first. The later submit of name, card number and photo then
 * completes the profile, and the server locks it. On reopening, the edit fields are expected to be
 * disabled and the submit button gone.
 */
package com.bririlia.fish

import android.view.View
import com.blankj.utilcode.util.SPUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScanIdTest {
    @After
    fun close() = Host.stop()

    /**
     * Counts a failing check, such as a view not yet on screen, as not done yet instead of
     * throwing.
     */
    private fun until(done: () -> Boolean) = Host.waitFor { runCatching(done).getOrDefault(false) }

    /** The card's name and number fill the form, its image becomes the photo; saved complete, the profile locks. */
    @Test
    fun idCardScan() {
        val id = Jobs.loginNew("13700000903")
        Jobs.call("/api/User/Save?alladdress=北京市北京市辖区东城区", true)
        Host.start()
        Jobs.openEdit("13700000903")
        Host.act("tap ivScanID")
        Host.act("back")  // before the card outline shows
        Host.act("tap ivScanID")
        assertEquals("scanIDFragment", Host.destination())
        Host.qr("{\"cardNumber\":\"110101199003072041\",\"name\":\"赵六\"}")
        assertTrue(until { Host.destination() == "editFragment" && Host.text("etName") == "赵六" })
        assertEquals("110101199003072041", Host.text("tvNo"))
        Host.settle(500)  // the card image's upload
        Host.act("tap btSubmit")
        assertTrue(until { Host.destination() == "homeFragment" })
        val (name, card, avatar) = Jobs.saved(id, "fullName", "iDcard", "avatar")
        assertEquals(listOf("赵六", "110101199003072041"), listOf(name, card))
        // The server names each upload with a random id plus the file's extension, so only the
        // URL's form is checked.
        assertTrue(avatar, avatar.matches(Regex("http://127.0.0.1:${Api.server.port()}/upload/[\\w-]+\\.jpg")))
        assertTrue(until { SPUtils.getInstance().getString("userCard") == card })
        Jobs.openEdit("13700000903")
        assertTrue(until { !Host.view<View>("etName").isEnabled })
        assertFalse(Host.view<View>("tvNo").isEnabled)
        assertTrue(runCatching { Host.view<View>("btSubmit") }.isFailure)
    }
}
