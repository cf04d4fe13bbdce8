/*
 * Declares how the register screen and its presenter talk. Upload results come back through
 * doUpload, and school search results come back through doSchoolBack. The presenter's countdown
 * polls shouldStop to decide whether to keep ticking. doCountOver tells the view that the
 * countdown ended or that registration failed.
 */
package com.bririlia.fish.ui.register.contract

import android.widget.TextView

import com.bririlia.fish.base.BaseContract
import com.bririlia.fish.model.response.SchoolListResponse

interface RegisterContract {
    interface View: BaseContract.IView {

        fun doUpload(flag: Boolean, text: String)

        fun doSchoolBack(data: List<SchoolListResponse>)

        fun shouldStop(): Boolean

        fun doCountOver()

    }

    interface Presenter: BaseContract.IPresenter<View> {

        fun doUpload(localPath: String)

        fun doSchool(text: String)

        fun doCountDown(tv: TextView)

        fun doRegister(loginName: String, fullName: String, idCard: String, avatarCheck: String, avatar: String, pwd: String,
                       userType: Int,phoneNum:String,schoolId:String, schoolName: String)

    }

}
