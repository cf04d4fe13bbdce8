/*
 * Lists notices and opens one when it is tapped. initView builds a NoticeAdapter over the
 * fragment's own list and asks NoticePresenter for data once. It asks again on pull-to-refresh and
 * on load-more. Every answer arrives in doListBack, which replaces the list contents and ends both
 * loading indicators. A tap navigates to noticeDetailFragment with only the row's id, so the
 * detail screen takes its notice branch because "isDetail" defaults to true.
 */
package com.bririlia.fish.ui.notice

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.navigation.Navigation
import com.bririlia.fish.R
import com.bririlia.fish.base.BaseFragment
import com.bririlia.fish.model.response.NoticeListResponse
import com.bririlia.fish.ui.notice.adapter.NoticeAdapter
import com.bririlia.fish.ui.notice.contract.NoticeContract
import com.bririlia.fish.ui.notice.presenter.NoticePresenter
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class NoticeFragment : BaseFragment<NoticeContract.List.Presenter>(),
    NoticeContract.List.View {
    private var adapter: NoticeAdapter? = null
    /**
     * The adapter is given this same instance, so doListBack must change it in place rather than
     * assign a new list.
     */
    private var list = ArrayList<NoticeListResponse>()

    override fun initPresenter(): NoticeContract.List.Presenter {
        return NoticePresenter(this)
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<View>(R.id.statusBarView).let {
            val layoutParams = it.layoutParams
            layoutParams.height = getStatusBarHeight()
            requireView().findViewById<View>(R.id.statusBarView).layoutParams = layoutParams
        }
        requireView().findViewById<TextView>(R.id.tvBack).setOnClickListener {
            activity!!.onBackPressed()
        }

        adapter = NoticeAdapter(mContext, R.layout.item_notice, list)
        requireView().findViewById<RecyclerView>(R.id.rvNotice).layoutManager = LinearLayoutManager(mContext)
        requireView().findViewById<RecyclerView>(R.id.rvNotice).adapter = adapter

        // position indexes list directly, which matches the rows because the adapter shows this
        // same list.
        adapter!!.setOnItemClickListener { adapter, view, position ->
            val navController = Navigation.findNavController(view)
            val bundle = Bundle()
            bundle.putString("id", list[position].id)
            navController.navigate(
                R.id.noticeDetailFragment,
                bundle
            )
        }
        mPresenter.doList()
        requireView().findViewById<SmartRefreshLayout>(R.id.sm).setOnRefreshListener {
            mPresenter.doList()
        }
        // Load-more calls the same doList as refresh with no page value, and doListBack replaces
        // the rows rather than appending them.
        requireView().findViewById<SmartRefreshLayout>(R.id.sm).setOnLoadmoreListener {
            mPresenter.doList()
        }
    }

    /**
     * clear then addAll keeps the adapter's reference; an empty result leaves an empty list. Both
     * finish calls run whichever gesture started the request.
     */
    override fun doListBack(data: List<NoticeListResponse>) {
        list.clear()
        list.addAll(data)
        adapter!!.notifyDataSetChanged()
        requireView().findViewById<SmartRefreshLayout>(R.id.sm).finishRefresh()
        requireView().findViewById<SmartRefreshLayout>(R.id.sm).finishLoadMore()
    }

    override fun getFragmentLayoutID(): Int {
        return R.layout.fragment_notice
    }
}
