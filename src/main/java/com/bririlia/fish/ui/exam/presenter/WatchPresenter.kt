/*
 * Fetches one exam's detail by id, sending the stored "ServerToken", and hands the parsed
 * ExamDetailResponse to the view's doExamDetailBack. A failed request only shows its message as a
 * long toast. The view then receives no callback and keeps whatever it showed before.
 */
package com.bririlia.fish.ui.exam.presenter

import android.annotation.SuppressLint
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.bririlia.fish.base.BasePresenter
import com.bririlia.fish.model.response.ExamDetailResponse
import com.bririlia.fish.net.RetrofitHelper
import com.bririlia.fish.net.RxSchedulers
import com.bririlia.fish.net.VObserver
import com.bririlia.fish.ui.exam.contract.ExamContract

@SuppressLint("CheckResult")
class WatchPresenter(private val view: ExamContract.Watch.View) : BasePresenter<ExamContract.Watch.View>(view),
    ExamContract.Watch.Presenter {

    override fun doExamDetail(id: String) {
        RetrofitHelper.INSTANCE.server
            .doGetExamDetail(id,SPUtils.getInstance().getString("ServerToken"))
            .compose(RxSchedulers.applySchedulers())
            .`as`(bindToLife())
            .subscribe(object: VObserver<ExamDetailResponse>() {
                override fun onFail(message: String?) {
                    ToastUtils.showLong(message)
                }

                // t!! means a successful response with a null body throws instead of calling the
                // view.
                override fun onSuccess(t: ExamDetailResponse?) {
                    view.doExamDetailBack(t!!)
                }
            })
    }
}
