/*
 * Presenter for the search screen that adds nothing to BasePresenter; it only binds the given view
 * to the Search contract.
 */
package com.bririlia.fish.ui.search.presenter

import android.annotation.SuppressLint
import com.bririlia.fish.base.BasePresenter
import com.bririlia.fish.ui.search.contract.SearchContract

@SuppressLint("CheckResult")
class SearchPresenter(private val view: SearchContract.Search.View) : BasePresenter<SearchContract.Search.View>(view),SearchContract.Search.Presenter {
}
