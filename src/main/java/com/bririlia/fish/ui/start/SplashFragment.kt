/*
 * Splash screen fragment: it inflates fragment_splash, creates a SplashPresenter bound to itself
 * and starts the permission step from initView, and the presenter then drives navigation.
 */
package com.bririlia.fish.ui.start

import android.os.Bundle
import android.view.View
import com.bririlia.fish.R
import com.bririlia.fish.base.BaseFragment
import com.bririlia.fish.ui.start.contract.SplashContract
import com.bririlia.fish.ui.start.presenter.SplashPresenter

class SplashFragment : BaseFragment<SplashContract.Presenter>() , SplashContract.View {

    override fun initPresenter(): SplashContract.Presenter {
        return SplashPresenter(this)
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // The presenter casts this fragment's activity to MainActivity, so this fragment must be
        // hosted there.
        mPresenter.doPermission()
    }

    override fun getFragmentLayoutID(): Int {
        return R.layout.fragment_splash
    }

    override fun doNext() {

    }
}
