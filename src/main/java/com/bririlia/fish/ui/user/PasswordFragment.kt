/*
 * Lets a user set a new password after confirming identity with an ID number and a camera photo.
 * The three text fields control whether the submit button is enabled. Submitting checks that both
 * password fields match and that the ID passes CheckUtil.isID, then asks for camera and storage
 * permissions and opens a face overlay with a live SurfaceView driven by CameraUtil. Pressing
 * btCheck sends a local broadcast, and a photo path that comes back as a MESSAGE_PHOTO broadcast
 * is passed to the presenter's doUpload together with the ID and password. doCountOver takes the
 * overlay down, and doSuccess reports the result.
 */
package com.bririlia.fish.ui.user

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.bririlia.fish.App
import com.bririlia.fish.MainActivity
import com.bririlia.fish.R
import com.bririlia.fish.base.BaseFragment
import com.bririlia.fish.ui.user.contract.UserContract
import com.bririlia.fish.ui.user.presenter.PasswordPresenter
import com.bririlia.fish.util.CameraUtil
import com.bririlia.fish.util.CheckUtil
import com.bririlia.fish.util.IPermissionCallBack
import com.bririlia.fish.util.KeyBoardUtils
import com.bririlia.fish.util.PermissionUtil
import com.jakewharton.rxbinding2.widget.RxTextView

class PasswordFragment : BaseFragment<UserContract.Password.Presenter>(), UserContract.Password.View {
    /**
     * Receives the upload result. On success it leaves this screen and sends the logout local
     * broadcast, so the user must sign in again with the new password. Otherwise it only shows the
     * message it was given.
     */
    override fun doSuccess(isSuccess: Boolean, message: String) {
        if (isSuccess) {
            ToastUtils.showLong("密码已更新,请重新登录")
            mActivity.onBackPressed()
            val intent = Intent("com.bririlia.fish.logout")
            LocalBroadcastManager.getInstance(App.myApp).sendBroadcast(intent)
        } else {
            ToastUtils.showLong(message)
        }

    }

    /**
     * Exposes the flag that a btCheck press sets and doCountOver clears, so a caller through the
     * View contract can tell whether a capture was already requested in the current overlay.
     */
    override fun shouldStop(): Boolean {
        return shouldStop
    }

    override fun initPresenter(): UserContract.Password.Presenter {
        return PasswordPresenter(this)
    }

    @SuppressLint("AutoDispose", "CheckResult")
    override fun initView(view: View, savedInstanceState: Bundle?) {
        // Sets the placeholder view to the status bar height so the screen content starts below
        // the status bar.
        val layoutParams = requireView().findViewById<View>(R.id.statusBarView).layoutParams
        layoutParams.height = getStatusBarHeight()
        requireView().findViewById<View>(R.id.statusBarView).layoutParams = layoutParams
        //后退监听
        requireView().findViewById<TextView>(R.id.tvBack).setOnClickListener { activity!!.onBackPressed() }

        //监听输入框变化
        RxTextView.textChanges(requireView().findViewById<EditText>(R.id.et1)).subscribe {
            doJudge()
        }
        RxTextView.textChanges(requireView().findViewById<EditText>(R.id.et2)).subscribe {
            doJudge()
        }
        RxTextView.textChanges(requireView().findViewById<EditText>(R.id.etNew)).subscribe {
            doJudge()
        }
        //登录点击事件
        requireView().findViewById<Button>(R.id.btLogin).setOnClickListener {
            KeyBoardUtils.hideKeyboard(mActivity)
            // The new password in et2 must equal its repeat in etNew before the ID in et1 is even
            // checked. On a mismatch only the toast appears and nothing else changes.
            if (TextUtils.equals(requireView().findViewById<EditText>(R.id.et2).text.toString(), requireView().findViewById<EditText>(R.id.etNew).text.toString())) {

                if (!CheckUtil.isID(requireView().findViewById<EditText>(R.id.et1).text.toString())) {

                    ToastUtils.showLong("请输入正确的身份证号")
                    return@setOnClickListener
                }
                // The overlay opens only once both permissions are granted. On denial the callback
                // does nothing, so the submit button stays visible and the user can press it
                // again.
                var permissionsArray = arrayOf("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE")
                PermissionUtil.requestPermissionsPlural(mActivity as MainActivity, object : IPermissionCallBack {
                    override fun permissioGranted() {
                        showPop()

                    }

                    override fun permissionDisGranted() {

                    }

                }, *permissionsArray)
            } else {
                ToastUtils.showLong("两次密码输入不一致")
            }


        }
        // Registers the receiver once per initView. onDestroy unregisters it and needs this
        // lateinit field to have been set here first.
        registerMessageReceiver()


    }

    override fun onDestroy() {
        LogUtils.e("password", "passwordFragment do destroy")
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(mMessageReceiver)
        super.onDestroy()
    }

    /**
     * Registers on the app-local broadcast bus for the single MESSAGE_PHOTO action, so the
     * receiver only sees broadcasts sent inside this app.
     */
    private fun registerMessageReceiver() {
        mMessageReceiver = MessageReceiver()
        val filter = IntentFilter()
        filter.priority = 1000
        filter.addAction("com.bririlia.fish.MESSAGE_PHOTO")
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(mMessageReceiver, filter)
    }


    private fun showPop() {

        // Hides the submit button while the overlay is up, so a second overlay cannot be started
        // until doCountOver shows it again.
        requireView().findViewById<Button>(R.id.btLogin).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(R.id.faceView).setBackgroundDrawable(ColorDrawable(0x7f000000))
        requireView().findViewById<RelativeLayout>(R.id.faceView).visibility = View.VISIBLE
        // Re-enables btCheck and restores its blue background, because an earlier press in a
        // previous overlay left it disabled and grey.
        requireView().findViewById<Button>(R.id.btCheck).isEnabled = true
        requireView().findViewById<Button>(R.id.btCheck).background = resources.getDrawable(R.drawable.bg_blue_corner_18)
        val surfaceView = SurfaceView(mContext)
        requireView().findViewById<FrameLayout>(R.id.mFrame).addView(surfaceView)
        var holder = surfaceView.holder

        val mCameraUtil = CameraUtil(mActivity, surfaceView, requireView().findViewById<RelativeLayout>(R.id.mLayout).layoutParams.width)

        // SurfaceHolder.addCallback means CameraUtil's callback receives the new surface's create,
        // change and destroy events.
        holder?.addCallback(mCameraUtil.SurfaceViewCallback())
        surfaceView.holder?.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)

        // btCheck works once per overlay: it sends the CameraUtil broadcast, disables and greys
        // itself, and sets shouldStop, which stays true until doCountOver.
        requireView().findViewById<Button>(R.id.btCheck).setOnClickListener {
            val intent = Intent("com.bririlia.fish.CameraUtil")
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent)
            it.isEnabled = false
            it.background = resources.getDrawable(R.drawable.bg_dark_corner_18)
            shouldStop = true
        }

        // Starts the presenter's countdown shown in tvTitleFace. doCountOver is the View callback
        // that undoes everything set up above.
        mPresenter.doCountDown(requireView().findViewById(R.id.tvTitleFace))

    }

    /**
     * Reverses showPop: hides the overlay, brings back the submit button, removes the SurfaceView
     * so the next showPop adds a fresh one instead of stacking a second, and clears shouldStop.
     */
    override fun doCountOver() {
        requireView().findViewById<RelativeLayout>(R.id.faceView).visibility = View.GONE
        requireView().findViewById<Button>(R.id.btLogin).visibility = View.VISIBLE
        requireView().findViewById<FrameLayout>(R.id.mFrame).removeAllViews()
        shouldStop = false
    }

    /**
     * Checks only that the fields are non-empty. For example, with the ID and new password filled
     * but the repeat empty, the button gets the dark background, #999999 text and is disabled.
     * Once all three have text it turns blue with white text and is enabled. Matching and ID
     * validity are checked only on click.
     */
    private fun doJudge() {

        if (TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.etNew).text.toString()) || TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.et1).text.toString()) || TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.et2).text.toString())) {
            requireView().findViewById<Button>(R.id.btLogin).background = resources.getDrawable(R.drawable.bg_dark_corner_18)
            requireView().findViewById<Button>(R.id.btLogin).setTextColor(Color.parseColor("#999999"))
            requireView().findViewById<Button>(R.id.btLogin).isEnabled = false
        } else {
            requireView().findViewById<Button>(R.id.btLogin).background = resources.getDrawable(R.drawable.bg_blue_corner_18)
            requireView().findViewById<Button>(R.id.btLogin).setTextColor(Color.parseColor("#ffffff"))
            requireView().findViewById<Button>(R.id.btLogin).isEnabled = true
        }
    }

    override fun getFragmentLayoutID(): Int {
        return R.layout.fragment_password
    }

    private var shouldStop = false
    private lateinit var mMessageReceiver: MessageReceiver


    /**
     * Declared inner so it can reach the fragment's view and presenter.
     */
    inner class MessageReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            LogUtils.e("videoFragment", "  ----------------------------------------  onReceive Pic   ---------------------------- ------- ")
            if ("com.bririlia.fish.MESSAGE_PHOTO" == intent.action) {
                LogUtils.e("password", "  -- onReceive  Pic  MESSAGE_PHOTO-- ${intent.getStringExtra("pic")} ")
                // Uses the field contents at the moment the photo arrives, sending et2 rather than
                // etNew. The pic extra is asserted non-null, so a MESSAGE_PHOTO without it throws.
                mPresenter.doUpload(requireView().findViewById<EditText>(R.id.et1).text.toString(),
                        requireView().findViewById<EditText>(R.id.et2).text.toString(),
                        intent.getStringExtra("pic")!!)
            }
        }

    }

}
