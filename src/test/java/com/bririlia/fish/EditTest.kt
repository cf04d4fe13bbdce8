package com.bririlia.fish

import android.view.View
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EditTest {
    @After
    fun close() = Host.stop()

    private fun until(done: () -> Boolean) = Host.waitFor { runCatching(done).getOrDefault(false) }

    @Test
    fun editProfile() {
        val id = Jobs.loginNew("13700000901")
        Host.start()
        Jobs.openEdit("13700000901")
        Host.act("type etName 李四")
        Host.act("type tvNo 110101199003072033")
        Host.act("tap btWoman")
        Host.act("tap btSubmit")
        assertTrue(until { Host.destination() == "homeFragment" && Host.toast() == "保存成功" })
        assertEquals(listOf("李四", "110101199003072033", "2"), Jobs.saved(id, "fullName", "iDcard", "sex"))
        Jobs.openEdit("13700000901")  // no photo and no area yet: the form stays open
        Host.settle(500)
        assertEquals("李四", Host.text("etName"))
        assertTrue(Host.view<View>("etName").isEnabled && Host.view<View>("btSubmit").isEnabled)
    }

    /** Each pick loads the next level; a level without entries ends the picker back in the form, and a new round starts afresh;
     *  also when the picker opened before the profile answered. */
    @Test
    fun areaPicker() {
        val id = Jobs.loginNew("13700000902")
        Host.start()
        Jobs.openEdit("13700000902")
        fun pick(round: List<String>) {
            assertEquals("cityFragment", Host.destination())
            for (name in round) {
                assertTrue(until { name in Jobs.rows("rvData", "btTitle") })
                Host.act("tapitem rvData ${Jobs.rows("rvData", "btTitle").indexOf(name)}")
            }
            assertTrue(until { Host.destination() == "editFragment" })
            assertEquals(round.joinToString(""), Host.text("etSchool"))
        }
        for (round in listOf(listOf("北京市", "北京市辖区", "东城区"), listOf("广东省", "深圳市", "南山区"))) {
            Host.act("tap etSchool")
            pick(round)
        }
        Host.act("tap btSubmit")
        assertTrue(until { Host.destination() == "homeFragment" })
        assertEquals(listOf("p2", "c22", "d221", "广东省深圳市南山区"), Jobs.saved(id, "province", "city", "area", "alladdress"))

        Host.act("tap main_rb_my")
        val clock = TestScheduler()
        RxJavaPlugins.setIoSchedulerHandler { clock }  // requests wait for the clock: the picker opens before the profile answers
        try {
            Host.act("tap btPerson")
            Host.act("tap etSchool")
        } finally {
            RxJavaPlugins.reset()
        }
        clock.triggerActions()
        pick(listOf("广东省", "深圳市", "南山区"))
    }
}
