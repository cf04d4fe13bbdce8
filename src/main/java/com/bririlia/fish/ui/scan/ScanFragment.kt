/*
 * Runs the QR-code scanning screen, which accepts a code only if its text parses as JSON into
 * ScanResult. An accepted code's raw string is stored in MainActivity's scanResult and the
 * fragment backs out. Any other text shows an error toast, pauses recognition and starts it again
 * after three seconds. The camera starts and recognition begins in onStart, the camera stops in
 * onStop and the scanner is released when the view and the fragment are destroyed; initView must
 * register this fragment as delegate before any callback can arrive.
 */
package com.bririlia.fish.ui.scan

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Vibrator
import android.text.TextUtils
import android.view.View
import cn.bingoogolapple.qrcode.core.QRCodeView
import com.blankj.utilcode.util.ToastUtils
import com.bririlia.fish.MainActivity
import com.bririlia.fish.R
import com.bririlia.fish.base.BaseFragment
import com.bririlia.fish.model.data.ScanResult
import com.bririlia.fish.ui.scan.contract.ScanContract
import com.bririlia.fish.ui.scan.presenter.ScanPresenter
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import kotlinx.android.synthetic.main.fragment_scan.*

/*
 * Class: 扫码Fragment
 */
class ScanFragment : BaseFragment<ScanContract.Presenter>(), ScanContract.View, QRCodeView.Delegate {
    override fun onScanQRCodeSuccess(result: String?) {
        // A null or empty result is not an error, so recognition simply restarts.
        if (!TextUtils.isEmpty(result)) {
            try {
                // 解析仅用于校验二维码内容格式
                Gson().fromJson(result, ScanResult::class.java)
                vibrate()
                mQRCodeView.stopSpot()

                (mActivity as MainActivity).scanResult = result!!

                // The result reaches the caller only through the MainActivity field set just
                // above, so that field must be written before navigating back.
                mActivity.onBackPressed()
            } catch (e: JsonSyntaxException) {
                ToastUtils.showLong("二维码有误 请扫描正确的二维码")
                vibrate()
                mQRCodeView.stopSpot()
                //3s后 继续扫描
                Handler().postDelayed({
                    // The fragment's view can be destroyed within the three seconds, leaving the
                    // synthetic view reference null.
                    if (mQRCodeView != null) {
                        mQRCodeView.startSpot()
                    }
                }, 3000)
            }
        } else {
            // Recognition resumes after an empty result.
            mQRCodeView.startSpot()
        }
    }

    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {
        var tipText: String = mQRCodeView.scanBoxView.tipText
        val ambientBrightnessTip = "\n环境过暗，请打开闪光灯"
        if (isDark) {
            // Dark callbacks can repeat, and this check keeps the hint appended only once.
            if (!tipText.contains(ambientBrightnessTip)) {
                mQRCodeView.getScanBoxView().setTipText(tipText + ambientBrightnessTip)
            }
        } else {
            if (tipText.contains(ambientBrightnessTip)) {
                // Everything from the hint onward is cut off, so base text "T" followed by the
                // hint becomes "T" again.
                tipText = tipText.substring(0, tipText.indexOf(ambientBrightnessTip))
                mQRCodeView.scanBoxView.tipText = tipText
            }
        }
    }

    override fun onScanQRCodeOpenCameraError() {
        ToastUtils.showLong("打开相机出错")
    }

    override fun getFragmentLayoutID(): Int = R.layout.fragment_scan

    override fun initPresenter(): ScanContract.Presenter = ScanPresenter(this)

    @SuppressLint("AutoDispose", "CheckResult")
    override fun initView(view: View, savedInstanceState: Bundle?) {
        // Sizes the spacer to the status bar height; assigning layoutParams back makes the view
        // re-layout.
        statusBarView.layoutParams.apply {
            height = getStatusBarHeight()
        }.apply {
            statusBarView.layoutParams = this
        }

        ivBack.setOnClickListener { mActivity.onBackPressed() }

        mQRCodeView.setDelegate(this)
    }

    @SuppressLint("WrongConstant")
    private fun vibrate() {
        val vibrator = mContext.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // The same 200 ms vibration signals both accepted and rejected codes.
        vibrator.vibrate(200)
    }

    override fun onDestroyView() {
        if (mQRCodeView != null) {
            mQRCodeView.stopCamera()
        }
        if (mQRCodeView != null) {
            mQRCodeView.onDestroy()
        }
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        //打开后置摄像头预览，但并没有开始识别
        mQRCodeView.startCamera()

        // Pairs with stopCamera in onStop, so the preview runs only while the fragment is started.
        mQRCodeView.startSpotAndShowRect()//显示扫描框，并开始识别
    }

    override fun onStop() {
        if (mQRCodeView != null) {
            //关闭摄像头预览，并且隐藏扫描框
            mQRCodeView.stopCamera()
        }
        super.onStop()
    }

    override fun onDestroy() {
        if (mQRCodeView != null) {
            mQRCodeView.onDestroy()
        }
        super.onDestroy()
    }
}
