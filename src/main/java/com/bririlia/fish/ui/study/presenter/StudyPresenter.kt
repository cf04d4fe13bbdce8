/*
 * Fetches a user's study records for one course and hands them to the view. doTime sends both ids
 * with the token stored under "ServerToken" in shared preferences and applies the schedulers from
 * RxSchedulers. It ties the subscription to the presenter's lifecycle through bindToLife, passes a
 * successful list to doTimeBack and shows a failure message as a long toast.
 */
package com.bririlia.fish.ui.study.presenter

import android.annotation.SuppressLint

import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.bririlia.fish.base.BasePresenter
import com.bririlia.fish.model.response.StudyListResponse
import com.bririlia.fish.net.RetrofitHelper
import com.bririlia.fish.net.RxSchedulers
import com.bririlia.fish.net.VObserver
import com.bririlia.fish.ui.study.contract.StudyContract

@SuppressLint("CheckResult")
class StudyPresenter(private val view: StudyContract.View) :
    BasePresenter<StudyContract.View>(view), StudyContract.Presenter {
    override fun doTime(userID: String, courseID: String) {
        RetrofitHelper.INSTANCE.server.doGetStudyList(
            userID,
            courseID,
            SPUtils.getInstance().getString("ServerToken")
        )
            .compose(RxSchedulers.applySchedulers())
            .`as`(bindToLife())
            .subscribe(object : VObserver<List<StudyListResponse>>() {
                override fun onSuccess(t: List<StudyListResponse>?) {
                    view.doTimeBack(t!!)
                }

                override fun onFail(message: String?) {
                    ToastUtils.showLong(message)
                }
            })
    }
}
