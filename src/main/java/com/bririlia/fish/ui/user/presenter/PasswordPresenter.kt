/*
 * Runs the photo check countdown and the password reset. doCountDown writes a falling second count
 * into a TextView, and doUpload sends the captured photo; on success it passes the returned file
 * name to doChange, which submits the new password. The only state is the countdown subscription,
 * replaced on each restart. Every path through doUpload and doChange ends with doCountOver, so the
 * view's countdown-over handling also runs after a password attempt.
 */
package com.bririlia.fish.ui.user.presenter

import android.annotation.SuppressLint
import android.text.Html
import android.widget.TextView

import com.blankj.utilcode.util.ToastUtils
import com.bririlia.fish.base.BasePresenter
import com.bririlia.fish.net.IObserver
import com.bririlia.fish.net.RetrofitHelper
import com.bririlia.fish.net.RxSchedulers
import com.bririlia.fish.net.VObserver
import com.bririlia.fish.ui.user.contract.UserContract
import com.blankj.utilcode.util.SPUtils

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
class PasswordPresenter(private val view: UserContract.Password.View):
    BasePresenter<UserContract.Password.View>(view),UserContract.Password.Presenter{

    private var count: Disposable? = null

    override fun doCountDown(tv: TextView) {
        // Disposing the previous timer first keeps two countdowns from writing to the same
        // TextView.
        if(count != null) count?.dispose()
        // interval(0, 1s) emits 0, 1, 2 … starting immediately; take(12) keeps 12 ticks and the
        // map turns them into 11, 10, … 0, so the view sees 0 about 11 seconds after the call.
        count = Observable.interval(0,1, TimeUnit.SECONDS)
            .take(12L)
            .compose(RxSchedulers.applySchedulers())
            .map{
                11-it
            }
            .`as`(bindToLife() )
            .subscribe(object :Consumer<Long>{
                override fun accept(t: Long?) {
                    // shouldStop is checked on every tick; once it returns true, the timer
                    // disposes itself and the text stops changing.
                    if(!view.shouldStop()) tv.text = Html.fromHtml("检测拍照倒计时 <font color='#0077F0'>$t</>   秒")
                    else count!!.dispose()

                    if(t!!.toInt() == 0 && !view.shouldStop()) view.doCountOver()
                }
            })
    }

    override fun doUpload(idcard: String, newPwd: String, fileName: String) {
        val requestBody: RequestBody = RequestBody.create(MediaType.parse("image/*"), File(fileName))
        val filePart = MultipartBody.Part.createFormData("file",UUID.randomUUID().toString()+".jpg",requestBody)
        // The photo is uploaded with a fixed value where other requests pass the token, and the
        // local file is deleted on both success and failure.
        RetrofitHelper.INSTANCE.server.doImagePWD("1234554321",filePart)
            .compose(RxSchedulers.applySchedulers())
            .`as`(bindToLife() )
            .subscribe(object : VObserver<String>(){
                override fun onSuccess(t: String?) {
                    doChange(idcard,newPwd,t!!)
                    File(fileName).delete()
                }
                override fun onFail(message: String?) {
                    ToastUtils.showLong(message)
                    view.doCountOver()
                    File(fileName).delete()
                }
            })
    }


    override fun doChange(idCard: String, pwd: String ,fileName:String) {
        RetrofitHelper.INSTANCE.server.doChangePwd(idCard,pwd,
            fileName,SPUtils.getInstance().getString("ServerToken"))
            .compose(RxSchedulers.applySchedulers() )
            .`as`(bindToLife() )
            .subscribe(object : IObserver<Boolean>(){
                override fun onSuccess(t: Boolean?, message: String?) {
                    view.doSuccess(t!!,message!!)
                    view.doCountOver()
                }

                override fun onFail(message: String?) {
                    view.doSuccess(false,message!!)
                    view.doCountOver()
                }

            })
    }

}
