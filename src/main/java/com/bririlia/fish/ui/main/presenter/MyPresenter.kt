/*
 * Loads user details and a proof URL for the My view. The user-detail call sends both the
 * "myUserId" and "ServerToken" preferences, while the proof call sends only the token. Both go
 * through RxSchedulers.applySchedulers and bindToLife, and then pass their result to doUserBack or
 * doProofUrlBack. A failed user-detail request is ignored, but a failed proof request shows its
 * message as a toast.
 */
package com.bririlia.fish.ui.main.presenter

import android.annotation.SuppressLint

import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.bririlia.fish.base.BasePresenter
import com.bririlia.fish.model.response.UserDetailResponse
import com.bririlia.fish.net.RetrofitHelper
import com.bririlia.fish.net.RxSchedulers
import com.bririlia.fish.net.VObserver
import com.bririlia.fish.ui.main.contract.MainContract

@SuppressLint("CheckResult")
class MyPresenter(private val view: MainContract.My.View) : BasePresenter<MainContract.My.View>(view), MainContract.My.Presenter {

    override fun doUserDetail() {
        // The user id and the token are read when the request is made, so changes to the stored
        // values apply to the next call.
        RetrofitHelper.INSTANCE.server.doGetUserDetail(SPUtils.getInstance().getString("myUserId"),SPUtils.getInstance().getString("ServerToken"))
                .compose(RxSchedulers.applySchedulers())
                .`as`(bindToLife())
                .subscribe(object : VObserver<UserDetailResponse>() {
                    // A failure is dropped, so the view gets no user data and no error.
                    override fun onFail(message: String?) {
                    }

                    override fun onSuccess(data: UserDetailResponse?) {
                            // The non-null assertion throws if the call succeeds with null data.
                            view.doUserBack(data!!)
                    }
                })
    }

    override fun doProofUrl() {
        RetrofitHelper.INSTANCE.server.doProofUrl(SPUtils.getInstance().getString("ServerToken"))
                .compose(RxSchedulers.applySchedulers())
                .`as`(bindToLife())
                .subscribe(object : VObserver<String>() {
                    override fun onFail(message: String?) {
                        ToastUtils.showLong(message)
                    }

                    override fun onSuccess(data: String?) {
                          // The server's string is passed on as is; a null string makes the
                          // assertion throw.
                          view.doProofUrlBack(data!!)
                    }
                })
    }


}
