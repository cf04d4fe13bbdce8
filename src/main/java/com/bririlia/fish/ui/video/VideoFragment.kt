package com.bririlia.fish.ui.video

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.NavOptions
import androidx.navigation.Navigation

import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.bririlia.fish.App
import com.bririlia.fish.R
import com.bririlia.fish.base.BaseFragment
import com.bririlia.fish.config.AppSP
import com.bririlia.fish.ui.video.contract.VideoContract
import com.bririlia.fish.ui.video.presenter.VideoPresenter
import com.bririlia.fish.util.CameraUtil

import kotlinx.android.synthetic.main.fragment_video.*

/**
 * Plays a lesson (study time reports, face checks, pay check, quiz at the end) or a live item
 * ("isLive", which only plays).
 */
class VideoFragment : BaseFragment<VideoContract.Presenter>(), VideoContract.View {

    private lateinit var mMessageReceiver: MessageReceiver
    private val handler = Handler(Looper.getMainLooper())
    private var shouldStop = false
    private var hasPath = false
    private var isOver = false
    private var stdtimes = 0L
    private var checktimes = 0L

    // Seconds played since the last study report and since the last face check.
    private var seen = 0L
    private var unchecked = 0L

    /**
     * Runs each second while a lesson plays; seconds in which the video is not playing are not
     * counted. Stops itself for a face check; play() starts it again.
     */
    private val ticker: Runnable = object : Runnable {
        override fun run() {
            if (videoView.isPlaying) {
                seen++
                unchecked++
                if (stdtimes > 0 && seen >= stdtimes) {
                    mPresenter.doStudy(arguments!!.getString("id")!!, arguments!!.getString("sub_id")!!, seen.toString(), false)
                    seen = 0
                }
                if (checktimes > 0 && unchecked >= checktimes) {
                    unchecked = 0
                    videoView.pause()
                    showPop()
                    return
                }
            }
            handler.postDelayed(this, 1000)
        }
    }

    override fun initPresenter(): VideoContract.Presenter {
        return VideoPresenter(this)
    }

    override fun getFragmentLayoutID(): Int {
        return R.layout.fragment_video
    }

    override fun shouldStop(): Boolean {
        return shouldStop
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        val params = statusBarView.layoutParams
        params.height = getStatusBarHeight()
        statusBarView.layoutParams = params
        tvBack.setOnClickListener { mActivity.onBackPressed() }
        registerMessageReceiver()

        if (arguments!!.getBoolean("isLive", false)) {
            tvTitle.text = arguments!!.getString("title")
            play()
        } else {
            tvTitle.text = arguments!!.getString("sub_title")
            stdtimes = arguments!!.getLong("stdtimes")
            checktimes = arguments!!.getLong("checktimes")
            videoView.setOnCompletionListener {
                handler.removeCallbacks(ticker)
                isOver = true
                mPresenter.doStudy(arguments!!.getString("id")!!, arguments!!.getString("sub_id")!!, seen.toString(), true)
                seen = 0
            }
            if (arguments!!.getBoolean("isPublic", false)) play() else mPresenter.checkPay()
        }
    }

    /**
     * Starts the video (its path is set once) or resumes it, with the lesson timer.
     */
    private fun play() {
        if (!hasPath) {
            hasPath = true
            videoView.setVideoPath(App.proxy!!.getProxyUrl(arguments!!.getString("video")))
        }
        videoView.start()
        if (!arguments!!.getBoolean("isLive", false)) {
            handler.removeCallbacks(ticker)
            handler.postDelayed(ticker, 1000)
        }
    }

    /**
     * The report made at the end of the lesson leads on to marking it over and to its quiz.
     */
    override fun doStudySuccess(flag: Boolean) {
        if (flag && isOver) {
            isOver = false
            mPresenter.doVideoOver(SPUtils.getInstance().getString("myUserId"),
                arguments!!.getString("id")!!, arguments!!.getString("sub_id")!!)
        }
    }

    override fun doPay() {
        // This screen leaves the back stack, so coming back from the pay page does not ask again.
        Navigation.findNavController(requireView()).navigate(R.id.webFragment, Bundle().apply {
            putString(AppSP.webUrl, AppSP.SERVER_PAY)
        }, NavOptions.Builder().setPopUpTo(R.id.videoFragment, true).build())
    }

    override fun doNext(isSuccess: Boolean) {
        if (isSuccess) {
            // The quiz replaces this screen, so its submission goes back to the lesson list.
            Navigation.findNavController(requireView()).navigate(R.id.testFragment, Bundle(arguments).apply {
                putBoolean("isReal", true)
            }, NavOptions.Builder().setPopUpTo(R.id.videoFragment, true).build())
        } else {
            mActivity.onBackPressed()
        }
    }

    /**
     * A pass plays on; a failure shows why and asks again.
     */
    override fun doCheckSuccess(flag: Boolean, isSilent: Boolean, msg: String) {
        shouldStop = false
        if (flag) {
            play()
        } else {
            ToastUtils.showLong(msg)
            showPop()
        }
    }

    /**
     * The countdown ran out without a photo: the overlay is shown afresh.
     */
    override fun doCountOver() {
        shouldStop = false
        if (faceView != null && faceView.visibility == View.VISIBLE) {
            hidePop()
            showPop()
        }
    }

    private fun showPop() {
        faceView.setBackgroundDrawable(ColorDrawable(0x7F000000))
        faceView.visibility = View.VISIBLE
        btCheck.isEnabled = true
        btCheck.background = resources.getDrawable(R.drawable.bg_blue_corner_18)
        val surfaceView = SurfaceView(mContext)
        val surfaceHolder = surfaceView.holder
        val cameraUtil = CameraUtil(mActivity, surfaceView, mLayout.layoutParams.width)
        surfaceHolder.addCallback(cameraUtil.SurfaceViewCallback())

        surfaceView.holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)
        surfaceView.visibility = View.VISIBLE
        mFrame.addView(surfaceView)
        mLayout.invalidate()

        btCheck.setOnClickListener {
            LocalBroadcastManager.getInstance(mContext!!).sendBroadcast(Intent("com.bririlia.fish.CameraUtil"))
            it.isEnabled = false
            it.background = resources.getDrawable(R.drawable.bg_dark_corner_18)
            shouldStop = true
        }
        mPresenter.doCountDown(tvTitleFace)
    }

    private fun hidePop() {
        faceView.visibility = View.GONE
        mFrame.removeAllViews()
    }

    private fun registerMessageReceiver() {
        mMessageReceiver = MessageReceiver()
        val filter = IntentFilter()
        filter.priority = 1000
        filter.addAction("com.bririlia.fish.MESSAGE_PHOTO")
        LocalBroadcastManager.getInstance(context!!).registerReceiver(mMessageReceiver, filter)
    }

    inner class MessageReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Only a photo taken for the shown overlay counts.
            if ("com.bririlia.fish.MESSAGE_PHOTO" == intent.action && faceView != null && faceView.visibility == View.VISIBLE) {
                hidePop()
                mPresenter.doUpload(intent.getStringExtra("pic")!!, false, arguments!!.getString("sub_id")!!)
            }
        }
    }

    override fun onDestroyView() {
        handler.removeCallbacks(ticker)
        LocalBroadcastManager.getInstance(context!!).unregisterReceiver(mMessageReceiver)
        super.onDestroyView()
    }
}
