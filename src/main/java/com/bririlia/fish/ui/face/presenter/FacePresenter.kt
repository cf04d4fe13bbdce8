/*
 * Presenter for the face screen that only hands its view to BasePresenter and adds no behavior of
 * its own.
 */
package com.bririlia.fish.ui.face.presenter

import android.annotation.SuppressLint

import com.bririlia.fish.base.BasePresenter
import com.bririlia.fish.ui.face.contract.FaceContract

@SuppressLint("CheckResult")
class FacePresenter(private val view: FaceContract.View) :
        BasePresenter<FaceContract.View>(view), FaceContract.Presenter {
}
