/*
 * Takes a course name from the search field and opens the result screen with it in the name
 * argument; the search control and the keyboard's search action both go through doSearch.
 */
package com.bririlia.fish.ui.search

import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo

import androidx.navigation.Navigation

import com.blankj.utilcode.util.ToastUtils
import com.bririlia.fish.R
import com.bririlia.fish.base.BaseFragment
import com.bririlia.fish.ui.search.contract.SearchContract
import com.bririlia.fish.ui.search.presenter.SearchPresenter
import com.bririlia.fish.util.KeyBoardUtils

import kotlinx.android.synthetic.main.fragment_search.*

class SearchFragment : BaseFragment<SearchContract.Search.Presenter>(), SearchContract.Search.View {

    override fun initPresenter(): SearchContract.Search.Presenter = SearchPresenter(this)

    override fun getFragmentLayoutID(): Int = R.layout.fragment_search

    override fun initView(view: View, savedInstanceState: Bundle?) {
        val params = statusBarView.layoutParams
        params.height = getStatusBarHeight()
        statusBarView.layoutParams = params
        tvBack.setOnClickListener { activity!!.onBackPressed() }

        tvSearch.setOnClickListener { doSearch() }
        // The keyboard's search key searches as the control does.
        etSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                doSearch()
                // Returning true marks the action as handled; other actions return false and keep
                // their default behaviour.
                true
            } else false
        }
    }

    /**
     * Opens the results for the typed name; an empty name is not searched.
     */
    private fun doSearch() {
        // Because of the trim, a name made only of spaces counts as empty.
        val name = etSearch.text.toString().trim()
        if (name.isEmpty()) {
            ToastUtils.showLong("请输入课程名称")
            return
        }
        // The keyboard is hidden before navigating so it does not stay up over the result screen.
        KeyBoardUtils.hideKeyboard(mActivity)
        Navigation.findNavController(requireView()).navigate(R.id.resultFragment, Bundle().apply {
            putString("name", name)
        })
    }
}
