/*
 * Shows a paged course list under two tabs that choose the type sent to the presenter: the first
 * tab is type 1 and the second is type 2. Every load calls mPresenter.doCourse(page, type), and
 * results return through doCourseBack into a list the adapter shares. Refresh and tab switches
 * reset page to 0, which replaces the list, and load-more raises page, which appends to it. A
 * tapped course opens the study screen, unless it is type 1 and the profile is incomplete.
 */
package com.bririlia.fish.ui.main

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bririlia.fish.R
import com.bririlia.fish.base.BaseFragment
import com.bririlia.fish.model.response.CourseListResponse
import com.bririlia.fish.ui.main.adapter.HomeAdapter
import com.bririlia.fish.ui.main.contract.MainContract
import com.bririlia.fish.ui.main.presenter.CenterPresenter
import com.bririlia.fish.util.UserUtil
import com.bririlia.fish.view.AlertDialog
import com.google.android.material.tabs.TabLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import androidx.navigation.Navigation

class CenterFragment : BaseFragment<MainContract.Center.Presenter>(), MainContract.Center.View {
    override fun initPresenter(): MainContract.Center.Presenter {
        return CenterPresenter(this)
    }

    /**
     * The current page. A value of 0 makes doCourseBack replace the list instead of appending to
     * it.
     */
    private var page: Int = 0

    /**
     * Holds 1 or 2, set from the selected tab and sent with every request.
     */
    internal var type = 1

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // Sizes the status bar spacer to statusBarHeight. Assigning the params back applies the
        // change.
        val params = requireView().findViewById<View>(R.id.statusBarView).layoutParams
        params.height = statusBarHeight
        requireView().findViewById<View>(R.id.statusBarView).layoutParams = params

        val tab1 = requireView().findViewById<TabLayout>(R.id.tabLayout).newTab()
        tab1.text = "必修课"
        requireView().findViewById<TabLayout>(R.id.tabLayout).addTab(tab1)

        val tab2 = requireView().findViewById<TabLayout>(R.id.tabLayout).newTab()
        tab2.text = "公开课"
        requireView().findViewById<TabLayout>(R.id.tabLayout).addTab(tab2)

        requireView().findViewById<TabLayout>(R.id.tabLayout)
            .addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    // The type is chosen by comparing the tab's label, so this text must match the
                    // label set on tab1.
                    if (tab.text == "必修课") {
                        page = 0
                        type = 1
                    } else {
                        page = 0
                        type = 2
                    }
                    mPresenter.doCourse(page, type)
                }

                override fun onTabReselected(tab: TabLayout.Tab) {}

                override fun onTabUnselected(tab: TabLayout.Tab) {}
            })

        adapter = HomeAdapter(mContext!!, R.layout.item_home, list, false)
        adapter!!.setOnItemClickListener { _, itemView, i ->
            val isComplete = UserUtil.isComplete()
            // On type 2 a course always opens. On type 1 it needs UserUtil.isComplete().
            if (isComplete || type != 1) {
                val bundle = Bundle()
                bundle.putString("img", list[i].img)
                bundle.putString("video", list[i].video_url)
                bundle.putString("title", list[i].title)
                bundle.putString("retitle", list[i].retitle)
                bundle.putString("star", list[i].star)
                bundle.putString("id", list[i].id)
                bundle.putString("people", list[i].std_count)
                // isPublic is true only when the course's course_type is 2.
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

        requireView().findViewById<RecyclerView>(R.id.rvContent).layoutManager = LinearLayoutManager(mContext)
        requireView().findViewById<RecyclerView>(R.id.rvContent).adapter = adapter
        requireView().findViewById<SmartRefreshLayout>(R.id.sm).setOnRefreshListener {
            page = 0
            mPresenter.doCourse(page, type)
            // finishRefresh is called right after the request is issued, not from doCourseBack.
            requireView().findViewById<SmartRefreshLayout>(R.id.sm).finishRefresh()
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.sm).setOnLoadmoreListener {
            // From page 0, load-more asks for page 1, and because page is no longer 0,
            // doCourseBack appends.
            page++;
            mPresenter.doCourse(page, type)
            requireView().findViewById<SmartRefreshLayout>(R.id.sm).finishLoadMore()
        }
        // A view made again starts, like its tabs, at the first tab's page 0.
        page = 0
        type = 1
        mPresenter.doCourse(page, type)
    }

    private var adapter: HomeAdapter? = null

    override fun getFragmentLayoutID(): Int = R.layout.fragment_center

    /**
     * The adapter holds this same list, so changes made here appear after notifyDataSetChanged.
     */
    internal var list = ArrayList<CourseListResponse>()

    override fun doCourseBack(data: List<CourseListResponse>) {
        // page is read when the result arrives. After a refresh or a tab switch it is already 0,
        // so the list is replaced.
        if (page == 0) {
            list.clear()
        }
        list.addAll(data)
        // adapter is created only in initView, so initView must run before any result arrives.
        adapter!!.notifyDataSetChanged()
    }
}
