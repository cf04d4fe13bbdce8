package com.bririlia.fish.ui.web.presenter

import android.annotation.SuppressLint

import com.bririlia.fish.base.BasePresenter
import com.bririlia.fish.ui.web.contract.WebContract

/**
 * Adds nothing beyond BasePresenter: the web screen makes no requests of its own.
 */
@SuppressLint("CheckResult")
class WebPresenter(private val view: WebContract.View) :
        BasePresenter<WebContract.View>(view), WebContract.Presenter {
}
