/*
 * Loads one page of courses of a given type for the Center view and passes the list to the view.
 * The request sends the stored "ServerToken" preference, goes through
 * RxSchedulers.applySchedulers, and is tied to the presenter's lifecycle by bindToLife.
 */
package com.bririlia.fish.ui.main.presenter

import android.annotation.SuppressLint

import com.blankj.utilcode.util.SPUtils
import com.bririlia.fish.base.BasePresenter
import com.bririlia.fish.model.response.CourseListResponse
import com.bririlia.fish.net.RetrofitHelper
import com.bririlia.fish.net.RxSchedulers
import com.bririlia.fish.net.VObserver
import com.bririlia.fish.ui.main.contract.MainContract

@SuppressLint("CheckResult")
class CenterPresenter(private val view: MainContract.Center.View) : BasePresenter<MainContract.Center.View>(view), MainContract.Center.Presenter {
    override fun doCourse(page: Int, type: Int) {
        // The page size is fixed at 10, and the leading true is passed on unchanged.
        RetrofitHelper.INSTANCE.server.doGetCourseList(true,page,10,type,SPUtils.getInstance().getString("ServerToken"))
                .compose(RxSchedulers.applySchedulers())
                .`as`(bindToLife())
                .subscribe(object : VObserver<List<CourseListResponse>>() {
                    // A failure is dropped, so the view gets no callback and keeps whatever it
                    // showed before.
                    override fun onFail(message: String?) {
                    }
                    override fun onSuccess(data: List<CourseListResponse>?) {
                        // The non-null assertion throws if the call succeeds with null data.
                        view.doCourseBack(data!!)
                    }
                })
    }

}
