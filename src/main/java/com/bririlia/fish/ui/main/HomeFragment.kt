/*
 * Builds the home screen: a status-bar spacer, a course list, an image banner, a scrolling notice
 * line and shortcut buttons that each navigate to another screen. initView wires the views and
 * then asks the presenter for courses, the notice and banner images. The results arrive through
 * the view callbacks doCourseBack, doImgBack and doNewBack. Course rows share one list with the
 * adapter, so the callback refills that list in place. The study, live and exam entries first
 * check UserUtil.isComplete and otherwise offer a jump to the edit screen.
 */
package com.bririlia.fish.ui.main

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.core.widget.NestedScrollView
import androidx.navigation.Navigation
import androidx.navigation.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bririlia.fish.R
import com.bririlia.fish.base.BaseFragment
import com.bririlia.fish.model.response.CourseListResponse
import com.bririlia.fish.model.response.ImgResponse
import com.bririlia.fish.model.response.NoticeListResponse
import com.bririlia.fish.ui.main.adapter.HomeAdapter
import com.bririlia.fish.ui.main.contract.MainContract
import com.bririlia.fish.ui.main.presenter.HomePresenter
import com.bririlia.fish.util.UserUtil
import com.bririlia.fish.view.AlertDialog
import com.bririlia.fish.view.MarqueeText
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.listener.OnBannerListener

class HomeFragment : BaseFragment<MainContract.Home.Presenter>(), MainContract.Home.View {

    /**
     * Set in initView; doCourseBack dereferences it with !!, so course results must not arrive
     * before initView has run.
     */
    private var adapter: HomeAdapter? = null
    /**
     * The same instance is handed to HomeAdapter, so it is only ever mutated in place and never
     * reassigned.
     */
    var list = ArrayList<CourseListResponse>()
    override fun initPresenter(): MainContract.Home.Presenter {
        return HomePresenter(this)
    }

    override fun getFragmentLayoutID(): Int {
        return R.layout.fragment_home
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // The spacer's height is set to the status bar height, and reassigning layoutParams makes
        // the new height take effect.
        requireView().findViewById<View>(R.id.statusBarView)
            .apply {
                val layoutParams = layoutParams
                layoutParams.height = getStatusBarHeight()
                this.layoutParams = layoutParams
            }

        // The adapter keeps a reference to list, so a click position indexes straight into list.
        adapter = HomeAdapter(mContext, R.layout.item_home, list, false)
        adapter?.setOnItemClickListener { _, itemView, position ->
            if (!UserUtil.isComplete()){
                AlertDialog(mContext).builder()
                    .setCancelable(true)
                    .setTitle("提示")
                    .setMsg("请先完善用户信息及头像")
                    .setCancelable(false)
                    .setPositiveButton("确定") { view.findNavController().navigate(R.id.editFragment) }
                    .show()
            }else{
                // Each course field is passed as a string argument. For example, a tap on row 2
                // sends list[2].img, video_url, title, retitle, star, id and std_count under the
                // keys shown.
                Navigation.findNavController(itemView).navigate(R.id.studyFragment, Bundle().apply {
                    putString("img", list[position].img)
                    putString("video", list[position].video_url)
                    putString("title",list[position].title)
                    putString("retitle",list[position].retitle)
                    putString("star",list[position].star)
                    putString("id",list[position].id)
                    putString("people",list[position].std_count)
                })
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rvContent).layoutManager =
            LinearLayoutManager(mContext)
        requireView().findViewById<RecyclerView>(R.id.rvContent).adapter = adapter

        requireView().findViewById<NestedScrollView>(R.id.manager).isSmoothScrollingEnabled = true

        // Nested scrolling is turned off so the list scrolls together with the surrounding
        // NestedScrollView.
        requireView().findViewById<RecyclerView>(R.id.rvContent).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.rvContent).isNestedScrollingEnabled = false
        requireView().findViewById<View>(R.id.searchView).setOnClickListener {
            it.findNavController().navigate(R.id.searchFragment)
        }

        requireView().findViewById<Button>(R.id.Video).setOnClickListener {
            // The same profile check as for course rows guards the live screen.
            if (!UserUtil.isComplete()){
                AlertDialog(mContext).builder()
                    .setCancelable(true)
                    .setTitle("提示")
                    .setMsg("请先完善用户信息及头像")
                    .setCancelable(false)
                    .setPositiveButton("确定") { view.findNavController().navigate(R.id.editFragment) }
                    .show()
            }else{
                it.findNavController().navigate(R.id.liveFragment)
            }
        }
        requireView().findViewById<Button>(R.id.Tag).setOnClickListener {
            it.findNavController().navigate(R.id.noticeFragment)
        }
        requireView().findViewById<Button>(R.id.More).setOnClickListener {
            it.findNavController().navigate(R.id.myCourseFragment
                    )
        }
        requireView().findViewById<Button>(R.id.User).setOnClickListener {
            // The same profile check guards the exam list.
            if (!UserUtil.isComplete()){
                AlertDialog(mContext).builder()
                    .setCancelable(true)
                    .setTitle("提示")
                    .setMsg("请先完善用户信息及头像")
                    .setCancelable(false)
                    .setPositiveButton("确定") { view.findNavController().navigate(R.id.editFragment) }
                    .show()
            }else{
                it.findNavController().navigate(R.id.examListFragment)
            }
        }

        // All three requests are sent each time the view is built, and their results come back
        // through the callbacks below.
        mPresenter?.doCourse(0)
        mPresenter?.doNews()
        mPresenter?.doImag()
    }
    companion object{
        /**
         * A single lazily created instance is shared, and synchronized initialization keeps
         * concurrent first access from creating two.
         */
        val INSTANCE: HomeFragment by lazy(
            LazyThreadSafetyMode.SYNCHRONIZED
        ){
            HomeFragment()
        }
    }
    override fun doCourseBack(data: List<CourseListResponse>) {
        // Clearing and refilling the shared list keeps the adapter's reference valid, and
        // notifyDataSetChanged then redraws every row.
        list.clear()
        list.addAll(data)
        adapter!!.notifyDataSetChanged()
    }

    override fun doImgBack(data: List<ImgResponse>) {
        LogUtils.e("------doImgBack---$data")
        // The banner pages over data, and each page loads its img with Glide, rounded by 30
        // pixels; a null item fails on the !!.
        requireView().findViewById<Banner<ImgResponse, BannerImageAdapter<ImgResponse>>>(R.id.banner).setAdapter(object : BannerImageAdapter<ImgResponse>(data) {
            override fun onBindView(holder: BannerImageHolder, data: ImgResponse?, position: Int, size: Int) {
                Glide.with(holder.itemView)
                    .load(data!!.img)
                    .apply(RequestOptions.bitmapTransform(RoundedCorners(30)))
                    .into(holder.imageView)
            }
        })
        // This ties the banner's playback to this fragment's lifecycle.
        requireView().findViewById<Banner<ImgResponse, BannerImageAdapter<ImgResponse>>>(R.id.banner).addBannerLifecycleObserver(this)
        requireView().findViewById<Banner<ImgResponse, BannerImageAdapter<ImgResponse>>>(R.id.banner).indicator = CircleIndicator(mContext)
        // A tap opens the web screen only if the item's url is neither null nor empty. A url of ""
        // does nothing.
        requireView().findViewById<Banner<ImgResponse, BannerImageAdapter<ImgResponse>>>(R.id.banner).setOnBannerListener(OnBannerListener<ImgResponse> { _, position ->
            if (data[position].url!=null&&data[position].url !=""){
                Navigation.findNavController(requireView()).navigate(R.id.webFragment, Bundle().apply {
                    putString("webUrl", data[position].url)
                })
            }
        })
    }

    @SuppressLint("SetTextI18n")
    override fun doNewBack(data: NoticeListResponse) {
        // The title is repeated three times with wide space padding, so the marquee scrolls a long
        // continuous strip rather than one short phrase.
        requireView().findViewById<MarqueeText>(R.id.tvVoice).text = "           "+ data.title+ "                                                       "+
                data.title + "                                                       "+ data.title
        // A tap opens the notice detail screen with this notice's id.
        requireView().findViewById<MarqueeText>(R.id.tvVoice).setOnClickListener {
            Navigation.findNavController(it).navigate(R.id.noticeDetailFragment, Bundle().apply {
                putString("id", data.id )
            })
        }
    }
}
