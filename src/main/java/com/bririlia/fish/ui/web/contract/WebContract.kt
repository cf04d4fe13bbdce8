package com.bririlia.fish.ui.web.contract

import com.bririlia.fish.base.BaseContract

/**
 * Pairs the web screen's view and presenter, adding nothing to the base contracts.
 */
interface WebContract {

    interface View: BaseContract.IView{

    }

    interface Presenter: BaseContract.IPresenter<View>

}
