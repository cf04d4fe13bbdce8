/*
 * Routes a BaseResponse to onSuccess with its data and message when isSuccess is set, otherwise to
 * onFail with the message; a transport error reaches onFail through errorMessage.
 */
package com.bririlia.fish.net

import com.bririlia.fish.model.base.BaseResponse
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * Like VObserver, but onSuccess also gets the server's msg.
 */
abstract class IObserver<T> : Observer<BaseResponse<out T>> {

    override fun onSubscribe(d: Disposable) {
    }

    override fun onNext(t: BaseResponse<out T>) {
        if (t.isSuccess) onSuccess(t.data, t.msg) else onFail(t.msg)
    }

    override fun onError(e: Throwable) {
        onFail(errorMessage(e))
    }

    override fun onComplete() {
    }

    abstract fun onSuccess(t: T?, message: String?)

    abstract fun onFail(message: String?)
}
