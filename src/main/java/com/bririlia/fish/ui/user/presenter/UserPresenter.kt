/*
 * Requests user info with the stored server token and passes the returned string to the view's
 * doInfoBack, or shows a failure message as a long toast. The call uses the same scheduler
 * composition and bindToLife binding as ProofPresenter, so it is tied to the presenter's lifetime.
 */
package com.bririlia.fish.ui.user.presenter

import android.annotation.SuppressLint

import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.bririlia.fish.base.BasePresenter
import com.bririlia.fish.net.RetrofitHelper
import com.bririlia.fish.net.RxSchedulers
import com.bririlia.fish.net.VObserver
import com.bririlia.fish.ui.user.contract.UserContract

@SuppressLint("CheckResult")
class UserPresenter(private val view: UserContract.Common.View) : BasePresenter<UserContract.Common.View>(view), UserContract.Common.Presenter {
    override fun doInfo() {
        RetrofitHelper.INSTANCE.server
            .doInfo(SPUtils.getInstance().getString("ServerToken"))
            .compose(RxSchedulers.applySchedulers())
            .`as`(bindToLife())
            .subscribe(object : VObserver<String>() {
                override fun onSuccess(t: String?) {
                    // Because of !!, doInfoBack only receives a non-null string; a null body
                    // throws instead.
                    view.doInfoBack(t!!)
                }

                override fun onFail(message: String?) {
                    ToastUtils.showLong(message)
                }
            })
    }
}
