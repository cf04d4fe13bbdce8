/*
 * Shows the face screen. It sizes the status-bar spacer to the actual status bar height, and the
 * back icon hands off to the host activity's back handling. Its presenter is a FacePresenter built
 * around this fragment.
 */
package com.bririlia.fish.ui.face

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.bririlia.fish.R
import com.bririlia.fish.base.BaseFragment
import com.bririlia.fish.ui.face.contract.FaceContract
import com.bririlia.fish.ui.face.presenter.FacePresenter

class FaceFragment: BaseFragment<FaceContract.Presenter>(), FaceContract.View {

    override fun initPresenter(): FaceContract.Presenter = FacePresenter(this)


    override fun initView(view: View, savedInstanceState: Bundle?) {
        val params = getView()!!.findViewById<View>(R.id.statusBarView).layoutParams //取状态栏占位控件当前的布局参数
        params.height = getStatusBarHeight()
        // Reassigning the params makes the spacer lay out again, so the new height takes effect.
        getView()!!.findViewById<View>(R.id.statusBarView).layoutParams = params


        getView()!!.findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            activity!!.onBackPressed()
        }

    }

    override fun getFragmentLayoutID() = R.layout.fragment_face


}
