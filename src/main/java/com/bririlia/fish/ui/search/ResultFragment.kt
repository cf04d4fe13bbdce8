/*
 * Shows the search results for the name passed in the arguments, asking the presenter for one page
 * at a time and replacing or appending rows as doCourseBack receives them. The list is shared with
 * the adapter, so doCourseBack changes it in place and then notifies. Tapping a row opens the
 * study screen with that course's fields. If the user's profile is incomplete, a dialog leads to
 * the edit screen instead.
 */
package com.bririlia.fish.ui.search

import android.os.Bundle
import android.view.View

import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager

import com.bririlia.fish.R
import com.bririlia.fish.base.BaseFragment
import com.bririlia.fish.model.response.CourseListResponse
import com.bririlia.fish.ui.main.adapter.HomeAdapter
import com.bririlia.fish.ui.search.contract.SearchContract
import com.bririlia.fish.ui.search.presenter.ResultPresenter
import com.bririlia.fish.util.UserUtil
import com.bririlia.fish.view.AlertDialog

import kotlinx.android.synthetic.main.fragment_result.*

/**
 * Courses whose name matches the "name" argument, 10 a page.
 */
class ResultFragment : BaseFragment<SearchContract.Result.Presenter>(), SearchContract.Result.View {

    private var adapter: HomeAdapter? = null

    /**
     * Zero-based. When page is 0, doCourseBack replaces the list instead of appending to it.
     */
    private var page = 0
    // The adapter holds this same list, so it must be cleared and filled rather than reassigned.
    private var list = ArrayList<CourseListResponse>()

    override fun initPresenter(): SearchContract.Result.Presenter = ResultPresenter(this)

    override fun getFragmentLayoutID(): Int = R.layout.fragment_result

    override fun initView(view: View, savedInstanceState: Bundle?) {
        val params = statusBarView.layoutParams
        params.height = getStatusBarHeight()
        statusBarView.layoutParams = params
        tvBack.setOnClickListener { activity!!.onBackPressed() }

        val name = arguments!!.getString("name")!!
        tvTitle.text = name

        adapter = HomeAdapter(mContext, R.layout.item_home, list, false)
        adapter!!.setOnItemClickListener { _, itemView, i ->
            if (UserUtil.isComplete()) {
                val bundle = Bundle()
                bundle.putString("img", list[i].img)
                bundle.putString("video", list[i].video_url)
                bundle.putString("title", list[i].title)
                bundle.putString("retitle", list[i].retitle)
                bundle.putString("star", list[i].star)
                bundle.putString("id", list[i].id)
                bundle.putString("people", list[i].std_count)
                // A course_type of 2 is passed to the study screen as isPublic.
                bundle.putBoolean("isPublic", list[i].course_type == 2)
                Navigation.findNavController(itemView).navigate(R.id.studyFragment, bundle)
            } else {
                AlertDialog(mContext).builder()
                    .setCancelable(true)
                    .setTitle("提示")
                    .setMsg("请先完善用户信息及头像")
                    .setCancelable(false)
                    .setPositiveButton("确定") { Navigation.findNavController(view).navigate(R.id.editFragment) }.show()
            }
        }
        rvResult.layoutManager = LinearLayoutManager(mContext)
        rvResult.adapter = adapter

        sm.setOnRefreshListener {
            // Pull-to-refresh restarts at page 0, so the next doCourseBack replaces the rows
            // rather than appending to them.
            page = 0
            mPresenter.doCourse(page, name)
            sm.finishRefresh()
        }
        sm.setOnLoadmoreListener {
            // Load-more advances the page first, e.g. from 0 to 1, so the reply is appended after
            // the existing rows.
            page++
            mPresenter.doCourse(page, name)
            sm.finishLoadMore()
        }
        page = 0
        mPresenter.doCourse(page, name)
    }

    override fun doCourseBack(data: MutableList<CourseListResponse>) {
        // page is read when the reply arrives, not when the request was made.
        if (page == 0) {
            list.clear()
        }
        list.addAll(data)
        adapter!!.notifyDataSetChanged()
    }
}
