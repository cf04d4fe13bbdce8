/*
 * Loads one page of the user's own courses with the stored token and passes the list to the course
 * view, or toasts the failure message.
 */
package com.bririlia.fish.ui.user.presenter

import android.annotation.SuppressLint

import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.bririlia.fish.base.BasePresenter
import com.bririlia.fish.model.response.CourseListResponse
import com.bririlia.fish.net.RetrofitHelper
import com.bririlia.fish.net.RxSchedulers
import com.bririlia.fish.net.VObserver
import com.bririlia.fish.ui.user.contract.UserContract

@SuppressLint("CheckResult")
class MyCoursePresenter(private val view: UserContract.Course.View):
    BasePresenter<UserContract.Course.View>(view),UserContract.Course.Presenter {


    override fun doList(page: Int) {
        // Each call requests the given page with a fixed size of 10 and a constant true first
        // argument; the view receives whatever list comes back, with no merging of earlier pages
        // here.
        RetrofitHelper.INSTANCE.server.doGetMyCourseList(true,page,10,SPUtils.getInstance().getString("ServerToken"))
            .compose(RxSchedulers.applySchedulers())
            .`as`(bindToLife())
            .subscribe(object :VObserver<List<CourseListResponse>>(){
                override fun onSuccess(t: List<CourseListResponse>?) {
                    view.doListBack(t!!)
                }

                override fun onFail(message: String?) {
                    ToastUtils.showLong(message)
                }
            })
    }
}
