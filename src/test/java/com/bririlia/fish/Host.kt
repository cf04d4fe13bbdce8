package com.bririlia.fish

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * The host's part under Robolectric: starts the app as Android would (the manifest's application, then the launcher
 * StartActivity, then the activity it starts), answers "allow" when the app asks for permissions, and acts on the
 * screen as a user does. Used by the start (Start) and by the tests.
 */
object Host {
    private var controller: ActivityController<MainActivity>? = null
    private var asked: Any? = null
    val activity: MainActivity get() = controller!!.get()

    fun start(): MainActivity {
        val app = RuntimeEnvironment.getApplication()
        Robolectric.buildActivity(StartActivity::class.java).setup()
        controller = Robolectric.buildActivity(MainActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        settle()
        return activity
    }

    fun stop() {
        controller?.pause()?.stop()?.destroy()
        controller = null
    }

    /** Lets real time (network, Rx timers) and the main looper's time run on together for [ms]. */
    fun settle(ms: Long = 300) {
        val end = System.currentTimeMillis() + ms
        do {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            allow()
        } while (System.currentTimeMillis() < end)
    }

    /** Waits up to [ms] for [done]. */
    fun waitFor(ms: Long = 8000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + ms
        while (!done()) {
            if (System.currentTimeMillis() > end) return false
            settle(50)
        }
        return true
    }

    private fun allow() {
        val request = shadowOf(activity).lastRequestedPermission ?: return
        if (request === asked) return
        asked = request
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*request.requestedPermissions)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size))
    }

    fun destination(): String {
        val nav = NavHostFragment.findNavController(activity.supportFragmentManager.findFragmentById(R.id.fragment)!!)
        return activity.resources.getResourceEntryName(nav.currentDestination!!.id)
    }

    private fun roots(): List<View> {
        val dialog = ShadowDialog.getLatestDialog()
        return listOfNotNull(activity.popupWindow?.takeIf { it.isShowing }?.contentView?.rootView,
            dialog?.takeIf { it.isShowing }?.window?.decorView, activity.window.decorView)
    }

    fun <T : View> view(name: String): T {
        val id = activity.resources.getIdentifier(name, "id", activity.packageName)
        for (root in roots()) {
            root.findViewById<T>(id)?.takeIf { it.isShown }?.let { return it }
        }
        throw IllegalArgumentException("no view $name on screen")
    }

    fun text(name: String): String = view<TextView>(name).text.toString()

    /** Runs one line of user action, e.g. `type etMobile 13800138000`, `tap btLogin`, `tapitem rvContent 0`. */
    fun act(line: String) {
        val words = line.trim().split(Regex("\\s+"), 3)
        when (words[0]) {
            "type" -> view<EditText>(words[1]).setText(words.getOrElse(2) { "" })
            "tap" -> view<View>(words[1]).performClick()
            "tapitem" -> item(words[1], words[2].toInt()).performClick()
            "pull" -> pull(words[1], words[2] == "up")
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

    /** The current destination and the visible texts by view id name. */
    fun screen(): String {
        val out = StringBuilder("== ${destination()}\n")
        fun walk(v: View) {
            if (!v.isShown) return
            if (v is TextView && v.id != View.NO_ID) {
                val shown = v.text.ifEmpty { v.hint?.let { "($it)" } ?: "" }
                if (shown.isNotEmpty()) out.append("${v.resources.getResourceEntryName(v.id)}: $shown\n")
            }
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        roots().reversed().forEach { walk(it) }
        ShadowToast.getTextOfLatestToast()?.let { out.append("toast: $it\n") }
        return out.toString()
    }
}
