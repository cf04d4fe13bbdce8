/*
 * Shows a course's study screen. Header details come from the fragment arguments (img, title,
 * people, star). StudyPresenter fills the lesson list through doTimeBack each time the fragment
 * resumes. The adapter and doTimeBack share one list instance, so refreshing that list in place
 * keeps the adapter current. Tapping a lesson stores its checktimes and stdtimes in SPUtils and
 * opens videoFragment with that lesson's fields added to the arguments.
 */
package com.bririlia.fish.ui.study

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SPUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.bririlia.fish.R
import com.bririlia.fish.base.BaseFragment
import com.bririlia.fish.model.response.StudyListResponse
import com.bririlia.fish.ui.study.adapter.StudyAdapter
import com.bririlia.fish.ui.study.contract.StudyContract
import com.bririlia.fish.ui.study.presenter.StudyPresenter
import com.github.ornolfr.ratingview.RatingView

class StudyFragment : BaseFragment<StudyContract.Presenter>(), StudyContract.View {
    override fun initPresenter(): StudyContract.Presenter {
        return StudyPresenter(this)
    }

    /**
     * This same instance is handed to StudyAdapter; assigning a new list instead of mutating this
     * one would cut the adapter off from later data.
     */
    private var list: MutableList<StudyListResponse> = mutableListOf()

    private var adapter: StudyAdapter? = null

    @SuppressLint("SetTextI18n")
    override fun initView(view: View, savedInstanceState: Bundle?) {

        // Stretches the placeholder view to the status bar height so the content starts below it.
        val lp = requireView().findViewById<View>(R.id.statusBarView).layoutParams
        lp.height = getStatusBarHeight()
        requireView().findViewById<View>(R.id.statusBarView).layoutParams = lp

        requireView().findViewById<TextView>(R.id.tvBack).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                activity!!.onBackPressed()
            }
        })

        adapter = StudyAdapter(mContext, R.layout.item_study,list)
        adapter!!.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, itemView: View, position: Int) {
                SPUtils.getInstance().put("checktimes",list[position].checktimes)
                SPUtils.getInstance().put("stdtimes",list[position].stduptimes)
                // The fragment's own arguments bundle is extended and passed on, so videoFragment
                // also receives the keys this screen was opened with. The index is 1-based:
                // position 0 gives "1".
                Navigation.findNavController(itemView).navigate(R.id.videoFragment,arguments!!.apply {
                    putString("video",list[position].video_url)
                    putString("sub_id",list[position].sub_id)
                    putString("sub_title",list[position].title)
                    putString("seetimes",list[position].seetimes)
                    putString("times",list[position].times)
                    putString("index",(position + 1).toString())
                    putLong("checktimes",list[position].checktimes)
                    putLong("stdtimes",list[position].stduptimes)
                    putInt("over",list[position].over)
                })
            }

        })
        requireView().findViewById<RecyclerView>(R.id.rvStudy).layoutManager = LinearLayoutManager(mContext)
        requireView().findViewById<RecyclerView>(R.id.rvStudy).adapter = adapter

        // RoundedCorners(8) rounds the banner by 8 pixels; the same image serves as both
        // placeholder and error fallback.
        Glide.with(context!!)
            .load(arguments!!.getString("img")).apply(RequestOptions.bitmapTransform(RoundedCorners(8))
                .error(R.mipmap.ic_wait)//加载错误图片
                .placeholder(R.mipmap.ic_wait)).into(requireView().findViewById<ImageView>(R.id.ivAdv))

        requireView().findViewById<TextView>(R.id.tvName).text = arguments!!.getString("title")
        // For example, people "120" shows "120人学习". A missing people or star argument throws, and
        // star must parse as a float such as "4.5".
        requireView().findViewById<TextView>(R.id.tvPeople).text = "${arguments!!.getString("people")!!}人学习"
        requireView().findViewById<RatingView>(R.id.rs).rating = arguments!!.getString("star")!!.toFloat()
        // Disabled so the rating is display-only.
        requireView().findViewById<RatingView>(R.id.rs).isEnabled = false
    }
    override fun getFragmentLayoutID(): Int {
        return R.layout.fragment_study
    }

    override fun doTimeBack(data: List<StudyListResponse>) {
        // Clearing first makes each callback replace the lessons rather than append to them.
        list.clear()
        list.addAll(data)
        adapter!!.notifyDataSetChanged()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning from the video screen reloads the lessons for the
        // stored myUserId and the course id argument.
        mPresenter.doTime(SPUtils.getInstance().getString("myUserId"),arguments!!.getString("id")!!)
    }
}
