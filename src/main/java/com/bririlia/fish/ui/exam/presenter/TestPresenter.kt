/*
 * Runs the test screen's network calls: loading questions, submitting single answers, submitting a
 * whole exam and submitting a video-course quiz. Each call reads the stored "ServerToken", applies
 * the shared schedulers, passes through bindToLife() and subscribes with a VObserver whose onFail
 * shows the message as a long toast. doExam and doRealExam differ only in the server endpoint, and
 * both hand the question list to doExamDataBack. doSubmitExam passes its string reply to doResult,
 * while doSubmitVideoExam handles success itself by leaving the screen.
 */
package com.bririlia.fish.ui.exam.presenter

import android.annotation.SuppressLint
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.bririlia.fish.base.BasePresenter
import com.bririlia.fish.model.response.ExamContentResponse
import com.bririlia.fish.net.RetrofitHelper
import com.bririlia.fish.net.RxSchedulers
import com.bririlia.fish.net.VObserver
import com.bririlia.fish.ui.exam.contract.ExamContract

/**
 * Suppresses lint's CheckResult warning, which the discarded return values of the subscribe calls
 * would otherwise raise.
 */
@SuppressLint("CheckResult")
class TestPresenter(private val view: ExamContract.Test.View) : BasePresenter<ExamContract.Test.View>(view),
    ExamContract.Test.Presenter {

    override fun doRealExam(id: String) {
        RetrofitHelper.INSTANCE.server
            .doRealExam(id,SPUtils.getInstance().getString("ServerToken"))
            .compose(RxSchedulers.applySchedulers())
            .`as`(bindToLife())
            .subscribe(object:VObserver<MutableList<ExamContentResponse>>(){
                override fun onFail(message: String?) {
                    ToastUtils.showLong(message)
                }

                // The success body must be non-null: t!! throws before the view is called if it is
                // not.
                override fun onSuccess(t: MutableList<ExamContentResponse>?) {
                    view.doExamDataBack(t!!)
                }
            })
    }

    override fun doExam(id: String) {
        RetrofitHelper.INSTANCE.server
            .doExam(id,SPUtils.getInstance().getString("ServerToken"))
            .compose(RxSchedulers.applySchedulers())
            .`as`(bindToLife())
            .subscribe(object:VObserver<MutableList<ExamContentResponse>>(){
                override fun onFail(message: String?) {
                    ToastUtils.showLong(message)
                }

                override fun onSuccess(t: MutableList<ExamContentResponse>?) {
                    view.doExamDataBack(t!!)
                }
            })
    }

    override fun doSubmit(id: String, answer: String) {
        RetrofitHelper.INSTANCE.server
            .doSubmitOne(id,answer,SPUtils.getInstance().getString("ServerToken"))
            .compose(RxSchedulers.applySchedulers())
            .`as`(bindToLife())
            .subscribe(object : VObserver<Any>() {
                // A successful single-answer submit changes nothing on screen. Only a failure
                // becomes visible, as a toast.
                override fun onSuccess(t: Any?) {

                }

                override fun onFail(message: String?) {
                    ToastUtils.showLong(message)
                }
            })
    }

    override fun doSubmitExam(id: String) {
        RetrofitHelper.INSTANCE.server
            .doSubmitExam(id,SPUtils.getInstance().getString("ServerToken"))
            .compose(RxSchedulers.applySchedulers())
            .`as`(bindToLife())
            .subscribe(object: VObserver<String>() {
                override fun onFail(message: String?) {
                    ToastUtils.showLong(message)
                }

                // The server's string reply is passed unchanged to doResult. Interpreting it is
                // left to the view.
                override fun onSuccess(t: String?) {
                    view.doResult(t!!)
                }
            })
    }

    override fun doSubmitVideoExam(answer: String, courseId: String, subCourseId: String) {
        RetrofitHelper.INSTANCE.server
            .doSubmitVideoExam(answer,courseId,subCourseId,SPUtils.getInstance().getString("ServerToken"))
            .compose(RxSchedulers.applySchedulers())
            .`as`(bindToLife())
            .subscribe(object: VObserver<String>() {
                override fun onFail(message: String?) {
                    ToastUtils.showLong(message)
                }

                // This requires the view to be a Fragment still attached to an activity, since the
                // cast and activity!! throw otherwise. Pressing back on that activity closes the
                // test right after the congratulation toast.
                override fun onSuccess(t: String?) {
                    ToastUtils.showLong("恭喜完成测试 完成了本课时的学习")
                    (view as Fragment).activity!!.onBackPressed()
                }
            })
    }
}
