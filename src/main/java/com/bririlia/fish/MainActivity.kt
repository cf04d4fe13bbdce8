/*
 * Hosts the navigation graph in fragment R.id.fragment and handles back presses, up navigation and
 * two local broadcasts. On the home, login or splash screen, back needs a second press within 2
 * seconds to finish; elsewhere it clears the stored "comment" value and navigates up. A
 * MessageReceiver registered in initView and unregistered in onDestroy reacts to the logout action
 * by clearing all preferences and opening the login screen, and to the net action by showing a
 * full-screen alert popup.
 */
package com.bririlia.fish

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.fragment.NavHostFragment
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.bririlia.fish.base.BaseActivity
import com.tencent.bugly.beta.Beta

class MainActivity : BaseActivity() {
    /**
     * Time in ms of the last back press that showed the toast; starting at 0 makes the first press
     * always show it.
     */
    private var firstTime: Long = 0
    private lateinit var mMessageReceiver: MessageReceiver
    var popupWindow: PopupWindow? = null
    var hasReChoose: Boolean = false
    var scanResult: String = ""
    var cardResult: String = ""
    var cardImg: String = ""
    var addressId: MutableList<String> = mutableListOf("", "", "", "", "")
    var addressName: MutableList<String> = mutableListOf("", "", "", "", "")

    override fun initView() {
        Beta.checkUpgrade(false,false)
        // onDestroy unregisters this receiver, so it depends on initView having run; otherwise the
        // lateinit field throws.
        registerMessageReceiver()
    }

    override fun onBackPressed() {
        // The !! throws if the layout has no fragment with this id or no destination is current.
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.fragment)!!
        when (NavHostFragment.findNavController(navHostFragment).currentDestination!!.id) {
            R.id.homeFragment, R.id.loginFragment, R.id.splashFragment -> {
                exit()
            }
            else -> {
                // The stored comment is dropped whenever the user leaves a non-root screen with
                // back.
                SPUtils.getInstance().put("comment", "")
                NavHostFragment.findNavController(navHostFragment).navigateUp()
            }
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.fragment)!!
        return NavHostFragment.findNavController(navHostFragment).navigateUp()
    }

    private fun exit() {
        // Example: a press at 10000 ms shows the toast and stores 10000; a press at 11500 gives
        // 1500 < 2000 and finishes, while one at 12500 gives 2500 and only shows the toast again.
        if (System.currentTimeMillis() - firstTime < 2000) {
            finish()
        } else {
            ToastUtils.showShort("再按一次返回键退出应用")
            firstTime = System.currentTimeMillis()
        }
    }

    override fun getActivityLayoutID(): Int {
        return R.layout.activity_main
    }

    override fun onDestroy() {
        SPUtils.getInstance().put("comment", "")
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver)
        super.onDestroy()
    }

    private fun registerMessageReceiver() {
        mMessageReceiver = MessageReceiver()
        val filter = IntentFilter()
        filter.priority = 1000
        filter.addAction("com.bririlia.fish.logout")
        filter.addAction("com.bririlia.fish.net")
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter)
    }

    inner class MessageReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if ("com.bririlia.fish.logout" == intent.action) {
                // Removes every key in the default SPUtils store, including "comment", before
                // sending the user to login.
                SPUtils.getInstance().clear()
                NavHostFragment.findNavController(supportFragmentManager.findFragmentById(R.id.fragment)!!).navigate(
                    R.id.loginFragment)
            } else if ("com.bririlia.fish.net" == intent.action) {
                // The popup is built once and kept; later net broadcasts reuse it.
                if (popupWindow == null) {
                    val contentView = LayoutInflater.from(context).inflate(R.layout.view_alert, null, false)
                    // The final true makes the popup focusable, so it takes touches and back
                    // presses while shown.
                    popupWindow = PopupWindow(
                        contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true
                    )
                    //背景
                    popupWindow!!.setBackgroundDrawable(ColorDrawable(0x7F000000))
                    // Touches outside do not dismiss it; only the button below does.
                    popupWindow!!.isOutsideTouchable = false
                    popupWindow!!.isTouchable = true
                    popupWindow!!.isClippingEnabled = false
                    popupWindow!!.showAtLocation(window.decorView, Gravity.CENTER, 0, 0)
                    val tv = contentView.findViewById<TextView?>(R.id.tvContent)
                    tv.text = intent.getStringExtra("content")
                    val button = contentView.findViewById<Button>(R.id.button_success)
                    // dismiss only hides the popup, and popupWindow stays non-null, so the next
                    // net broadcast takes the branch below.
                    button.setOnClickListener { popupWindow!!.dismiss() }
                    popupWindow!!.showAtLocation(findViewById<LinearLayout>(R.id.viewAll), Gravity.CENTER, 0, 0)
                } else if (!popupWindow!!.isShowing) {
                    // Shown again only when hidden, so repeated broadcasts do not stack popups.
                    popupWindow!!.showAtLocation(findViewById<LinearLayout>(R.id.viewAll), Gravity.CENTER, 0, 0)
                }
            }
        }
    }

}
