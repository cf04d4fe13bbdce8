/*
 * Runs the ID-card scanning screen on a scanner view with a custom ViewFinder. Half a second after
 * setup, a card outline image the size of the viewfinder's scan box is centred over the scanner.
 * When a scan succeeds, the result data and the saved image path are stored in MainActivity and
 * the fragment backs out. The scanner view follows the fragment's resume and pause.
 */
package com.bririlia.fish.ui.scan

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.blankj.utilcode.util.LogUtils
import com.bririlia.fish.MainActivity
import com.bririlia.fish.R
import com.bririlia.fish.base.BaseFragment
import com.bririlia.fish.ui.scan.contract.ScanContract
import com.bririlia.fish.ui.scan.presenter.ScanPresenter
import com.bririlia.fish.view.ViewFinder
import com.shouzhong.scanner.Callback
import com.shouzhong.scanner.Result
import kotlinx.android.synthetic.main.activity_scan_id.*

/*
 * Class: 扫描身份证Fragment
 */
class ScanIDFragment : BaseFragment<ScanContract.Presenter>(), ScanContract.View {

    override fun getFragmentLayoutID(): Int = R.layout.activity_scan_id

    override fun initPresenter(): ScanContract.Presenter = ScanPresenter(this)

    override fun initView(view: View, savedInstanceState: Bundle?) {
        statusBarView.layoutParams.apply {
            height = getStatusBarHeight()
        }.apply {
            statusBarView.layoutParams = this
        }

        ivBack.setOnClickListener { mActivity.onBackPressed() }

        // This ViewFinder instance is kept so that its scan box size can be read later for the
        // outline.
        val viewFinder = ViewFinder(mContext)
        scannerView.setViewFinder(viewFinder)

        // 延迟添加身份证轮廓图，等待扫描框尺寸确定
        Handler().postDelayed({
            // Back or a scan within the delay has destroyed the view by now.
            if (rl == null) return@postDelayed
            val iv = ImageView(mContext)
            // The outline is given exactly the scan box width and height and centred, so it lines
            // up with the scan frame.
            val params = RelativeLayout.LayoutParams(viewFinder.scanWith, viewFinder.scanHeight)

            params.addRule(RelativeLayout.CENTER_IN_PARENT)
            iv.layoutParams = params
            iv.setBackgroundResource(R.mipmap.ic_card_people)
            rl.addView(iv)
        }, 500)

        scannerView.setSaveBmp(true)
        scannerView.setEnableIdCard(true)
        // Both the recognised data and the image path are written to MainActivity before
        // navigating back, because they reach the caller only through those fields.
        scannerView.setCallback(object : Callback {
            override fun result(result: Result) {
                LogUtils.e("------------------scan result -> ${result.data}")

                (mActivity as MainActivity).cardResult = result.data
                (mActivity as MainActivity).cardImg = result.path

                LogUtils.e("------file is ${(mActivity as MainActivity).cardImg}")

                mActivity.onBackPressed()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Forwarding onResume and onPause keeps the scanner view in step with the fragment's
        // lifecycle.
        scannerView.onResume()
    }

    override fun onPause() {
        super.onPause()
        scannerView.onPause()
    }
}
