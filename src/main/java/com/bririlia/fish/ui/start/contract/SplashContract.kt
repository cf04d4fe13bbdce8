/*
 * Splash contract: the presenter starts the permission step through doPermission, and the view
 * exposes doNext.
 */
package com.bririlia.fish.ui.start.contract

import com.bririlia.fish.base.BaseContract

interface SplashContract {


    interface Presenter : BaseContract.IPresenter<View> {
        fun doPermission()
    }

    interface View : BaseContract.IView {
        fun doNext()
    }
}
