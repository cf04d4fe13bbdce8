package com.bririlia.fish.net

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.bririlia.fish.App
import com.bririlia.fish.model.base.BaseResponse
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Splits a BaseResponse into onSuccess(data) / onFail(msg). `out T` lets a VObserver<List<X>>
 * take a BaseResponse<MutableList<X>>.
 */
abstract class VObserver<T> : Observer<BaseResponse<out T>> {

    override fun onSubscribe(d: Disposable) {
    }

    override fun onNext(t: BaseResponse<out T>) {
        if (t.isSuccess) onSuccess(t.data) else onFail(t.msg)
    }

    override fun onError(e: Throwable) {
        onFail(errorMessage(e))
    }

    override fun onComplete() {
    }

    abstract fun onSuccess(t: T?)

    abstract fun onFail(message: String?)
}

/**
 * Turns a request error into a message with its StatusCode; no network and timeout are also
 * broadcast to MainActivity ("com.bririlia.fish.net", text in "content").
 */
internal fun errorMessage(e: Throwable): String {
    val message = when (e) {
        is UnknownHostException, is ConnectException -> "网络连接失败，请检查网络(${StatusCode.ERROR_NONETWORK})"
        is SocketTimeoutException -> "网络连接超时，请稍后重试(${StatusCode.ERROR_TIMEOUT})"
        else -> return "请求失败(${StatusCode.ERROR_EXCEPTION})"
    }
    LocalBroadcastManager.getInstance(App.myApp)
        .sendBroadcast(Intent("com.bririlia.fish.net").putExtra("content", message))
    return message
}
