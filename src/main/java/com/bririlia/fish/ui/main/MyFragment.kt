/*
 * Profile screen: it sizes a status-bar spacer, asks the presenter for the user's details and a
 * proof URL, and wires menu buttons to navigation destinations. The presenter answers through
 * doUserBack, which fills the header and caches the fields in shared preferences, and
 * doProofUrlBack, which enables the proof button. Logging out only sends a local broadcast, and
 * whatever receives it does the rest.
 */
package com.bririlia.fish.ui.main

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.Navigation
import com.blankj.utilcode.util.SPUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bririlia.fish.App
import com.bririlia.fish.R
import com.bririlia.fish.base.BaseFragment
import com.bririlia.fish.model.response.UserDetailResponse
import com.bririlia.fish.ui.main.contract.MainContract
import com.bririlia.fish.ui.main.presenter.MyPresenter

class MyFragment : BaseFragment<MainContract.My.Presenter>(), MainContract.My.View {

    override fun initPresenter(): MainContract.My.Presenter = MyPresenter(this)

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // Sets the spacer's height to the status bar height so the content below starts under the
        // bar.
        var layoutParams = requireView().findViewById<View>(R.id.statusBarView).layoutParams
        layoutParams.height = getStatusBarHeight()
        requireView().findViewById<View>(R.id.statusBarView).layoutParams = layoutParams
        // Both requests report back through the callbacks below rather than returning values here.
        mPresenter.doUserDetail()
        mPresenter.doProofUrl()
        requireView().findViewById<TextView>(R.id.btPass).setOnClickListener {
            Navigation.findNavController(it).navigate(R.id.passwordFragment)
        }
        requireView().findViewById<TextView>(R.id.btNotice).setOnClickListener {
            Navigation.findNavController(it).navigate(R.id.noticeFragment)
        }
        // The logout action goes out in-process through LocalBroadcastManager. Only a receiver
        // registered for this action string reacts to it.
        requireView().findViewById<Button>(R.id.btLogout).setOnClickListener {
            val intent = Intent("com.bririlia.fish.logout")
            LocalBroadcastManager.getInstance(App.myApp).sendBroadcast(intent)
        }
        requireView().findViewById<TextView>(R.id.btAbout).setOnClickListener {
            Navigation.findNavController(it).navigate(R.id.aboutFragment)
        }
        // The avatar, the mobile number and the person button all open the same edit screen.
        requireView().findViewById<ImageView>(R.id.ivHead).setOnClickListener {
            Navigation.findNavController(it).navigate(R.id.editFragment)
        }
        requireView().findViewById<TextView>(R.id.tvMobile).setOnClickListener {
            Navigation.findNavController(it).navigate(R.id.editFragment)
        }
        requireView().findViewById<TextView>(R.id.btPerson).setOnClickListener {
            Navigation.findNavController(it).navigate(R.id.editFragment)
        }
    }

    override fun getFragmentLayoutID(): Int = R.layout.fragment_my

    /**
     * The proof button gets its click listener only once this URL arrives. The link is the
     * returned prefix with the stored myUserId appended, so for example "base/" and "42" give
     * "base/42".
     */
    override fun doProofUrlBack(data: String) {
        requireView().findViewById<TextView>(R.id.btProof).setOnClickListener {
            val controller = Navigation.findNavController(it)
            val bundle = Bundle()
            bundle.putString("webUrl", "${data}${SPUtils.getInstance().getString("myUserId")}")
            controller.navigate(R.id.webFragment, bundle)
        }
    }

    /**
     * Shows the avatar as a circle, with the default head image used if loading fails.
     */
    override fun doUserBack(data: UserDetailResponse) {
        Glide.with(requireContext()).applyDefaultRequestOptions(
            RequestOptions().error(R.mipmap.ic_defalut_head).circleCrop()
        ).load(data.avatar)
            .into(requireView().findViewById<ImageView>(R.id.ivHead))
        requireView().findViewById<TextView>(R.id.tvName).text = data.fullName
        requireView().findViewById<TextView>(R.id.tvMobile).text = data.phoneNum
        // Saves these profile fields under fixed keys so other screens can read them, overwriting
        // any earlier values on each refresh.
        SPUtils.getInstance().put("userHead", data.avatar)
        SPUtils.getInstance().put("myUserMobile", data.phoneNum)
        SPUtils.getInstance().put("myUserName", data.fullName)
        SPUtils.getInstance().put("userAddress", data.alladdress)
        SPUtils.getInstance().put("userCard", data.iDcard)
    }
}
