/*
 * Drives the lesson screen's server calls and the face-check countdown. Each request sends the
 * stored ServerToken, runs on the io pool with results on the main thread, and is bound to the
 * view's lifecycle. Some calls chain: a successful upload passes the photo URL to doCheck, and a
 * recorded lesson end leads to doRealExam, whose result tells the view whether a quiz follows. The
 * countdown's Disposable is kept in count so a new countdown replaces a running one.
 */
package com.bririlia.fish.ui.video.presenter

import android.annotation.SuppressLint
import android.text.Html
import android.widget.TextView

import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.bririlia.fish.base.BasePresenter
import com.bririlia.fish.model.response.ExamContentResponse
import com.bririlia.fish.net.IObserver
import com.bririlia.fish.net.RetrofitHelper
import com.bririlia.fish.net.RxSchedulers
import com.bririlia.fish.net.VObserver
import com.bririlia.fish.ui.video.contract.VideoContract

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import java.io.File
import java.util.UUID
import java.util.concurrent.TimeUnit

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

@SuppressLint("CheckResult")
class VideoPresenter(private val view: VideoContract.View) : BasePresenter<VideoContract.View>(view), VideoContract.Presenter {

    /**
     * Holds the running countdown so doCountDown can cancel it before starting another and the
     * tick itself can stop it.
     */
    private var count: Disposable? = null

    override fun doStudy(courseid: String, subcourseid: String, stdtime: String, over: Boolean) {
        // over marks the report sent when the video completes; stdtime is the number of seconds
        // played since the previous report.
        RetrofitHelper.INSTANCE.server
            .doStudy(courseid, subcourseid, stdtime, over, SPUtils.getInstance().getString("ServerToken"))
            .compose(RxSchedulers.applySchedulers())
            .`as`(bindToLife())
            .subscribe(object : VObserver<Any>() {
                override fun onSuccess(t: Any?) {
                    // Reports success whether or not over was set; the view decides from its own
                    // state whether this was the lesson's final report.
                    view.doStudySuccess(true)
                }

                override fun onFail(message: String?) {
                    ToastUtils.showLong(message)
                    view.doStudySuccess(false)
                }
            })
    }

    override fun doUpload(localPath: String, isSilent: Boolean, videoId: String) {
        // The file at localPath is sent as a multipart part named file under a random UUID-based
        // .jpg name, so uploads do not share a file name.
        val requestBody: RequestBody = RequestBody.create(MediaType.parse("image/*"), File(localPath))
        val body = MultipartBody.Part.createFormData("file", UUID.randomUUID().toString() + ".jpg", requestBody)
        RetrofitHelper.INSTANCE.server
            .doImage(SPUtils.getInstance().getString("ServerToken"), body)
            .compose(RxSchedulers.applySchedulers())
            .`as`(bindToLife())
            .subscribe(object : VObserver<String>() {
                override fun onSuccess(t: String?) {
                    // The uploaded photo's URL is what the face check compares.
                    doCheck(t!!, isSilent, videoId)
                }

                override fun onFail(message: String?) {
                    // A failed upload counts as a failed check, so the view shows the message and
                    // starts a new check.
                    view.doCheckSuccess(false, isSilent, message ?: "")
                }
            })
    }

    override fun doCheck(fileName: String, isSilent: Boolean, videoId: String) {
        RetrofitHelper.INSTANCE.server
            .doCheckFace(fileName, videoId, SPUtils.getInstance().getString("ServerToken"))
            .compose(RxSchedulers.applySchedulers())
            .`as`(bindToLife())
            .subscribe(object : IObserver<Boolean>() {
                override fun onSuccess(t: Boolean?, message: String?) {
                    // Only an explicit true passes; a null or false data field counts as a failed
                    // check, with the server's message shown.
                    view.doCheckSuccess(t == true, isSilent, message ?: "")
                }

                override fun onFail(message: String?) {
                    view.doCheckSuccess(false, isSilent, message ?: "")
                }
            })
    }

    override fun doCountDown(tv: TextView) {
        if (count != null) {
            count!!.dispose()
        }

        // interval emits 0, 1, 2 and so on each second from the start, and the map turns these
        // into seconds left, e.g. the fourth tick (3) shows 8.
        count = Observable.interval(0, 1, TimeUnit.SECONDS)
            .take(12)//共12次，从11倒数到0
            .compose(RxSchedulers.applySchedulers())
            .map { aLong -> 11 - aLong }
            .`as`(bindToLife())
            .subscribe(object : Consumer<Long> {
                override fun accept(aLong: Long) {
                    // Once the view reports that a photo is being taken, the countdown is
                    // cancelled instead of updating the text.
                    if (!view.shouldStop()) {
                        tv.text = Html.fromHtml("检测拍照倒计时 <font color='#0077F0'>$aLong</>   秒")
                    } else {
                        count!!.dispose()
                    }

                    // At the last tick (0 seconds left) the view is told time ran out, unless a
                    // photo was already requested.
                    if (aLong.toInt() == 0 && !view.shouldStop()) {
                        view.doCountOver()
                    }
                }
            })
    }

    override fun doSubmitVideoExam(answer: String, courseId: String, subCourseId: String) {
        RetrofitHelper.INSTANCE.server
            .doSubmitVideoExam(answer, courseId, subCourseId, SPUtils.getInstance().getString("ServerToken"))
            .compose(RxSchedulers.applySchedulers())
            .`as`(bindToLife())
            .subscribe(object : VObserver<String>() {
                override fun onSuccess(t: String?) {
                    // On success the text the server returned is shown as the toast.
                    ToastUtils.showLong(t)
                }

                override fun onFail(message: String?) {
                    ToastUtils.showLong(message)
                }
            })
    }

    override fun doRealExam(id: String) {
        RetrofitHelper.INSTANCE.server
            .doRealExam(id, SPUtils.getInstance().getString("ServerToken"))
            .compose(RxSchedulers.applySchedulers())
            .`as`(bindToLife())
            .subscribe(object : VObserver<MutableList<ExamContentResponse>>() {
                override fun onSuccess(t: MutableList<ExamContentResponse>?) {
                    // A lesson without quiz questions has nothing more to do.
                    view.doNext(!t.isNullOrEmpty())
                }

                override fun onFail(message: String?) {
                    ToastUtils.showLong(message)
                    // A failed quiz request sends the view back, as happens when the lesson has no
                    // questions.
                    view.doNext(false)
                }
            })
    }

    /**
     * A paid user passes like a face check, so the view starts playing.
     */
    override fun checkPay() {
        RetrofitHelper.INSTANCE.server
            .checkPay(SPUtils.getInstance().getString("ServerToken"))
            .compose(RxSchedulers.applySchedulers())
            .`as`(bindToLife())
            .subscribe(object : VObserver<Boolean>() {
                override fun onSuccess(t: Boolean?) {
                    // A null or false result sends the user to the pay page.
                    if (t == true) view.doCheckSuccess(true, true, "") else view.doPay()
                }

                override fun onFail(message: String?) {
                    // On failure nothing is played or opened; only the message is shown.
                    ToastUtils.showLong(message)
                }
            })
    }

    override fun doVideoOver(userId: String, courseId: String, subcourseId: String) {
        RetrofitHelper.INSTANCE.server
            .doVideoOver(userId, courseId, subcourseId, SPUtils.getInstance().getString("ServerToken"))
            .compose(RxSchedulers.applySchedulers())
            .`as`(bindToLife())
            .subscribe(object : VObserver<Any>() {
                override fun onSuccess(t: Any?) {
                    // The lesson's quiz follows once the lesson is recorded as over.
                    doRealExam(subcourseId)
                }

                override fun onFail(message: String?) {
                    ToastUtils.showLong(message)
                }
            })
    }
}
