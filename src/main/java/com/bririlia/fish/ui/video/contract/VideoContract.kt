/*
 * Declares the presenter operations and view callbacks for a video screen: study progress, upload
 * and file checks, a countdown, exams, a payment check and completion on one side, and result
 * callbacks on the other.
 */
package com.bririlia.fish.ui.video.contract

import android.widget.TextView

import com.bririlia.fish.base.BaseContract

interface VideoContract {
    interface Presenter : BaseContract.IPresenter<View> {
        fun doStudy(courseid: String, subcourseid: String, stdtime: String, over: Boolean)
        fun doUpload(localPath: String, isSilent: Boolean, videoId: String)
        fun doCheck(fileName: String, isSilent: Boolean, videoId: String)
        /**
         * The presenter is handed the TextView itself, so it updates that widget directly rather
         * than through a view callback.
         */
        fun doCountDown(tv: TextView)
        fun doSubmitVideoExam(answer: String, courseId: String, subCourseId: String)
        fun doRealExam(id: String)
        fun checkPay()
        fun doVideoOver(userId: String, courseId: String, subcourseId: String)
    }

    interface View : BaseContract.IView {
        fun doStudySuccess(flag: Boolean)
        fun shouldStop(): Boolean
        fun doPay()
        fun doCountOver()
        fun doCheckSuccess(flag: Boolean, isSilent: Boolean, msg: String)
        fun doNext(isSuccess: Boolean)
    }
}
