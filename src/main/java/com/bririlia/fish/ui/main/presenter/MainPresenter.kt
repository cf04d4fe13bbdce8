/*
 * Links the main screen's view to BasePresenter and adds no requests of its own, since
 * MainContract.Presenter declares none.
 */
package com.bririlia.fish.ui.main.presenter

import android.annotation.SuppressLint

import com.bririlia.fish.base.BasePresenter
import com.bririlia.fish.ui.main.contract.MainContract

@SuppressLint("CheckResult")
class MainPresenter(private val view: MainContract.View) : BasePresenter<MainContract.View>(view), MainContract.Presenter
