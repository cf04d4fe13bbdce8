/*
 * Pairs a login presenter that sends a code to a mobile number and logs in by password or by code
 * with an empty view contract.
 */
package com.bririlia.fish.ui.login.contract

import android.widget.Button

import com.bririlia.fish.base.BaseContract

interface LoginContract {
    interface Presenter : BaseContract.IPresenter<View> {
        fun doSend(mobile: String, bt: Button)
        fun doPwdLogin(userName: String, password: String)

        fun doCodeLogin(userName: String, code: String)

    }

    interface View : BaseContract.IView {

    }
}
