/*
 * Drives the register screen: school lookup, avatar upload, a twelve-tick countdown and
 * registration. Each network call applies RxSchedulers.applySchedulers and bindToLife, then
 * reports through RegisterContract.View callbacks. The countdown handle is the only state kept
 * between calls. A successful registration saves the session values, including the ServerToken the
 * notice presenters read, and then needs the view to be an attached Fragment.
 */
package com.bririlia.fish.ui.register.presenter

import android.annotation.SuppressLint
import android.text.Html
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.navigation.Navigation

import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.bririlia.fish.R
import com.bririlia.fish.base.BasePresenter
import com.bririlia.fish.model.response.LoginResponseBody
import com.bririlia.fish.model.response.SchoolListResponse
import com.bririlia.fish.net.RetrofitHelper
import com.bririlia.fish.net.RxSchedulers
import com.bririlia.fish.net.VObserver
import com.bririlia.fish.ui.register.contract.RegisterContract

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import java.io.File
import java.util.UUID
import java.util.concurrent.TimeUnit

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

@SuppressLint("CheckResult")
class RegisterPresenter(private val view: RegisterContract.View) : BasePresenter<RegisterContract.View>(view), RegisterContract.Presenter {


    /**
     * Handle of the running countdown. It stays null until doCountDown first runs, and it lets a
     * new countdown, or the tick handler itself, dispose the timer.
     */
    private var count: Disposable? = null

    override fun doSchool(text: String) {

        RetrofitHelper.INSTANCE.server.doSchoolList(text,"API_KEY_PLACEHOLDER",false)
            .compose(RxSchedulers.applySchedulers())
            .`as`(bindToLife())
            .subscribe(object : VObserver<List<SchoolListResponse>>() {

                override fun onSuccess(t: List<SchoolListResponse>?) {

                    view.doSchoolBack(t!!)
                }

                // Failures are dropped, so the view gets no callback and no toast.
                override fun onFail(message: String?) { }
            })
    }



    override fun doRegister(loginName: String, fullName: String, idCard: String,
                            avatarCheck: String, avatar: String, pwd: String, userType: Int,phoneNum:String,schoolId: String,
                            schoolName: String) {

        RetrofitHelper.INSTANCE.server.doRegister(schoolId,schoolName,loginName,fullName,idCard,avatarCheck,avatar,pwd,userType,phoneNum)
                .compose(RxSchedulers.applySchedulers())
                .`as`(bindToLife())
                .subscribe(object : VObserver<LoginResponseBody>() {

                    override fun onSuccess(t: LoginResponseBody?) {

                        // Saves the session: the server token and user id from the response, plus
                        // the name and phone number typed into the form.
                        SPUtils.getInstance().put("ServerToken", t!!.token)
                        SPUtils.getInstance().put("myUserName", fullName)
                        SPUtils.getInstance().put("myUserMobile", phoneNum)
                        SPUtils.getInstance().put("myUserId", t.userID)
                        (view as Fragment).activity!!.onBackPressed()
                        // Closes the register screen through the activity's back press, then
                        // navigates to homeFragment from this fragment's root view. Both steps
                        // rely on the view being a Fragment.
                        Navigation.findNavController((view as Fragment).view!!).navigate(R.id.homeFragment)
                    }

                    override fun onFail(message: String?) {

                        ToastUtils.showLong(message)
                        // A failed registration also calls doCountOver, the same callback the
                        // countdown uses when it reaches 0.
                        view.doCountOver()
                    }
                })


    }


    override fun doUpload(localPath: String) {

        val file = File(localPath)
        // The photo is sent as an image part under the form key file, with a random UUID plus .jpg
        // as its file name.
        val requestBody: RequestBody = RequestBody.create(MediaType.parse("image/*"), file)//表单类型
        val body = MultipartBody.Part.createFormData("file", UUID.randomUUID().toString() + ".jpg", requestBody)//"file"与服务器端的key保持一致
        RetrofitHelper.INSTANCE.server.doImagePWD("API_KEY_PLACEHOLDER",body)
                .compose(RxSchedulers.applySchedulers())
                .`as`(bindToLife())
                .subscribe(object : VObserver<String>() {
                    override fun onFail(message: String?) {

                        ToastUtils.showLong(message)
                        // Both outcomes go through doUpload: false with the error message, or true
                        // with the string the server returned.
                        view.doUpload(false, message!!)
                    }

                    override fun onSuccess(t: String?) {

                        view.doUpload(true, t!!)
                    }
                })

    }


    override fun doCountDown(tv: TextView) {

        // Disposing any earlier countdown keeps two timers from writing into the same TextView.
        if (count != null) {
            count!!.dispose()
        }

        // interval emits 0, 1, 2 and so on, once a second and starting at once. take(12) keeps
        // ticks 0 to 11, and map turns them into 11 down to 0, so the final 0 arrives about 11
        // seconds in.
        count = Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(12)//共12次，从11倒数到0
                .compose(RxSchedulers.applySchedulers())
                .map { tick -> 11 - tick }
                .`as`(bindToLife())
                .subscribe(object : Consumer<Long> {
                    override fun accept(secondsLeft: Long) {
                        // While shouldStop is false, each tick shows the seconds left in tv. Once
                        // it turns true, the handler disposes the timer so no later tick arrives.
                        if (!view.shouldStop()) {
                            tv.text = Html.fromHtml("检测拍照倒计时 <font color='#0077F0'>$secondsLeft</>   秒")
                        } else {
                            count!!.dispose()
                        }

                        // doCountOver fires only on the final 0 and only if the view has not asked
                        // to stop.
                        if (secondsLeft.toInt() == 0 && !view.shouldStop()) {
                            view.doCountOver()
                        }
                    }
                })
    }
}
