/*
 * Checks login input, calls the server through RetrofitHelper, and on success stores the token,
 * user name and user id with SPUtils before moving the view's fragment to the next screen. Each
 * request is built the same way: the server call, RxSchedulers.applySchedulers(), bindToLife(),
 * then a VObserver whose onFail shows the error as a toast. Empty input is stopped before any
 * request with a toast. Sending a code also runs a countdown on the given button, which stays
 * disabled while counting and is restored when the countdown ends or fails.
 */
package com.bririlia.fish.ui.login.presenter

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.Button

import androidx.fragment.app.Fragment
import androidx.navigation.Navigation

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.bririlia.fish.R
import com.bririlia.fish.base.BasePresenter
import com.bririlia.fish.model.response.LoginResponseBody
import com.bririlia.fish.net.RetrofitHelper
import com.bririlia.fish.net.RxSchedulers
import com.bririlia.fish.net.VObserver
import com.bririlia.fish.ui.login.contract.LoginContract
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

@SuppressLint("CheckResult")
class LoginPresenter(private val view: LoginContract.View) : LoginContract.Presenter, BasePresenter<LoginContract.View>(view) {


    /**
     * The button is re-enabled on empty input and on failure, so another send is possible. On
     * success the countdown takes over its enabled state.
     */
    override fun doSend(mobile: String, bt: Button) {
        if (mobile.isEmpty()) {
            ToastUtils.showLong("请输入手机号")
            bt.isEnabled = true
            return
        }
        RetrofitHelper.INSTANCE.server.doSend(mobile).compose(RxSchedulers.applySchedulers()).`as`(bindToLife()).subscribe(object : VObserver<Any>() {
            override fun onFail(error: String?) {
                ToastUtils.showLong(error)
                bt.isEnabled = true
            }

            override fun onSuccess(response: Any?) {
                // Enabling the button here lasts only briefly, because the countdown's onSubscribe
                // disables it again once it subscribes.
                bt.isEnabled = true
                countDown(bt)
            }

        })
    }

    // Counts down from 60 seconds on the button, keeping it disabled until done
    private fun countDown(bt: Button) {
        val countTime: Long = 60
        val observer = object : Observer<Long> {
            override fun onError(e: Throwable) {
                bt.text = "获取验证码"
                bt.isEnabled = true
            }

            @SuppressLint("SetTextI18n")
            override fun onNext(t: Long) {
                bt.text = "$t s"
            }

            override fun onComplete() {
                bt.text = "获取验证码"
                bt.isEnabled = true
            }

            override fun onSubscribe(d: Disposable) {
                bt.isEnabled = false
            }
        }
        // interval emits 0, 1, …, 60 (take(61), the first at once) and map turns each tick into 60
        // minus the tick, so the button reads "60 s" down to "0 s" before onComplete restores its
        // label.
        Observable.interval(0, 1, TimeUnit.SECONDS).take(countTime + 1)
                .compose(RxSchedulers.applySchedulers())
                .map { countTime - it }
                .`as`(bindToView())
                .subscribe(observer)
    }

    override fun doPwdLogin(userName: String, password: String) {
        if (userName.isEmpty()) {
            ToastUtils.showLong("请输入您的账号")
            return
        }
        if (password.isEmpty()) {
            ToastUtils.showLong("请输入账号密码")
            return
        }

        RetrofitHelper.INSTANCE.server.doPwdLogin(userName, password).compose(RxSchedulers.applySchedulers()).`as`(bindToLife()).subscribe(object : VObserver<LoginResponseBody>() {
            override fun onFail(error: String?) {
                ToastUtils.showLong(error)
            }

            override fun onSuccess(response: LoginResponseBody?) {
                // response!! throws if a success carries no body. The same three keys are written
                // by code login.
                SPUtils.getInstance().put("ServerToken", response!!.token)
                SPUtils.getInstance().put("myUserName", response.userName)
                SPUtils.getInstance().put("myUserId", response.userID)

                // The view passed to the constructor must be a Fragment whose view already exists,
                // or the cast or !! throws.
                Navigation.findNavController((view as Fragment).view!!).navigate(R.id.homeFragment)
                LogUtils.e("userId: ${SPUtils.getInstance().getString("myUserId")}")

                LogUtils.e("userId: ${SPUtils.getInstance().getString("myUserId")}")
            }
        })
    }

    /**
     * Uses the same checks and storage as password login, but where it navigates depends on the
     * account's full name.
     */
    override fun doCodeLogin(userName: String, code: String) {
        if (userName.isEmpty()) {
            ToastUtils.showLong("请输入您的手机号")
            return
        }
        if (code.isEmpty()) {
            ToastUtils.showLong("请输入验证码")
            return
        }

        RetrofitHelper.INSTANCE.server.doCodeLogin(userName, code).compose(RxSchedulers.applySchedulers()).`as`(bindToLife()).subscribe(object : VObserver<LoginResponseBody>() {
            override fun onFail(error: String?) {
                ToastUtils.showLong(error)
            }

            override fun onSuccess(response: LoginResponseBody?) {
                SPUtils.getInstance().put("ServerToken", response!!.token)
                SPUtils.getInstance().put("myUserName", response.userName)
                SPUtils.getInstance().put("myUserId", response.userID)
                // A null or empty fullName opens the edit screen with bind set to true, and any
                // other value goes straight to home.
                if (response.fullName.isNullOrEmpty()) {
                    val controller = Navigation.findNavController((view as Fragment).view!!)
                    val bundle = Bundle()
                    bundle.putBoolean("bind", true)
                    controller.navigate(R.id.editFragment, bundle)
                } else {

                    Navigation.findNavController((view as Fragment).view!!).navigate(R.id.homeFragment)
                }


                LogUtils.e("userId: ${SPUtils.getInstance().getString("myUserId")}")

            }
        })

    }


}
