/*
 * Shows a page in a web view whose URL comes from UserPresenter. initView sizes the status-bar
 * spacer, wires the back button and calls doInfo. The result arrives in doInfoBack, which logs the
 * URL, clears the web view cache and loads the URL.
 */
package com.bririlia.fish.ui.user

import android.os.Bundle
import android.view.View

import com.blankj.utilcode.util.LogUtils
import com.bririlia.fish.R
import com.bririlia.fish.base.BaseFragment
import com.bririlia.fish.ui.user.contract.UserContract
import com.bririlia.fish.ui.user.presenter.UserPresenter
import kotlinx.android.synthetic.main.fragment_about.*

class AboutFragment : BaseFragment<UserContract.Common.Presenter>(), UserContract.Common.View {
    override fun initPresenter(): UserContract.Common.Presenter = UserPresenter(this)

    override fun getFragmentLayoutID(): Int = R.layout.fragment_about

    override fun initView(view: View, savedInstanceState: Bundle?) {
        val params = statusBarView!!.layoutParams
        params.height = statusBarHeight
        statusBarView.layoutParams = params
        tvBack.setOnClickListener {
            activity!!.onBackPressed()
        }

        mPresenter.doInfo()
    }

    override fun doInfoBack(data: String) {
        LogUtils.e("--------------url -> $data")
        // Passing true also removes cached disk files, so the page is fetched again instead of
        // served from earlier copies.
        wvContent.clearCache(true)
        wvContent.loadUrl(data)

    }
}
