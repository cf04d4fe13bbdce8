/*
 * Shows live streams in a two-column grid with pull-to-refresh and load-more paging. The presenter
 * fetches pages by index and returns them through doDataBack, which appends to the list the
 * adapter also reads. On page 0, the first item becomes a header banner instead of a grid cell.
 * Both grid cells and the header open videoFragment with the same bundle keys and isLive set to
 * true.
 */
package com.bririlia.fish.ui.live

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.navigation.Navigation
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bririlia.fish.R
import com.bririlia.fish.base.BaseFragment
import com.bririlia.fish.model.response.LiveListResponse
import com.bririlia.fish.ui.live.adapter.LiveAdapter
import com.bririlia.fish.ui.live.contract.LiveContract
import com.bririlia.fish.ui.live.presenter.LivePresenter
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class LiveFragment : BaseFragment<LiveContract.Presenter>(), LiveContract.View {

    /**
     * Shared with the adapter, so appending here and calling notifyDataSetChanged is how new items
     * reach the grid.
     */
    private var list = ArrayList<LiveListResponse>()
    private var adapter: LiveAdapter? = null

    private var headView: View? = null
    /**
     * Page of the latest request; doDataBack checks it for 0 to decide whether the response
     * supplies the header.
     */
    private var index = 0

    override fun initPresenter(): LiveContract.Presenter = LivePresenter(this);

    override fun initView(view: View, savedInstanceState: Bundle?) {

        val params = getView()!!.findViewById<View>(R.id.statusBarView).layoutParams //取状态栏占位控件当前的布局参数
        params.height = getStatusBarHeight()
        getView()!!.findViewById<View>(R.id.statusBarView).layoutParams = params

        getView()!!.findViewById<TextView>(R.id.tvBack).setOnClickListener {
            activity!!.onBackPressed()
        }

        // Inflated against the RecyclerView's parent for layout params but not attached. It is
        // added as a header only once a non-empty first page arrives.
        headView = LayoutInflater.from(activity).inflate(R.layout.view_live_header, getView()!!.findViewById<RecyclerView>(R.id.rvLive).parent as ViewGroup, false)

        /* * recyclerview 适配器 */
        adapter = LiveAdapter(getMContext(), R.layout.item_live, list).apply {
            setOnItemClickListener{ _, view, i ->
                Navigation.findNavController(view).navigate(R.id.videoFragment, Bundle().apply {

                    putString("img", list[i].img)
                    putString("video", list[i].live_url)
                    putString("title", list[i].title)
                    putString("retitle", list[i].remark)
                    putString("id", list[i].id)
                    putString("people", list[i].std_count)
                    putBoolean("isLive", true)

                })
            }
        }

        getView()!!.findViewById<RecyclerView>(R.id.rvLive).layoutManager = GridLayoutManager(getMContext(), 2)
        getView()!!.findViewById<RecyclerView>(R.id.rvLive).adapter = adapter

        // Resetting before the first request matters because doDataBack reads index 0 as the
        // header page.
        index = 0
        list.clear()
        getMPresenter().doList(0)

        getView()!!.findViewById<SmartRefreshLayout>(R.id.sm).setOnRefreshListener {
            index = 0
            list.clear()
            // Notifying right after clearing keeps the grid from showing entries that are no
            // longer in list while page 0 is pending.
            adapter!!.notifyDataSetChanged()
            getMPresenter().doList(index)
            getView()!!.findViewById<SmartRefreshLayout>(R.id.sm).finishRefresh()
        }
        getView()!!.findViewById<SmartRefreshLayout>(R.id.sm).setOnLoadmoreListener {
            // Example: after two load-more pulls index is 2, and doList(2)'s results are appended
            // after pages 0 and 1.
            index += 1;
            getMPresenter().doList(index)
            getView()!!.findViewById<SmartRefreshLayout>(R.id.sm).finishLoadMore()
        }

    }

    override fun doDataBack(data: MutableList<LiveListResponse>) {

        // An empty first page skips this branch, so any earlier header stays as it was.
        if (data.isNotEmpty() && index == 0) {

            headView!!.let {
                // 第一条作为头部展示，点击时打开的也是这一条
                val top = data[0]
                Glide.with(it.context!!).applyDefaultRequestOptions(RequestOptions().error(R.mipmap.ic_pic)).load(top.img).into(it.findViewById<ImageView>(R.id.ivTop))
                it.findViewById<TextView>(R.id.tvTitle).text = top.title
                it.findViewById<TextView>(R.id.tvStatus).text = if (top.enabled){"直播中"} else{"已结束"}

                it.setOnClickListener {
                    Navigation.findNavController(it).navigate(R.id.videoFragment, Bundle().apply {

                        putString("img", top.img)
                        putString("video", top.live_url)
                        putString("title", top.title)
                        putString("retitle", top.remark)
                        putString("id", top.id)
                        putString("people", top.std_count)
                        putBoolean("isLive", true)

                    })
                }
            }

            // 下拉刷新时头部已添加过，不能重复添加
            if (headView!!.parent == null) {
                adapter!!.addHeaderView(headView)
            }
            data.removeAt(0)
        }

        // Appends rather than replaces, so pages accumulate; only refresh empties list.
        list.addAll(data)
        adapter!!.notifyDataSetChanged()



    }

    override fun getFragmentLayoutID() = R.layout.fragment_live

}
