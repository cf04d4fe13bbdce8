/*
 * Runs the search-result course query. doCourse sends the name, page and stored ServerToken
 * through the Retrofit server, then hands the returned list to the view's doCourseBack or shows a
 * long toast on failure.
 */
package com.bririlia.fish.ui.search.presenter

import android.annotation.SuppressLint
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.bririlia.fish.base.BasePresenter
import com.bririlia.fish.model.response.CourseListResponse
import com.bririlia.fish.net.RetrofitHelper
import com.bririlia.fish.net.RxSchedulers
import com.bririlia.fish.net.VObserver
import com.bririlia.fish.ui.search.contract.SearchContract

@SuppressLint("CheckResult")
class ResultPresenter (private val view: SearchContract.Result.View):
    BasePresenter<SearchContract.Result.View>(view), SearchContract.Result.Presenter {

    override fun doCourse(page: Int, name: String) {

        // The token is read from SPUtils on every call, so a token saved after login is used
        // without recreating the presenter.
        RetrofitHelper
            .INSTANCE
            .server
            .doSearchCourseList(name,true,page,10,0,SPUtils.getInstance().getString("ServerToken"))
            .compose(RxSchedulers.applySchedulers())
            .`as`(bindToLife())
            .subscribe(object : VObserver<MutableList<CourseListResponse>>(){
                override fun onSuccess(t: MutableList<CourseListResponse>?) {
                    view.doCourseBack(t!!)
                }

                // On failure the user only sees a toast; the view gets no callback, so whatever
                // list it already shows stays as it is.
                override fun onFail(message: String?) {
                    ToastUtils.showLong(message)
                }
            })
    }
}
