/*
 * Runs the splash sequence. doPermission waits 400 ms, then asks the hosting MainActivity for
 * camera and external-storage write permissions. Once they are granted, timer waits another 1500
 * ms and navigates to login when no ServerToken is stored, or to home otherwise. Both timers
 * deliver on the main thread, so the fragment and NavController are only touched on the UI thread.
 * With an immediate grant, the user leaves the splash after about 1900 ms.
 */
package com.bririlia.fish.ui.start.presenter

import android.Manifest
import android.annotation.SuppressLint
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import com.blankj.utilcode.util.SPUtils
import com.bririlia.fish.MainActivity
import com.bririlia.fish.R
import com.bririlia.fish.base.BasePresenter
import com.bririlia.fish.ui.start.contract.SplashContract
import com.bririlia.fish.util.IPermissionCallBack
import com.bririlia.fish.util.PermissionUtil
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

@SuppressLint("CheckResult")
class SplashPresenter (internal val view : SplashContract.View) : BasePresenter<SplashContract.View>(view), SplashContract.Presenter {

    override fun doPermission(){
        Observable.timer(400,TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(bindToView())
            .subscribe(object : Consumer<Long> {
                override fun accept(t: Long) {
                    val permission = arrayOf(Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    // The view must be a Fragment currently attached to a MainActivity; any other
                    // host, or a null activity, makes this cast throw.
                    PermissionUtil.requestPermissionsPlural((view as Fragment).activity as MainActivity,
                        object : IPermissionCallBack {
                            override fun permissioGranted() {
                                timer()
                            }

                            override fun permissionDisGranted() {

                            }
                        }, *permission)
                }
            })
    }

    /**
     * Called only from the grant callback in doPermission, so navigation never starts before
     * permissions are granted.
     */
    internal fun timer() {
        Observable.timer(1500, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(bindToView())
            .subscribe(object : Consumer<Long> {
                override fun accept(t: Long) {
                    // isNullOrEmpty treats a missing key and an empty stored token alike, and both
                    // send the user to login.
                    if (SPUtils.getInstance().getString("ServerToken").isNullOrEmpty()) {
                        // The timer ends with the fragment's view, so view!! finds it here.
                        Navigation.findNavController((view as Fragment).view!!).navigate(R.id.loginFragment)
                    } else {
                        try {
                            Navigation.findNavController((view as Fragment).view!!).navigate(R.id.homeFragment)
                        } catch (e: java.lang.IllegalArgumentException) {
                            // Home destination unreachable from the current graph, fall back to login
                            Navigation.findNavController((view as Fragment).view!!).navigate(R.id.loginFragment)
                        }

                    }
                }
            })
    }
}
