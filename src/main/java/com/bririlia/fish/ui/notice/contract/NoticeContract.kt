/*
 * Pairs view and presenter interfaces for the notice screens: the list presenter's doList answers
 * through doListBack with the whole notice list, and the detail presenter's doDetail answers
 * through doDetailBack with one notice for an id.
 */
package com.bririlia.fish.ui.notice.contract

import com.bririlia.fish.base.BaseContract
import com.bririlia.fish.model.response.NoticeListResponse

interface NoticeContract {

    interface List{

        interface View:BaseContract.IView{
            fun doListBack(data:kotlin.collections.List<NoticeListResponse>)
        }

        interface Presenter:BaseContract.IPresenter<View>{
            fun doList()
        }
    }

    interface Detail{

        interface View: BaseContract.IView {
            fun doDetailBack(data:NoticeListResponse)
        }

        interface Presenter: BaseContract.IPresenter<View> {
            fun doDetail(id:String)
        }
    }
}
