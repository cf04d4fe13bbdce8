/*
 * Gets three pieces of home-screen data, each with its own request: banner images, a page of
 * courses and the first notice. Each request sends the stored "ServerToken" preference, goes
 * through RxSchedulers.applySchedulers, and is tied to the presenter lifecycle with bindToLife. On
 * success, each result goes to the matching Home.View callback. Failures are handled in three
 * ways: images fall back to one fixed image, courses are dropped silently, and a notice failure
 * shows a toast. The methods share no state, so they can be called in any order.
 */
package com.bririlia.fish.ui.main.presenter

import android.annotation.SuppressLint

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.bririlia.fish.base.BasePresenter
import com.bririlia.fish.model.response.CourseListResponse
import com.bririlia.fish.model.response.ImgResponse
import com.bririlia.fish.model.response.NoticeListResponse
import com.bririlia.fish.net.RetrofitHelper
import com.bririlia.fish.net.RxSchedulers
import com.bririlia.fish.net.VObserver
import com.bririlia.fish.ui.main.contract.MainContract

/**
 * CheckResult is suppressed because the subscriptions returned by subscribe are not kept;
 * bindToLife controls how long they last.
 */
@SuppressLint("CheckResult")
class HomePresenter(private val view: MainContract.Home.View) : BasePresenter<MainContract.Home.View>(view), MainContract.Home.Presenter {
    override fun doImag() {
        RetrofitHelper.INSTANCE.server.doGetHomeImg(SPUtils.getInstance().getString("ServerToken"))
                .compose(RxSchedulers.applySchedulers())
                .`as`(bindToLife())
                .subscribe(object : VObserver<List<ImgResponse>>() {
                    override fun onFail(message: String?) {
                        LogUtils.e("------onFail---")
                        // Builds a one-item list, so the view still gets a banner when the request
                        // fails.
                        var imgs = mutableListOf<ImgResponse>()
                       imgs.add(ImgResponse("http://cdn.example/html/indexImg.jpg",""))
                        view.doImgBack(imgs)
                    }

                    override fun onSuccess(data: List<ImgResponse>?) {
                        // The non-null assertion throws if the call succeeds with null data.
                        view.doImgBack(data!!)
                    }
                })
    }

    override fun doCourse(page: Int) {
        // The page size is fixed at 10, the same as in CenterPresenter.
        RetrofitHelper.INSTANCE.server.doGetHomeList(true,page,10,SPUtils.getInstance().getString("ServerToken"))
                .compose(RxSchedulers.applySchedulers())
                .`as`(bindToLife())
                .subscribe(object : VObserver<List<CourseListResponse>>() {
                    // A failure here gives the view no callback, so a page that failed is not
                    // reported to it.
                    override fun onFail(message: String?) {
                    }
                    override fun onSuccess(data: List<CourseListResponse>?) {
                        view.doCourseBack(data!!)
                    }
                })
    }

    override fun doNews() {
        RetrofitHelper.INSTANCE.server.doGetFirstNotice(SPUtils.getInstance().getString("ServerToken"))
                .compose(RxSchedulers.applySchedulers())
                .`as`(bindToLife())
                .subscribe(object : VObserver<NoticeListResponse>() {
                    override fun onFail(message: String?) {
                        // The failure message goes straight to the toast, as it comes from
                        // VObserver.
                        ToastUtils.showLong(message)

                    }
                    override fun onSuccess(data: NoticeListResponse?) {
                          view.doNewBack(data!!)
                    }
                })
    }
}
