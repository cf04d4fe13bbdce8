/*
 * Shows a paged exam list that the presenter fills. initView wires up the rows, the refresh and
 * load-more gestures and the row child clicks, then asks for page 0. doListBack replaces the rows
 * with whatever list the presenter returns. A row child click can reload through doLastAndBest,
 * open the test screen, or open the watch screen for the last or best paper. The list, the adapter
 * and index are the state that the gestures, the clicks and the callback all change.
 */
package com.bririlia.fish.ui.exam

import android.os.Bundle
import android.view.View

import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.bririlia.fish.R
import com.bririlia.fish.base.BaseFragment
import com.bririlia.fish.model.response.ExamListResponse
import com.bririlia.fish.ui.exam.adapter.ExamAdapter
import com.bririlia.fish.ui.exam.contract.ExamContract
import com.bririlia.fish.ui.exam.presenter.ExamPresenter
import kotlinx.android.synthetic.main.fragment_exam_list.*

class ExamListFragment : BaseFragment<ExamContract.List.Presenter>(), ExamContract.List.View {

    // Passed to the adapter when it is built; every later change clears or refills this same
    // ArrayList and then notifies the adapter.
    private var list = ArrayList<ExamListResponse>()
    // current page requested from the presenter
    private var index:Int = 0
    // Null until initView builds it, so the !! uses need initView to have run before any click,
    // gesture or doListBack.
    private var adapter: ExamAdapter? = null

    override fun initPresenter(): ExamContract.List.Presenter {
        return ExamPresenter(this)
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // Sets the placeholder view's height to the status bar height.
        val layoutParams = statusBarView.layoutParams
        layoutParams.height = getStatusBarHeight()
        statusBarView.layoutParams = layoutParams

        tvBack.setOnClickListener {
            activity!!.onBackPressed()
        }

        adapter = ExamAdapter(mContext, R.layout.item_exam, list)
        // Only clicks on child views are handled; position indexes list as it stands at the moment
        // of the click.
        adapter!!.setOnItemChildClickListener { _, v, position ->
            LogUtils.e("item click")
            when (v.id) {
                R.id.viewMain -> {
                    // The rows are emptied before the request, so position is passed on only as a
                    // number and no longer matches a visible row.
                    list.clear()
                    adapter!!.notifyDataSetChanged()
                    mPresenter.doLastAndBest(position)
                }
                R.id.btStart -> {
                    val controller: NavController = Navigation.findNavController(v)
                    val bundle = Bundle()
                    bundle.putString("id", list[position].id)
                    bundle.putString("name", list[position].name)
                    bundle.putBoolean("isReal", false)
                    controller.navigate(R.id.testFragment, bundle)
                }
                R.id.btLastSubmit->{
                    // A null last id means there is no paper to open, so a toast is shown instead
                    // of navigating; the best branch below follows the same rule.
                    if (list[position].data!!.last.id != null) {
                        val controller: NavController = Navigation.findNavController(v)
                        val bundle = Bundle()
                        bundle.putString("id", list[position].data!!.last.id)
                        controller.navigate(R.id.watchFragment, bundle)
                    }else{
                        ToastUtils.showLong("暂无试卷可查看")
                    }
                }
                R.id.btBestSubmit->{
                    if (list[position].data!!.best.id != null) {
                        val controller: NavController = Navigation.findNavController(v)
                        val bundle = Bundle()
                        bundle.putString("id", list[position].data!!.best.id)
                        controller.navigate(R.id.watchFragment, bundle)
                    }else{
                        ToastUtils.showLong("暂无试卷可查看")
                    }
                }
            }
        }

        rvList.layoutManager = LinearLayoutManager(mContext)
        rvList.adapter = adapter

        // Fields outlive the fragment's view, so initView can run again with rows still in list
        // and a later page in index. Both start over.
        index = 0
        list.clear()
        mPresenter.doList(0)

        sm.setOnRefreshListener {
            // Reset to page 0 and empty the list until page 0 comes back and replaces it.
            index = 0
            list.clear()
            adapter!!.notifyDataSetChanged()
            mPresenter.doList(index)
            // The indicator is stopped as soon as the request is sent, not when page 0 comes back.
            sm.finishRefresh()
        }
        sm.setOnLoadmoreListener {
            // The page number moves on before the response arrives; the presenter appends the
            // results and doListBack shows them.
            index++
            mPresenter.doList(index)
            sm.finishLoadMore()
        }
    }

    override fun doListBack(data: MutableList<ExamListResponse>) {
        // data holds every page loaded so far, so it replaces the list.
        list.clear()
        list.addAll(data)
        adapter!!.notifyDataSetChanged()
    }

    // The views that initView uses (statusBarView, tvBack, rvList, sm) come from this layout
    // through the synthetic import.
    override fun getFragmentLayoutID(): Int {
        return R.layout.fragment_exam_list
    }
}
