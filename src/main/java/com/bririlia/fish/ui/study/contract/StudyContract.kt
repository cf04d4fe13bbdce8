/*
 * Pairs a study-list view with its presenter: doTime requests records for a user and course, and
 * doTimeBack delivers them.
 */
package com.bririlia.fish.ui.study.contract

import com.bririlia.fish.base.BaseContract
import com.bririlia.fish.model.response.StudyListResponse

interface StudyContract {
    interface View : BaseContract.IView {
        fun doTimeBack(data: List<StudyListResponse>)
    }

    interface Presenter : BaseContract.IPresenter<View> {
        fun doTime(userID: String, courseID: String)
    }
}
