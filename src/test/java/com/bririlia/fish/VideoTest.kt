/*
 * Plays course lessons and a live item on the video screen and checks the reporting and face-check
 * rules against the in-memory server. Main-looper time is pushed forward in large steps to reach
 * the report and face-check points. The server's seen seconds are read over HTTP with the app's
 * own token. Lessons end either in their quiz or, without one, back in the lesson list. Unpaid
 * users get the pay page instead, and live items just play.
 */
package com.bririlia.fish

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import android.widget.VideoView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SPUtils
import com.bririlia.fish.config.AppSP
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowVideoView.PAUSE
import org.robolectric.shadows.ShadowVideoView.START
import java.net.URLEncoder
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VideoTest {
    /**
     * Kept so that close() can clear the paid flag of the user the test signed in.
     */
    private var uid = ""

    @After
    fun close() {
        Host.stop()
        Api.server.setPaid(uid, false)
    }


    private fun video() = shadowOf(Host.view<VideoView>("videoView"))
    /** The video plays the server's file through the app's video cache (the cached copy once it is whole). */
    private fun plays(file: String) = "http://127.0.0.1:${Api.server.port()}/video/$file".let { url ->
        video().videoPath.let { it == url || it == App.proxy!!.getProxyUrl(url) }
    }

    private fun shown(name: String) = runCatching { Host.view<View>(name) }.isSuccess
    /**
     * Zero while the list is not on screen.
     */
    private fun count(list: String) = runCatching { Host.view<RecyclerView>(list).adapter!!.itemCount }.getOrDefault(0)
    /**
     * Playing means the video screen is open and its view has been started.
     */
    private fun playing() = Host.waitFor { Host.destination() == "videoFragment" && video().currentVideoState == START }

    /** Lets [s] seconds of the main looper's time pass at once (the lesson timers run on it). */
    private fun play(s: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s))

    /** Signs in, paid or not by the test's own call, and opens course c1's lesson list from home. */
    private fun openCourse(paid: Boolean) {
        uid = Api.login()
        Api.server.setPaid(uid, paid)
        Host.start()
        assertTrue(Host.waitFor { Host.destination() == "homeFragment" && count("rvContent") > 0 })
        Host.act("tapitem rvContent 0")
        assertTrue(Host.waitFor { Host.destination() == "studyFragment" && count("rvStudy") > 0 })
    }

    private fun api(path: String, body: RequestBody? = null): JsonElement {
        val request = Request.Builder().url("http://127.0.0.1:${Api.server.port()}$path")
            .header("Authorization", SPUtils.getInstance().getString("ServerToken"))
        body?.let { request.post(it) }
        // The reply is parsed as the server's JSON envelope, and only its data part is returned.
        return JsonParser().parse(OkHttpClient().newCall(request.build()).execute().body()!!.string()).asJsonObject["data"]
    }

    /** The lesson's seen seconds as the server keeps them. */
    private fun seen(lesson: String) = api("/api/Course/GetSubList?userId=$uid&courseId=c1").asJsonArray
        .map { it.asJsonObject }.first { it["sub_id"].asString == lesson }["seetimes"].asInt

    @Test
    fun lessonPlaysReportsPassesFaceCheckAndEndsInQuiz() {
        openCourse(paid = true)
        Host.act("tapitem rvStudy 0")
        assertTrue(playing())
        assertEquals("安全常识", Host.text("tvTitle"))
        assertTrue(plays("l11.mp4"))
        val before = seen("l11")
        play(30)
        // After 30 s of looper time, the server's count is expected to have grown by exactly 30.
        assertTrue(Host.waitFor { seen("l11") == before + 30 })
        // At 120 s in all, the video is expected to pause for the face check, with a camera
        // opened.
        play(90)
        Host.settle()
        assertEquals(PAUSE, video().currentVideoState)
        assertTrue(Host.text("tvTitleFace").startsWith("检测拍照倒计时"))
        assertEquals(1, ShadowCamera.getLastOpenedCameraId())
        Host.act("tap btCheck")
        assertTrue(Host.waitFor { video().currentVideoState == START && !shown("faceView") })
        // "end" ends the video; lesson l11 has a quiz, so the quiz screen follows.
        Host.act("end")
        assertTrue(Host.waitFor { Host.destination() == "testFragment" && Host.text("tvIndex") == "1/2" })
        assertEquals("安全生产基础", Host.text("tvName"))
        listOf("rbB", "btSubmit", "rbA", "btSubmit").forEach { Host.act("tap $it") }
        assertTrue(Host.waitFor { Host.destination() == "studyFragment" && count("rvStudy") > 0 })
        assertEquals("恭喜完成测试 完成了本课时的学习", Host.toast())
        // The server counts an over lesson as fully learnt, whatever seconds were seen.
        assertEquals("100%", Host.item("rvStudy", 0).findViewById<TextView>(R.id.tvPercent).text)
        // At least, since more seconds may be reported when the video ends.
        assertTrue(seen("l11") >= before + 120)
    }

    @Test
    fun unpaidLessonShowsPayPageUntilPaid() {
        openCourse(paid = false)
        // The video screen gives way to the pay page before the test can look at it, so its view
        // is caught as it is created, and only the first one is kept.
        var videoView: VideoView? = null
        Host.activity.supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, state: Bundle?) {
                videoView = videoView ?: v.findViewById(R.id.videoView)
            }
        }, true)
        Host.act("tapitem rvStudy 0")
        assertTrue(Host.waitFor { Host.destination() == "webFragment" })
        val video = shadowOf(videoView)
        assertEquals(AppSP.SERVER_PAY, shadowOf(Host.activity.findViewById<WebView>(R.id.tvContent)).lastLoadedUrl)
        // On the unpaid path, no path was set and playback never started.
        assertNull(video.videoPath)
        assertFalse(video.currentVideoState == START)
        Host.act("back")
        assertEquals("studyFragment", Host.destination())
        // Setting the flag on the server alone is enough for the next tap to play.
        Api.server.setPaid(uid, true)
        Host.act("tapitem rvStudy 0")
        assertTrue(playing())
    }

    @Test
    fun failedFaceCheckAsksAgainAndLessonWithoutQuizGoesBack() {
        openCourse(paid = true)
        val before = seen("l12")
        Host.act("tapitem rvStudy 1")
        assertTrue(playing())
        play(120)
        Host.settle()
        assertTrue(Host.waitFor { shown("faceView") && seen("l12") == before + 120 })
        // A password reset elsewhere ends the app's session, so the server refuses the photo.
        val face = api("/api/Upload/OnPostAsyncPwd", MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("file", "f.png", RequestBody.create(null, "\u0089PNG".toByteArray(Charsets.ISO_8859_1))).build()).asString
        // The server drops every token of the user whose password it resets, including the one the
        // app holds.
        api("/api/User/RestPwd?idcard=440106199508150031&pwd=123456&facePath=" + URLEncoder.encode(face, "UTF-8"), RequestBody.create(null, ""))
        Host.act("tap btCheck")
        Host.waitFor { Host.toast() == "登录已失效，请重新登录" }
        assertEquals("登录已失效，请重新登录", Host.toast())
        // A failed check leaves the face view up with its button usable and the video paused.
        assertTrue(shown("faceView") && Host.view<View>("btCheck").isEnabled)
        assertEquals(PAUSE, video().currentVideoState)
        // A fresh token for the same user lets the repeated check pass.
        Api.login()
        Host.act("tap btCheck")
        assertTrue(Host.waitFor { video().currentVideoState == START && !shown("faceView") })
        // Lesson l12 has no quiz, so ending it goes straight back to the lesson list.
        Host.act("end")
        assertTrue(Host.waitFor { Host.destination() == "studyFragment" })
    }

    @Test
    fun liveItemOnlyPlays() {
        uid = Api.login()
        Host.start()
        assertTrue(Host.waitFor { Host.destination() == "homeFragment" })
        Host.act("tap Video")
        assertTrue(Host.waitFor { count("rvLive") > 0 })
        Host.act("tapitem rvLive 0")
        assertTrue(playing())
        assertEquals("安全生产直播课", Host.text("tvTitle"))
        assertTrue(plays("live1.mp4"))
        // Longer than the 120 s after which lessons asked for a face check.
        play(150)
        Host.settle()
        assertEquals(START, video().currentVideoState)
        assertFalse(shown("faceView"))
        assertNull(Host.toast())
    }
}
