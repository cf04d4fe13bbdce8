package com.bririlia.fish

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.hardware.Camera
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import android.widget.VideoView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SPUtils
import com.google.android.material.tabs.TabLayout
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.youth.banner.Banner
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * The host's part under Robolectric: starts the app as Android would (the manifest's application, then the launcher
 * StartActivity, then the activity it starts), answers "allow" when the app asks for permissions, plays the device:
 * a back (id 0) and a front (id 1) camera, surfaces created and destroyed with their SurfaceViews, camera frames on
 * demand; and acts on the screen as a user does. Used by the start (Start) and by the tests.
 */
object Host {
    private var controller: ActivityController<MainActivity>? = null
    private var asked: Any? = null
    private val surfaces = mutableSetOf<SurfaceView>()
    private var toasts = 0  // toasts shown by the last screen printout
    val activity: MainActivity get() = controller!!.get()

    fun start(): MainActivity {
        val app = RuntimeEnvironment.getApplication()
        ShadowCamera.clearCameraInfo()
        for ((id, facing) in listOf(Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT).withIndex())
            ShadowCamera.addCameraInfo(id, Camera.CameraInfo().also { it.facing = facing })
        surfaces.clear()
        toasts = 0
        Robolectric.buildActivity(StartActivity::class.java).setup()
        controller = Robolectric.buildActivity(MainActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        settle()
        return activity
    }

    fun stop() {
        controller?.pause()?.stop()?.destroy()
        controller = null
        SPUtils.getInstance().clear()  // SPUtils keeps its values from one test to the next
    }

    /** The app goes to the background and comes back. */
    fun pauseAndResume() {
        controller!!.pause().resume()
        settle()
    }

    /** Lets real time (network, Rx timers) and the main looper's time run on together for [ms], as frames go by. */
    fun settle(ms: Long = 300) {
        // Counted in steps, not read off the clock: under Robolectric System.currentTimeMillis is the looper's clock.
        repeat(maxOf(1, (ms / 10).toInt())) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            allow()
            surfaces()
            all(activity.window.decorView).forEach { it.computeScroll() }  // what drawing a frame does for scrolls
        }
    }

    /** Waits up to [ms] for [done]. */
    fun waitFor(ms: Long = 8000, done: () -> Boolean): Boolean {
        repeat((ms / 50).toInt()) {
            if (done()) return true
            settle(50)
        }
        return done()
    }

    private fun allow() {
        val request = shadowOf(activity).lastRequestedPermission ?: return
        if (request === asked) return
        asked = request
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*request.requestedPermissions)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size))
    }

    private fun all(v: View, out: MutableList<View> = mutableListOf()): List<View> {
        out += v
        if (v is ViewGroup) for (i in 0 until v.childCount) all(v.getChildAt(i), out)
        return out
    }

    private fun surfaces() {
        val shown = all(activity.window.decorView).filterIsInstance<SurfaceView>().filter { it.isAttachedToWindow }.toSet()
        for (s in shown - surfaces) shadowOf(s).fakeSurfaceHolder.callbacks.toList().forEach { it.surfaceCreated(s.holder) }
        for (s in surfaces - shown) shadowOf(s).fakeSurfaceHolder.callbacks.toList().forEach { it.surfaceDestroyed(s.holder) }
        surfaces.clear()
        surfaces += shown
    }

    /** The cameras the screen's views (or their surfaces' callbacks) hold open. */
    private fun cameras(): List<Camera> {
        fun held(o: Any?, depth: Int = 0): List<Camera> {
            if (o == null || depth > 1) return emptyList()
            val fields = generateSequence<Class<*>>(o.javaClass) { it.superclass }.flatMap { it.declaredFields.asSequence() }
            return fields.flatMap { f ->
                f.isAccessible = true
                when {
                    f.type == Camera::class.java -> listOfNotNull(f.get(o) as Camera?).asSequence()
                    f.name == "this\$0" -> held(f.get(o), depth + 1).asSequence()
                    else -> emptySequence()
                }
            }.toList()
        }
        val views = all(activity.window.decorView).filter { it.isAttachedToWindow && it.javaClass.name.contains("Scanner|QRCode|ZXing".toRegex()) }
        return (views.flatMap { held(it) } + surfaces.flatMap { s -> shadowOf(s).fakeSurfaceHolder.callbacks.flatMap { held(it) } })
            .filter { shadowOf(it).isPreviewing }
    }

    /** Shows the open cameras a preview frame (NV21, 640x480) holding, at its centre, a QR code of [text] 160 px wide (within both scanners' frames). */
    fun qr(text: String) {
        val (w, h, size) = Triple(640, 480, 160)
        val m = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, mapOf(EncodeHintType.CHARACTER_SET to "UTF-8"))
        val frame = ByteArray(w * h * 3 / 2) { if (it < w * h) 200.toByte() else 128.toByte() }
        for (y in 0 until size) for (x in 0 until size) if (m[x, y]) frame[(y + (h - size) / 2) * w + x + (w - size) / 2] = 10
        cameras().forEach { shadowOf(it).invokePreviewCallback(frame) }
    }

    private fun navHost() = activity.supportFragmentManager.findFragmentById(R.id.fragment)!!

    fun nav() = NavHostFragment.findNavController(navHost())

    /** The fragment of the current destination. */
    fun screenFragment() = navHost().childFragmentManager.primaryNavigationFragment!!

    fun destination(): String = activity.resources.getResourceEntryName(nav().currentDestination!!.id)

    /** The resource id of the view or destination id [name]. */
    fun id(name: String) = activity.resources.getIdentifier(name, "id", activity.packageName)

    private fun roots(): List<View> {
        val dialog = ShadowDialog.getLatestDialog()
        return listOfNotNull(activity.popupWindow?.takeIf { it.isShowing }?.contentView?.rootView,
            dialog?.takeIf { it.isShowing }?.window?.decorView, activity.window.decorView)
    }

    private fun visible(v: View) = v.isShown && v.getGlobalVisibleRect(Rect())

    @Suppress("UNCHECKED_CAST")
    fun <T : View> view(name: String): T {
        val wanted = id(name)
        return roots().flatMap { all(it) }.firstOrNull { it.id == wanted && visible(it) } as T?
            ?: throw IllegalArgumentException("no view $name on screen")
    }

    fun text(name: String): String = view<TextView>(name).text.toString()

    /** The first shown view of type [T]. */
    private inline fun <reified T : View> onScreen(): T =
        roots().flatMap { all(it) }.filterIsInstance<T>().firstOrNull { visible(it) } ?: throw IllegalArgumentException("no ${T::class.simpleName} on screen")

    /** Taps [v] as a finger does: a disabled control ignores it. */
    private fun tap(v: View) {
        if (v.isEnabled) v.performClick()
    }

    /** Runs one line of user action, e.g. `type etMobile 13800138000`, `tap btLogin`, `tapitem rvContent 0` (see README). */
    fun act(line: String) {
        val words = line.trim().split(Regex("\\s+"), 3)
        val rest = words.getOrElse(2) { "" }.split(Regex("\\s+")).filter { it.isNotEmpty() }
        when (words[0]) {
            "type" -> view<EditText>(words[1]).setText(words.getOrElse(2) { "" })
            "tap" -> tap(view(words[1]))
            "tapitem" -> tap(item(words[1], words[2].toInt()))
            "tapin" -> tap(item(words[1], rest[0].toInt()).findViewById(id(rest[1])))
            "tab" -> tap(view<TabLayout>(words[1]).getTabAt(words[2].toInt())!!.view)
            "banner" -> banner(words[1].toInt())
            "open" -> nav().navigate(id(words[1]),
                Bundle().apply { rest.map { it.split("=", limit = 2) }.forEach { (k, v) -> v.toBooleanStrictOrNull()?.let { putBoolean(k, it) } ?: putString(k, v) } })
            "end" -> shadowOf(onScreen<VideoView>()).onCompletionListener.onCompletion(null)
            "pull" -> pull(words[1], words[2] == "up")
            "qr" -> qr(words.drop(1).joinToString(" "))
            "back" -> activity.onBackPressed()
            "wait" -> settle(words[1].toLong())
            "shot" -> shot(File(words[1]))
            "" -> return
            else -> throw IllegalArgumentException("unknown action: $line")
        }
        settle()
    }

    fun item(list: String, position: Int): View {
        val rv = view<RecyclerView>(list)
        rv.scrollToPosition(position)
        settle(50)
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Holds the banner's loop (as a finger on it does), turns it to image [index] and taps that image. */
    private fun banner(index: Int) {
        val banner = onScreen<Banner<*, *>>()
        banner.stop()
        banner.setCurrentItem(index + 1, false)
        settle(50)
        val pages = banner.viewPager2.getChildAt(0) as RecyclerView
        (0 until pages.childCount).map { pages.getChildViewHolder(pages.getChildAt(it)) }
            .first { banner.adapter.getRealPosition(it.adapterPosition) == index }.itemView.performClick()
    }

    /** Drags a finger down (or up) over the view, as pulling to refresh (or to load more). */
    fun pull(name: String, up: Boolean) {
        val v = view<View>(name)
        val x = v.width / 2f
        val from = if (up) v.height * 0.8f else v.height * 0.2f
        val step = if (up) -40f else 40f
        val t = SystemClock.uptimeMillis()
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0))
        for (i in 1..10) v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, from + i * step, 0))
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, from + 10 * step, 0))
    }

    /** Writes a PNG of the window. */
    fun shot(file: File) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** The latest toast's text (ToastUtils shows it in a view of its own). */
    fun toast(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /** The current destination, the visible texts and web pages by view id name, and a toast shown since the last printout. */
    fun screen(): String {
        val out = StringBuilder("== ${destination()}\n")
        fun walk(v: View) {
            // The host gives a WebView no size, so only its being shown counts.
            if (v is WebView && v.isShown && v.id != View.NO_ID) shadowOf(v).let { it.lastLoadedUrl ?: it.lastLoadDataWithBaseURL?.data?.take(80)?.replace('\n', ' ') }
                ?.let { out.append("${v.resources.getResourceEntryName(v.id)}: page $it\n") }
            if (!visible(v)) return
            if (v is TextView && v.id != View.NO_ID) {
                val shown = v.text.ifEmpty { v.hint?.let { "($it)" } ?: "" }
                if (shown.isNotEmpty()) out.append("${v.resources.getResourceEntryName(v.id)}: $shown\n")
            }
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        roots().reversed().forEach { walk(it) }
        if (ShadowToast.shownToastCount() != toasts) toast()?.let { out.append("toast: $it\n") }
        toasts = ShadowToast.shownToastCount()
        return out.toString()
    }
}
