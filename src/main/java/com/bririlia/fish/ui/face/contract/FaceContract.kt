/*
 * Ties the face view and presenter types together; neither adds members.
 */
package com.bririlia.fish.ui.face.contract

import com.bririlia.fish.base.BaseContract

interface FaceContract {

    interface View: BaseContract.IView{

    }

    interface Presenter: BaseContract.IPresenter<View>

}
