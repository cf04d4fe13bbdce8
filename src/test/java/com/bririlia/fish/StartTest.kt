/*
 * Checks where the splash screen leads: to login without a saved token and to home with one. It
 * also checks that leaving during the splash lets its timer fire later without raising an error.
 */
package com.bririlia.fish

import android.os.Looper
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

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

    /** Back twice leaves the app during the splash; its timer (on a test clock here) does not fire into the destroyed screen. */
    @Test
    fun leavingDuringTheSplash() {
        val clock = TestScheduler()
        // Both schedulers are replaced by one test clock, so timers run only when the clock is
        // advanced by hand.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        RxJavaPlugins.setIoSchedulerHandler { clock }
        val crashes = mutableListOf<Throwable>()
        // RxJava passes errors it cannot deliver to this handler; without one, they go to the
        // thread's uncaught-exception handler.
        RxJavaPlugins.setErrorHandler { crashes += it }  // what would end the app
        try {
            Api.server
            Host.start()
            clock.advanceTimeBy(400, TimeUnit.MILLISECONDS)
            Host.settle()  // the permissions are granted and the 1.5 s timer starts
            clock.triggerActions()
            Host.act("back")
            Host.act("back")
            assertEquals("splashFragment", Host.destination())
            assertTrue(Host.activity.isFinishing)
            // The screen is destroyed first and only then does the clock pass the 1.5 s, so the
            // timer fires after the screen is gone.
            Host.stop()
            clock.advanceTimeBy(1500, TimeUnit.MILLISECONDS)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(listOf<Throwable>(), crashes)
        } finally {
            // Restores the default schedulers and error handler for the tests that follow.
            RxJavaPlugins.reset()
        }
    }

    @Test
    fun withTokenReachesHome() {
        Api.login()
        Host.start()
        assertTrue(Host.waitFor { Host.destination() == "homeFragment" })
        println(Host.screen())
    }
}
