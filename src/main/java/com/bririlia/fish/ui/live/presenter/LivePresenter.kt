/*
 * Fetches one page of live entries for the contract's view. doList builds the request, applies
 * RxSchedulers' thread handling, binds it with bindToLife, and hands a successful list to
 * doDataBack.
 */
package com.bririlia.fish.ui.live.presenter

import android.annotation.SuppressLint
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.bririlia.fish.base.BasePresenter
import com.bririlia.fish.model.response.LiveListResponse
import com.bririlia.fish.net.RetrofitHelper
import com.bririlia.fish.net.RxSchedulers
import com.bririlia.fish.net.VObserver
import com.bririlia.fish.ui.live.contract.LiveContract

@SuppressLint("CheckResult")
class LivePresenter(private val view: LiveContract.View) : BasePresenter<LiveContract.View>(view),
    LiveContract.Presenter {
    override fun doList(index: Int) {
        // The request passes true, the page index, a fixed page size of 10 and the token stored
        // under "ServerToken" in SPUtils.
        RetrofitHelper.INSTANCE.server
            .doGetLiveList(true, index, 10, SPUtils.getInstance().getString("ServerToken"))
            .compose(RxSchedulers.applySchedulers())
            .`as`(bindToLife())
            .subscribe(object : VObserver<MutableList<LiveListResponse>>() {
                // On failure only a long toast with the message appears, and the view gets no
                // callback.
                override fun onFail(message: String?) {
                    ToastUtils.showLong(message)
                }

                override fun onSuccess(t: MutableList<LiveListResponse>?) {
                    view.doDataBack(t!!)
                }
            })
    }
}
