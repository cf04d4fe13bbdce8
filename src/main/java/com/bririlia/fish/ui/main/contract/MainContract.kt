/*
 * Groups the view and presenter interfaces for the main screen and its Home, My, Center and Order
 * sections. In each pair, the presenter has the request methods and the view has the callbacks.
 * The presenters shown here call the matching callback with the network result; for example,
 * Home's doCourse(page) ends in doCourseBack(list). In Order, both sides are named getList: an
 * order id goes in and a course list comes back.
 */
package com.bririlia.fish.ui.main.contract

import com.bririlia.fish.base.BaseContract
import com.bririlia.fish.model.response.CourseListResponse
import com.bririlia.fish.model.response.ImgResponse
import com.bririlia.fish.model.response.NoticeListResponse
import com.bririlia.fish.model.response.UserDetailResponse

interface MainContract {
    /**
     * The top-level pair adds no methods beyond the base contracts.
     */
    interface View : BaseContract.IView
    interface Presenter : BaseContract.IPresenter<View>

    interface Home {
        interface View : BaseContract.IView{
            fun doNewBack(data:NoticeListResponse)
            fun doCourseBack(data:List<CourseListResponse>)
            fun doImgBack(data:List<ImgResponse>)

        }
        interface Presenter : BaseContract.IPresenter<Home.View>{
            fun doNews()
            fun doCourse(page:Int)
            fun doImag()
        }

    }
    interface My {
        interface View : BaseContract.IView{
            fun doUserBack(data: UserDetailResponse)
            /**
             * Gets the plain string that doProofUrl returns from the server.
             */
            fun doProofUrlBack(data:String)
        }
        interface Presenter : BaseContract.IPresenter<My.View>{
            fun doUserDetail()
            fun doProofUrl()
        }

    }

    interface Center {
        interface View : BaseContract.IView{
            fun doCourseBack(data:List<CourseListResponse>)
        }
        interface Presenter : BaseContract.IPresenter<Center.View>{
            /**
             * CenterPresenter sends type in the list request along with page, so the two together
             * choose which courses come back.
             */
            fun doCourse(page:Int,type:Int)
        }

    }
    interface Order {
        interface View : BaseContract.IView{
            fun getList(data:List<CourseListResponse>)
        }
        interface Presenter : BaseContract.IPresenter<Order.View>{
            fun getList(orderId:String)
        }

    }
}
