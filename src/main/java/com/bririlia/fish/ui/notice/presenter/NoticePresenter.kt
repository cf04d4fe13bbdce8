/*
 * Fetches the notice list for the list screen. doList reads the stored server token, sends it with
 * the list request, and delivers the returned list to doListBack. On failure the message appears
 * in a long toast, and doListBack is not called.
 */
package com.bririlia.fish.ui.notice.presenter

import android.annotation.SuppressLint

import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.bririlia.fish.base.BasePresenter
import com.bririlia.fish.model.response.NoticeListResponse
import com.bririlia.fish.net.RetrofitHelper
import com.bririlia.fish.net.RxSchedulers
import com.bririlia.fish.net.VObserver
import com.bririlia.fish.ui.notice.contract.NoticeContract

@SuppressLint("CheckResult")
class NoticePresenter(private val view: NoticeContract.List.View) : BasePresenter<NoticeContract.List.View>(view),NoticeContract.List.Presenter {

    override fun doList() {

        // RegisterPresenter writes this key after a successful registration, so the request
        // carries that session's token.
        val token= SPUtils.getInstance().getString("ServerToken")
        RetrofitHelper.INSTANCE.server.doGetNoticeList(token)
            .compose(RxSchedulers.applySchedulers())
            .`as`(bindToLife())
            .subscribe(object : VObserver<List<NoticeListResponse>>() {
                override fun onFail(message: String?) {

                    ToastUtils.showLong(message)
                }

                override fun onSuccess(t: List<NoticeListResponse>?) {

                    view.doListBack(t!!)
                }
            })

    }
}
