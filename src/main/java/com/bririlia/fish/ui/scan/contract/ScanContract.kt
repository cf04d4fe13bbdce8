package com.bririlia.fish.ui.scan.contract

import com.bririlia.fish.base.BaseContract

/**
 * Pairs the two scan screens' view and presenter, adding nothing to the base contracts.
 */
interface ScanContract {

    interface View: BaseContract.IView{

    }

    interface Presenter: BaseContract.IPresenter<View>

}
