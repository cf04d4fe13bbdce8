/*
 * Lists the user's courses with paging and pull-to-refresh, and opens a course when it is tapped.
 * The fragment owns list, which HomeAdapter displays. Calling doList(page) on the presenter
 * answers through doListBack, which appends to list and ends both the refresh and load-more
 * states. A tap needs a complete profile; otherwise a dialog leads to the edit screen.
 */
package com.bririlia.fish.ui.user

import android.os.Bundle
import android.view.View

import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bririlia.fish.R
import com.bririlia.fish.base.BaseFragment
import com.bririlia.fish.model.response.CourseListResponse
import com.bririlia.fish.ui.main.adapter.HomeAdapter
import com.bririlia.fish.ui.user.contract.UserContract
import com.bririlia.fish.ui.user.presenter.MyCoursePresenter
import com.bririlia.fish.util.UserUtil
import com.bririlia.fish.view.AlertDialog
import kotlinx.android.synthetic.main.fragment_my_study.*

class MyCourseFragment:BaseFragment<UserContract.Course.Presenter>(),UserContract.Course.View{
    private var adapter:HomeAdapter? = null
    // Zero-based page index, reset to 0 on refresh and raised by one for each load-more.
    private var page = 0
    // The adapter shares this list, so it is changed in place and followed by notifyDataSetChanged
    // instead of being replaced.
    private var list:ArrayList<CourseListResponse> = ArrayList()


    override fun initPresenter(): UserContract.Course.Presenter = MyCoursePresenter(this)

    override fun getFragmentLayoutID(): Int = R.layout.fragment_my_study

    override fun initView(view: View, savedInstanceState: Bundle?) {
        val params = statusBarView!!.layoutParams
        params.height = statusBarHeight
        statusBarView.layoutParams = params
        tvBack.setOnClickListener {
            activity!!.onBackPressed()
        }

        adapter = HomeAdapter(mContext!!,R.layout.item_my_course,list,true)
        rvCourse.layoutManager = LinearLayoutManager(mContext!!)
        rvCourse.adapter = adapter
        adapter!!.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                if (!UserUtil.isComplete()){
                    // The final setCancelable(false) wins, so the dialog cannot be dismissed; its
                    // only button navigates to editFragment.
                    AlertDialog(mContext).builder()
                        .setCancelable(true)
                        .setTitle("提示")
                        .setMsg("请先完善用户信息及头像")
                        .setCancelable(false)
                        .setPositiveButton("确定", View.OnClickListener {
                            Navigation.findNavController(view!!).navigate(R.id.editFragment)

                        }).show()
                }else{

                    val controller = Navigation.findNavController(view!!)
                    // Passes the tapped course's fields to the study screen; isPublic is true only
                    // when course_type equals 2.
                    val bundle = Bundle()
                    bundle.putString("img",list[position].img)
                    bundle.putString("video",list[position].video_url)
                    bundle.putString("title",list[position].title)
                    bundle.putString("retitle",list[position].retitle)
                    bundle.putString("star",list[position].star)
                    bundle.putString("id",list[position].id)
                    bundle.putString("people",list[position].std_count)
                    bundle.putBoolean("isPublic",list[position].course_type == 2)
                    controller.navigate(R.id.studyFragment,bundle)

                }
            }
        })

        // The first load clears any leftover items before requesting page 0.
        page = 0
        list.clear()
        mPresenter.doList(0)
        sm.setOnRefreshListener {
            page = 0
            list.clear()
            // Notifying right after clearing keeps the adapter in step with the emptied list
            // before the new page arrives.
            adapter!!.notifyDataSetChanged()
            mPresenter.doList(page)
        }
        sm.setOnLoadmoreListener {
            page++
            mPresenter.doList(page)
        }
    }

    override fun doListBack(data: List<CourseListResponse>) {
        // Results are appended, so page 0 after a refresh fills an emptied list and later pages
        // extend it.
        list.addAll(data)
        adapter!!.notifyDataSetChanged()
        sm.finishRefresh()
        sm.finishLoadMore()
    }
}
