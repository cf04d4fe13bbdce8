/*
 * Unit checks of the app's input rules and of the result paths of VObserver. The mobile and ID
 * cases give accepted forms and one failing input for each rule. The observer cases feed
 * ready-made responses and errors. They record, in order, what the observer reported and which
 * network broadcasts went out meanwhile.
 */
package com.bririlia.fish

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.bririlia.fish.model.base.BaseResponse
import com.bririlia.fish.net.VObserver
import com.bririlia.fish.util.CheckUtil
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    @Test
    fun mobileNumbers() {
        assertTrue(CheckUtil.isMobile("13800138000"))
        assertTrue(CheckUtil.isMobile("19912345678"))
        // Rejected in turn: a second digit of 2, ten digits, twelve digits, a letter, a leading 2
        // and the empty string. The first argument labels a failing assertion with its input.
        for (bad in listOf("12800138000", "1380013800", "138001380001", "1380013800a", "23800138000", ""))
            assertFalse(bad, CheckUtil.isMobile(bad))
    }

    @Test
    fun idNumbersWithCheckDigit() {
        // 110101199003071233 passes while 110101199003071234, which differs only in its last
        // character, fails, so the check digit is what decides; X is taken in either case.
        assertTrue(CheckUtil.isID("110101199003071233"))
        assertTrue(CheckUtil.isID("11010119850101777X"))
        assertTrue(CheckUtil.isID("11010119850101777x"))
        // Also rejected: 0 where X belongs, 17 and 19 characters, and a letter among the first
        // seventeen.
        for (bad in listOf("110101199003071234", "110101198501017770", "11010119900307123", "1101011990030712330", "11010119900307A233", ""))
            assertFalse(bad, CheckUtil.isID(bad))
    }

    /** What a VObserver reported, with the "com.bririlia.fish.net" broadcasts sent meanwhile. */
    private fun observe(source: Observable<BaseResponse<MutableList<String>>>): List<String?> {
        val out = mutableListOf<String?>()
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { out += "broadcast " + intent.getStringExtra("content") }
        }
        val broadcasts = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
        broadcasts.registerReceiver(receiver, IntentFilter("com.bririlia.fish.net"))
        source.subscribe(object : VObserver<List<String>>() {
            override fun onSuccess(t: List<String>?) { out += "success $t" }
            override fun onFail(message: String?) { out += "fail $message" }
        })
        // Idling the main looper delivers any broadcast still queued before the receiver is
        // removed, so the list holds it.
        shadowOf(Looper.getMainLooper()).idle()
        broadcasts.unregisterReceiver(receiver)
        return out
    }

    /**
     * Builds a response the way the server shapes one: success flag, message and data.
     */
    private fun response(ok: Boolean, msg: String?, data: MutableList<String>?) =
        Observable.just(BaseResponse<MutableList<String>>().also { it.isSuccess = ok; it.msg = msg; it.data = data })

    @Test
    fun observerPaths() {
        assertEquals(listOf("success [a, b]"), observe(response(true, "ok", mutableListOf("a", "b"))))
        assertEquals(listOf("fail 用户名或密码错误"), observe(response(false, "用户名或密码错误", null)))

        val offline = "网络连接失败，请检查网络(4000)"
        // Unknown-host and timeout failures give a message with its code and also broadcast it;
        // the plain IOException below only reaches onFail, with code 4004 and no broadcast.
        assertEquals(listOf("fail $offline", "broadcast $offline"), observe(Observable.error(UnknownHostException())))
        val slow = "网络连接超时，请稍后重试(4001)"
        assertEquals(listOf("fail $slow", "broadcast $slow"), observe(Observable.error(SocketTimeoutException())))
        assertEquals(listOf("fail 请求失败(4004)"), observe(Observable.error(IOException("reset"))))
    }
}
