package com.bririlia.fish.ui.scan.presenter

import android.annotation.SuppressLint

import com.bririlia.fish.base.BasePresenter
import com.bririlia.fish.ui.scan.contract.ScanContract

/**
 * Adds nothing beyond BasePresenter: the QR and ID-card scanners decode on their own.
 */
@SuppressLint("CheckResult")
class ScanPresenter(private val view: ScanContract.View) :
        BasePresenter<ScanContract.View>(view), ScanContract.Presenter {
}
