package com.bririlia.fish.base

/**
 * Root of every screen's contract: a View and the Presenter that drives it.
 */
interface BaseContract {

    interface IView

    interface IPresenter<V : IView>
}
