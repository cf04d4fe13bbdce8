/*
 * Covers behaviour of the main activity itself while it is on the login screen: an alert raised by
 * a local broadcast, exiting with two presses of back, and opening a screen by its destination
 * name.
 */
package com.bririlia.fish

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Before
    fun open() {
        assertTrue(Probe.startAtLogin())
    }

    @After
    fun close() = Host.stop()

    @Test
    fun networkBroadcastShowsAlert() {
        // A local broadcast with action com.bririlia.fish.net carries its text in the content
        // extra; settle lets the alert appear before tvContent is read.
        LocalBroadcastManager.getInstance(Host.activity)
            .sendBroadcast(Intent("com.bririlia.fish.net").putExtra("content", "网络连接超时"))
        Host.settle()
        assertEquals("网络连接超时", Host.text("tvContent"))
    }

    @Test
    fun backTwiceOnLoginExits() {
        // The first back only warns by toast; the second one finishes the activity.
        Host.act("back")
        assertEquals("再按一次返回键退出应用", Host.toast())
        assertFalse(Host.activity.isFinishing)
        Host.act("back")
        assertTrue(Host.activity.isFinishing)
    }

    @Test
    fun faceScreenOpensAndBackCloses() {
        Host.act("open faceFragment")
        assertEquals("faceFragment", Host.destination())
        Host.act("tap ivBack")
        assertEquals("loginFragment", Host.destination())
    }
}
