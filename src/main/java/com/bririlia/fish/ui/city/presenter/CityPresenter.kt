/*
 * Fetches the province list, and the cities for a province id, over Retrofit. Each request sends
 * the token saved under "ServerToken" in SPUtils. Each call then applies
 * RxSchedulers.applySchedulers, ties the subscription to the presenter's lifetime through
 * bindToLife, and shows a long toast with the failure message. Both success paths hand their list
 * to the same view method, doProvinceBack, so the view gets province and city lists through one
 * callback.
 */
package com.bririlia.fish.ui.city.presenter

import android.annotation.SuppressLint

import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.bririlia.fish.base.BasePresenter
import com.bririlia.fish.model.response.ProvinceResponse
import com.bririlia.fish.net.RetrofitHelper
import com.bririlia.fish.net.RxSchedulers
import com.bririlia.fish.net.VObserver
import com.bririlia.fish.ui.city.contract.CityContract

/**
 * The lint check on unused subscribe results is turned off for the whole class, since neither
 * subscribe call keeps its return value.
 */
@SuppressLint("CheckResult")
class CityPresenter(private val view: CityContract.View) :
    BasePresenter<CityContract.View>(view), CityContract.Presenter {

    override fun doProvince() {
        RetrofitHelper.INSTANCE.server.doGetProvince(SPUtils.getInstance().getString("ServerToken"))
            .compose(RxSchedulers.applySchedulers())
            .`as`(bindToLife())
            .subscribe(object : VObserver<List<ProvinceResponse>>(){
                override fun onFail(message: String?) {
                    ToastUtils.showLong(message)
                }

                override fun onSuccess(t: List<ProvinceResponse>?) {
                    mView.doProvinceBack(t!!)
                }
            })
    }

    override fun doCity(pId: String) {
        // pId goes first and the token second, the reverse of what doProvince sends apart from the
        // token.
        RetrofitHelper.INSTANCE.server.doGetCity(pId, SPUtils.getInstance().getString("ServerToken"))
            .compose(RxSchedulers.applySchedulers())
            .`as`(bindToLife())
            .subscribe(object : VObserver<List<ProvinceResponse>>(){
                override fun onFail(message: String?) {
                    ToastUtils.showLong(message)
                }

                override fun onSuccess(t: List<ProvinceResponse>?) {
                    mView.doProvinceBack(t!!)
                }
            })
    }
}
