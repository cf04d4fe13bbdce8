/*
 * Declares the MVP contracts for the search screens: Search has only the base view and presenter
 * roles, while Result pairs the presenter's doCourse(page, name) request with the view's
 * doCourseBack callback.
 */
package com.bririlia.fish.ui.search.contract

import com.bririlia.fish.base.BaseContract
import com.bririlia.fish.model.response.CourseListResponse

interface SearchContract {

    interface Search {

        interface View : BaseContract.IView
        interface Presenter : BaseContract.IPresenter<View>
    }

    interface Result {

        interface View : BaseContract.IView {
            fun doCourseBack(data: MutableList<CourseListResponse>)
        }
        interface Presenter : BaseContract.IPresenter<View> {
            fun doCourse(page: Int, name: String)
        }
    }
}
