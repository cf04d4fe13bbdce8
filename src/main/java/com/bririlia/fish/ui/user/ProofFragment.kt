/*
 * Shows the user's name, ID number, best test score and course list as a record with a dated
 * footer. initView connects the list to the RecyclerView, stamps today's date and calls doProof.
 * The presenter's answer arrives in doProofBack, which fills the text views and refreshes the
 * list.
 */
package com.bririlia.fish.ui.user

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bririlia.fish.R
import com.bririlia.fish.base.BaseFragment
import com.bririlia.fish.model.response.ProofResponse
import com.bririlia.fish.ui.user.adapter.ProoofAdapter
import com.bririlia.fish.ui.user.contract.UserContract
import com.bririlia.fish.ui.user.presenter.ProofPresenter

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

class ProofFragment : BaseFragment<UserContract.Proof.Presenter>(), UserContract.Proof.View {

    override fun initPresenter(): UserContract.Proof.Presenter {
        return ProofPresenter(this)
    }

    private var adapter: ProoofAdapter? = null

    /**
     * The adapter is given this same list instance, and doProofBack changes it in place rather
     * than replacing it, so the adapter sees the new items.
     */
    private var list =  ArrayList<ProofResponse.ProofCourse>()
    @SuppressLint("AutoDispose", "CheckResult", "SetTextI18n", "SimpleDateFormat")
    override fun initView(view: View, savedInstanceState: Bundle?) {
        val layoutParams = requireView().findViewById<View>(R.id.statusBarView).layoutParams
        layoutParams.height = getStatusBarHeight()
        requireView().findViewById<View>(R.id.statusBarView).layoutParams = layoutParams

        requireView().findViewById<TextView>(R.id.tvBack).setOnClickListener {
            activity!!.onBackPressed()

        }

        adapter = ProoofAdapter(mContext, R.layout.item_course_grade, list)
        requireView().findViewById<RecyclerView>(R.id.rvCourse).layoutManager = LinearLayoutManager(mContext)
        requireView().findViewById<RecyclerView>(R.id.rvCourse).adapter = adapter
        // Uses the device's current date formatted as year-month-day, for example a four-digit
        // year followed by two-digit month and day.
        requireView().findViewById<TextView>(R.id.tvTime).text = "示例单位 ${SimpleDateFormat("yyyy-MM-dd").format(Date())}"
        mPresenter.doProof()
    }

    override fun doProofBack(data: ProofResponse) {
        requireView().findViewById<TextView>(R.id.tvName).text = "姓名：${data.user.fullName}"
        requireView().findViewById<TextView>(R.id.tvCard).text = "身份证号：${data.user.iDcard}"
        // If the best record is missing or has no score, a no-score-yet placeholder is shown
        // instead of a number.
        if (data.best != null && data.best.score != null) {
            requireView().findViewById<TextView>(R.id.tvGrade).text = "测试成绩：${data.best.score}"
        } else {
            requireView().findViewById<TextView>(R.id.tvGrade).text = "测试成绩：暂无成绩"
        }

        list.clear()
        list.addAll(data.course)
        // The adapter is created in initView, so doProofBack must not run before initView.
        adapter!!.notifyDataSetChanged()
    }

    override fun getFragmentLayoutID(): Int {
        return R.layout.fragment_proof
    }
}
