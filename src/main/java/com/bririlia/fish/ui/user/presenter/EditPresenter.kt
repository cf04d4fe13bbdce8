/*
 * Drives the profile edit screen over the shared Retrofit service. Each method sends one request
 * with the token stored under ServerToken, runs it through the shared schedulers and the
 * presenter's lifetime binding, and hands the decoded result to one Edit.View callback. The image
 * methods wrap a local file as a multipart part before sending, and doSaveUser merges the edited
 * values into the previously loaded UserDetailResponse. Failures show a long toast, except in
 * doSchool. No state is kept between calls, so when saving, the screen must pass back the detail
 * it got from doUserBack.
 */
package com.bririlia.fish.ui.user.presenter

import android.annotation.SuppressLint

import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.bririlia.fish.base.BasePresenter
import com.bririlia.fish.model.response.IDCardResponse
import com.bririlia.fish.model.response.SchoolListResponse
import com.bririlia.fish.model.response.UserDetailResponse
import com.bririlia.fish.net.RetrofitHelper
import com.bririlia.fish.net.RxSchedulers
import com.bririlia.fish.net.VObserver
import com.bririlia.fish.ui.user.contract.UserContract

import java.io.File
import java.util.UUID

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

@SuppressLint("CheckResult")
class EditPresenter(private val view: UserContract.Edit.View):
    BasePresenter<UserContract.Edit.View>(view),UserContract.Edit.Presenter{

    override fun doSaveUser(
        id: String,
        avatar: String,
        name: String,
        sex: Int,
        mobile: String,
        idCard: String,
        schoolID: String,
        schoolName:String,
        old: UserDetailResponse) {
        // The argument order follows the service signature: school ID and name first, then the
        // edited id, avatar, name and sex, then old's untouched fields with mobile and idCard
        // placed among them, and the token last.
        RetrofitHelper.INSTANCE.server.doSaveUser(
            schoolID,schoolName,id, avatar, name, sex,
            old.birthday, old.loginName, old.pwd, old.lastLogin, old.personID,
            old.userType, mobile,
            idCard, old.avatarCheck, old.enabled, old.createDate, old.creater,
            old.updater, old.updaterDate, old.province, old.city,
            old.area, old.address, old.village, old.alladdress,
            SPUtils.getInstance().getString("ServerToken"))
            .compose(RxSchedulers.applySchedulers() )
            .`as`(bindToLife() )
            .subscribe(object :VObserver<Any>(){
                override fun onSuccess(t: Any?) {
                    view.doSuccess()
                }

                override fun onFail(message: String?) {
                    ToastUtils.showLong(message)
                }
            })
    }

    /**
     * Sends the same check request as doCheckEdit and reports through the same callback.
     */
    override fun doGetUserImg(idCard:String) {
        RetrofitHelper.INSTANCE.server.doCheckEdit(SPUtils.getInstance().getString("ServerToken"))
            .compose(RxSchedulers.applySchedulers() )
            .`as`(bindToLife() )
            .subscribe(object :VObserver<String>(){
                override fun onSuccess(t: String?) {
                    view.doCheckResult(t!!)
                }

                override fun onFail(message: String?) {
                    ToastUtils.showLong(message)
                }

            })
    }

    override fun doCheckEdit() {
        RetrofitHelper.INSTANCE.server.doCheckEdit(SPUtils.getInstance().getString("ServerToken"))
            .compose(RxSchedulers.applySchedulers() )
            .`as`(bindToLife() )
            .subscribe(object :VObserver<String>(){
                override fun onSuccess(t: String?) {
                    view.doCheckResult(t!!)
                }

                override fun onFail(message: String?) {
                    ToastUtils.showLong(message)
                }

            })
    }

    override fun doUserDetail() {
        // The user is identified by the ID stored under myUserId, so that preference must be set
        // before this screen loads.
        RetrofitHelper.INSTANCE.server.doGetUserDetail(SPUtils.getInstance().getString("myUserId"),SPUtils.getInstance().getString("ServerToken"))
            .compose(RxSchedulers.applySchedulers())
            .`as`(bindToLife())
            .subscribe(object : VObserver<UserDetailResponse>(){
                override fun onSuccess(t: UserDetailResponse?) {
                    view.doUserBack(t!!)
                }

                override fun onFail(message: String?) {
                    ToastUtils.showLong(message)
                }
            })
    }

    override fun doImage(path: String) {
        // The body is streamed from the file at path with a generic image media type, whatever the
        // file's real format.
        val requestBody: RequestBody = RequestBody.create(MediaType.parse("image/*"), File(path))
        // The part is named file and gets a fresh random name ending in .jpg on every call, so
        // each upload sends a different name.
        val filePart = MultipartBody.Part.createFormData("file",UUID.randomUUID().toString()+".jpg",requestBody)
        RetrofitHelper.INSTANCE.server.doImage(SPUtils.getInstance().getString("ServerToken"),filePart)
            .compose(RxSchedulers.applySchedulers())
            .`as`(bindToLife())
            .subscribe(object :VObserver<String>(){
                override fun onSuccess(t: String?) {
                    view.doImageBack(t!!)
                }

                override fun onFail(message: String?) {
                    ToastUtils.showLong(message)
                }
            })
    }


    override fun doIDImage(path: String) {
        val requestBody: RequestBody = RequestBody.create(MediaType.parse("image/*"), File(path))
        val filePart = MultipartBody.Part.createFormData("file",UUID.randomUUID().toString()+".jpg",requestBody)
        RetrofitHelper.INSTANCE.server.doIDImage(SPUtils.getInstance().getString("ServerToken"),filePart)
            .compose(RxSchedulers.applySchedulers())
            .`as`(bindToLife())
            .subscribe(object :VObserver<IDCardResponse>(){
                override fun onSuccess(t: IDCardResponse?) {
                    // Only the avatar field of the ID card response reaches the view.
                    view.doIDImageBack(t!!.avatar)
                }

                override fun onFail(message: String?) {
                    ToastUtils.showLong(message)
                }
            })
    }

    override fun doSchool(text: String) {
        // Sends the typed text as the search term, with a fixed second argument and false in place
        // of the user token.
        RetrofitHelper.INSTANCE.server.doSchoolList(text,"1234554321",false)
            .compose(RxSchedulers.applySchedulers())
            .`as`(bindToLife())
            .subscribe(object :VObserver<List<SchoolListResponse>>(){
                override fun onSuccess(t: List<SchoolListResponse>?) {
                    view.doSchoolBack(t!!)
                }

                // Failures are ignored here: there is no toast and no callback, so the view gets
                // no call at all.
                override fun onFail(message: String?) {
                }
            })
    }


}
