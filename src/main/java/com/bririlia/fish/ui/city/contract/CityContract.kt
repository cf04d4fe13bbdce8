/*
 * Declares the view and presenter pair for province and city lookup, where both requests report
 * back through doProvinceBack.
 */
package com.bririlia.fish.ui.city.contract

import com.bririlia.fish.base.BaseContract
import com.bririlia.fish.model.response.ProvinceResponse

interface CityContract {
    interface View : BaseContract.IView {

        fun doProvinceBack(data: List<ProvinceResponse>)
    }

    interface Presenter : BaseContract.IPresenter<View> {

        fun doProvince()

        fun doCity(pId: String)
    }
}
