package com.bririlia.fish

import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @After
    fun close() = Host.stop()

    @Test
    fun withoutTokenReachesLogin() {
        Api.server
        Host.start()
        assertTrue(Host.waitFor { Host.destination() == "loginFragment" })
    }

    @Test
    fun withTokenReachesHome() {
        Api.login()
        Host.start()
        assertTrue(Host.waitFor { Host.destination() == "homeFragment" })
        println(Host.screen())
    }
}
