/*
 * Loads one notice for the detail screen. doDetail reads the stored server token, requests the
 * notice by id with that token, and hands the response to doDetailBack. On failure only a long
 * toast shows the message, and the view gets no callback.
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
class DetailPresenter(private val view: NoticeContract.Detail.View) : BasePresenter<NoticeContract.Detail.View>(view),NoticeContract.Detail.Presenter{

    override fun doDetail(id: String) {

        // RegisterPresenter writes this token under the same key after a successful registration.
        val token= SPUtils.getInstance().getString("ServerToken")
        RetrofitHelper.INSTANCE.server.doGetNoticeDetail(id,token)
            .compose(RxSchedulers.applySchedulers())
            .`as`(bindToLife())
            .subscribe(object : VObserver<NoticeListResponse>(){
                override fun onFail(message: String?) {

                    ToastUtils.showLong(message)
                }

                override fun onSuccess(t: NoticeListResponse?) {
                    view.doDetailBack(t!!)
                }
            })
    }
}
