/*
 * Declares the view and presenter interface pairs for the user screens, grouped by screen. Each
 * screen calls its presenter's request methods, and the presenter answers through the matching
 * view callbacks once the network result arrives. Each presenter extends BaseContract.IPresenter
 * bound to its own View type, so a presenter only reaches the callbacks of its own screen.
 */
package com.bririlia.fish.ui.user.contract

import android.widget.TextView

import com.bririlia.fish.base.BaseContract
import com.bririlia.fish.model.response.CourseListResponse
import com.bririlia.fish.model.response.ProofResponse
import com.bririlia.fish.model.response.SchoolListResponse
import com.bririlia.fish.model.response.UserDetailResponse

interface UserContract {


    interface Common{

        interface View: BaseContract.IView{
            fun doInfoBack(data:String)
        }

        interface Presenter: BaseContract.IPresenter<View>{
            fun doInfo()
        }
    }



    interface Edit{

        interface View: BaseContract.IView{
            fun doSuccess()
            fun doUserBack(data:UserDetailResponse)
            fun doCheckResult(data:String)
            fun doImageBack(fileName:String)
            fun doIDImageBack(fileName:String)
            fun doSchoolBack(data:List<SchoolListResponse>)
        }

        interface Presenter: BaseContract.IPresenter<View>{
            /**
             * old supplies every field the screen does not edit, so the save request carries the
             * full user record.
             */
            fun doSaveUser(id:String, avatar:String, name:String, sex:Int, mobile:String,
                           idCard:String,schoolID:String,schoolName:String,old:UserDetailResponse)
            fun doUserDetail()
            fun doCheckEdit()
            fun doImage(path:String)
            fun doIDImage(path:String)
            fun doGetUserImg(idCard: String)
            fun doSchool(text:String)
        }
    }

    interface Proof{

        interface View: BaseContract.IView{
            fun doProofBack(data: ProofResponse)
        }

        interface Presenter: BaseContract.IPresenter<View>{
            fun doProof()
        }
    }

    interface Password{

        interface View: BaseContract.IView{
            fun doCountOver()
            fun doSuccess(isSuccess:Boolean,message:String)
            /**
             * The password presenter polls this on every countdown tick; returning true ends the
             * countdown and suppresses doCountOver.
             */
            fun shouldStop():Boolean
        }

        interface Presenter: BaseContract.IPresenter<View>{
            fun doCountDown(tv: TextView)
            fun doUpload(idCard:String,pwd:String,fileName:String)
            fun doChange(idCard: String,pwd: String,fileName:String)
        }
    }

    interface Course{

        interface View: BaseContract.IView{
            fun doListBack(data: List<CourseListResponse>)
        }

        interface Presenter: BaseContract.IPresenter<View>{
            /**
             * page is passed straight to the course-list request, which asks for 10 entries per
             * page.
             */
            fun doList(page:Int)
        }
    }

}
