/*
 * Groups the view and presenter pairs for three exam screens: a paged exam list, an exam detail
 * view and a test screen. Each presenter method issues a request whose result comes back through
 * the matching View callback. For example, doList and doLastAndBest both end in doListBack, and
 * doSubmitExam ends in doResult.
 */
package com.bririlia.fish.ui.exam.contract

import com.bririlia.fish.base.BaseContract
import com.bririlia.fish.model.response.ExamContentResponse
import com.bririlia.fish.model.response.ExamDetailResponse
import com.bririlia.fish.model.response.ExamListResponse

interface ExamContract{
    interface List{
        interface View:BaseContract.IView{
            fun doListBack(data:MutableList<ExamListResponse>)
        }

        interface Presenter: BaseContract.IPresenter<View>{
            /**
             * index is a position in the presenter's accumulated list, not an exam id.
             */
            fun doLastAndBest(index:Int)
            fun doList(page:Int)
        }
    }

    interface Watch{
        interface View:BaseContract.IView{
            fun doExamDetailBack(data: ExamDetailResponse)
        }
        interface Presenter:BaseContract.IPresenter<View>{
            fun doExamDetail(id:String)
        }
    }

    interface Test{
        interface View:BaseContract.IView{
            fun doExamDataBack(data:MutableList<ExamContentResponse>)
            fun doResult(result:String)
        }
        interface Presenter:BaseContract.IPresenter<View>{
            fun doExam(id:String)
            fun doRealExam(id:String)
            fun doSubmit(id:String,answer:String)
            fun doSubmitExam(id:String)
            fun doSubmitVideoExam(answer:String,courseId:String,subCourseId:String)
        }
    }
}
