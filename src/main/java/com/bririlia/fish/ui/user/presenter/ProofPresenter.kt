/*
 * Fetches proof data for the current user and hands it to the view. doProof sends the stored user
 * id and server token to doGetProof and binds the request to the presenter's lifetime through
 * bindToLife. A ProofResponse goes to the view's doProofBack, and a failure message is shown as a
 * long toast.
 */
package com.bririlia.fish.ui.user.presenter

import android.annotation.SuppressLint

import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.bririlia.fish.base.BasePresenter
import com.bririlia.fish.model.response.ProofResponse
import com.bririlia.fish.net.RetrofitHelper
import com.bririlia.fish.net.RxSchedulers
import com.bririlia.fish.net.VObserver
import com.bririlia.fish.ui.user.contract.UserContract

@SuppressLint("CheckResult")
class ProofPresenter(private val view: UserContract.Proof.View) : BasePresenter<UserContract.Proof.View>(view), UserContract.Proof.Presenter {
    override fun doProof() {
        RetrofitHelper.INSTANCE.server
            .doGetProof(SPUtils.getInstance().getString("myUserId"), SPUtils.getInstance().getString("ServerToken"))
            .compose(RxSchedulers.applySchedulers())
            .`as`(bindToLife())
            .subscribe(object : VObserver<ProofResponse>() {
                override fun onSuccess(t: ProofResponse?) {
                    // The !! makes a null body throw NullPointerException here rather than reach
                    // the view.
                    view.doProofBack(t!!)
                }

                override fun onFail(message: String?) {
                    ToastUtils.showLong(message)
                }
            })
    }
}
