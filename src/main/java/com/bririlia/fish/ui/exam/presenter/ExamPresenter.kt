package com.bririlia.fish.ui.exam.presenter

import android.annotation.SuppressLint
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.bririlia.fish.base.BasePresenter
import com.bririlia.fish.model.response.ExamListResponse
import com.bririlia.fish.model.response.LastAndBestResponse
import com.bririlia.fish.net.RetrofitHelper
import com.bririlia.fish.net.RxSchedulers
import com.bririlia.fish.net.VObserver
import com.bririlia.fish.ui.exam.contract.ExamContract

/**
 * Subscriptions are bound to the view's lifetime through bindToLife, so the returned handle is not
 * kept.
 */
@SuppressLint("CheckResult")
class ExamPresenter(private val view: ExamContract.List.View) : BasePresenter<ExamContract.List.View>(view),
    ExamContract.List.Presenter {

    /**
     * This holds every page loaded since page 0, as the view's list does. doLastAndBest indexes
     * into it with the view's row position.
     */
    private var data = ArrayList<ExamListResponse>()

    override fun doLastAndBest(index: Int) {
        RetrofitHelper.INSTANCE.server
            .doGetLastAndBest(data[index].id,SPUtils.getInstance().getString("myUserId"),SPUtils.getInstance().getString("ServerToken"))
            .compose(RxSchedulers.applySchedulers())
            .`as`(bindToLife())
            .subscribe(object : VObserver<LastAndBestResponse>() {
                override fun onFail(message: String?) {
                    ToastUtils.showLong(message)
                    view.doListBack(data)
                }

                override fun onSuccess(t: LastAndBestResponse?) {
                    // Only the selected exam keeps its last/best results
                    for(item in data){
                        if(item.data!=null){
                            item.data = null
                        }
                    }
                    // A success with a null body throws here.
                    data[index].data = t!!
                    view.doListBack(data)
                }
            })
    }

    override fun doList(page: Int) {
        RetrofitHelper.INSTANCE.server
            .doGetExamList(true,page,10,SPUtils.getInstance().getString("ServerToken"))
            .compose(RxSchedulers.applySchedulers())
            .`as`(bindToLife())
            .subscribe(object : VObserver<MutableList<ExamListResponse>>() {
                override fun onFail(message: String?) {
                    ToastUtils.showLong(message)
                }

                override fun onSuccess(t: MutableList<ExamListResponse>?) {
                    // An empty page leaves the current list untouched and never calls the view. A
                    // non-empty page is appended, or replaces the list when it is page 0. The view
                    // gets the list once the first entry's last/best request has answered.
                    if (t!!.isNotEmpty()) {
                        if (page == 0) data.clear()
                        data.addAll(t)
                        doLastAndBest(0)
                    }
                }
            })
    }
}
