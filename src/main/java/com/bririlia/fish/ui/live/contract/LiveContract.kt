/*
 * Pairs the live-list view and presenter: the presenter's doList fetches a page by index, and the
 * view receives it through doDataBack.
 */
package com.bririlia.fish.ui.live.contract

import com.bririlia.fish.base.BaseContract
import com.bririlia.fish.model.response.LiveListResponse

interface LiveContract {
    interface View : BaseContract.IView {
        fun doDataBack(data: MutableList<LiveListResponse>)
    }

    interface Presenter : BaseContract.IPresenter<View> {
        //获取直播列表
        fun doList(index: Int)
    }
}
