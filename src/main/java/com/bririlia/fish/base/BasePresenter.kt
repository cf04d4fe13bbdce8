package com.bririlia.fish.base

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.AutoDisposeConverter
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

/**
 * Holds the view; bindToLife ends a chain with the view's lifecycle (the view is a Fragment).
 */
abstract class BasePresenter<V : BaseContract.IView>(view: V) : BaseContract.IPresenter<V> {

    protected val mView: V = view

    fun <T> bindToLife(): AutoDisposeConverter<T> {
        return AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(mView as LifecycleOwner))
    }

    /** Ends a chain when the fragment's view is destroyed, so a pause or stop does not cut it short. */
    fun <T> bindToView(): AutoDisposeConverter<T> {
        return AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from((mView as Fragment).viewLifecycleOwner, Lifecycle.Event.ON_DESTROY))
    }
}
