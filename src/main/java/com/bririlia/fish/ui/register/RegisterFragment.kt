/*
 * Drives a registration screen in three stages: choosing a school, taking a face photo, then
 * setting a password and submitting. A school is chosen from a filtered search list, from a scan
 * result left on MainActivity, or from a code returned to onActivityResult. Next opens a camera
 * overlay with a presenter countdown, and the capture button sends a local broadcast. The photo
 * path comes back through MessageReceiver, which closes the overlay and shows the password layout.
 * Register validates the fields and has the presenter upload the photo, whose result arrives in
 * doUpload and triggers doRegister.
 */
package com.bririlia.fish.ui.register

import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.bririlia.fish.MainActivity
import com.bririlia.fish.R
import com.bririlia.fish.base.BaseFragment
import com.bririlia.fish.model.data.ScanResult
import com.bririlia.fish.model.response.SchoolListResponse
import com.bririlia.fish.ui.register.adapter.ResultAdapter
import com.bririlia.fish.ui.register.contract.RegisterContract
import com.bririlia.fish.ui.register.presenter.RegisterPresenter
import com.bririlia.fish.util.CameraUtil
import com.bririlia.fish.util.CheckUtil
import com.bririlia.fish.util.KeyBoardUtils
import com.google.gson.Gson
import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.widget.RxCompoundButton
import com.jakewharton.rxbinding2.widget.RxTextView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction

import kotlinx.android.synthetic.main.fragment_register.*

import java.util.concurrent.TimeUnit

class RegisterFragment : BaseFragment<RegisterContract.Presenter>(), RegisterContract.View {

  /**
   * Registered in initView and unregistered in onDestroy, so it receives photo broadcasts only
   * while the fragment exists.
   */
  private lateinit var mMessageReceiver: MessageReceiver
  /**
   * Set when onPause tears down a visible camera overlay, so that onResume rebuilds it;
   * doCountOver clears it.
   */
  private var shouldShow = false
  /**
   * True from the capture tap until the countdown ends or the upload fails; shouldStop() reports
   * it.
   */
  private var shouldStop = false
  /**
   * Sex selection: 1 is the left (男) side and 2 the right (女) side; it is passed as is to
   * doRegister.
   */
  private var isLeft = 1
  /**
   * Photo path from the last MESSAGE_PHOTO broadcast; the register button uploads it.
   */
  private var localPath = ""
  /**
   * Id of the chosen school, set from a list tap or a scan result and sent to doRegister.
   */
  private var schoolId = ""
  /**
   * Filtered matches shown by the adapter; it is cleared and refilled in place, so the adapter
   * keeps the same reference.
   */
  private var list = ArrayList<SchoolListResponse>()
  /**
   * Full school list from doSchoolBack; the search filters it locally without another request.
   */
  private var allSchool = ArrayList<SchoolListResponse>()
  private var adapter: ResultAdapter? = null

  override fun getFragmentLayoutID(): Int {
    return R.layout.fragment_register
  }

  override fun initPresenter(): RegisterContract.Presenter {
    return RegisterPresenter(this)
  }

  override fun shouldStop(): Boolean {
    return shouldStop
  }

  override fun onResume() {
    super.onResume()
    // A scan result is consumed once: it is parsed, shown, and cleared so that a later resume
    // doesn't apply it again.
    if ((mActivity as MainActivity).scanResult.isNotEmpty()) {
      val gson = Gson()
      val bean = gson.fromJson((mActivity as MainActivity).scanResult, ScanResult::class.java)
      etSchool.setText(bean.name)
      schoolId = bean.id
      rvResult.visibility = View.GONE
      btNext.visibility = View.VISIBLE
      label.visibility = View.VISIBLE
      agreement.visibility = View.VISIBLE
      tvAgreement.visibility = View.VISIBLE
      (mActivity as MainActivity).scanResult = ""
    }
    // Rebuilds the camera overlay that onPause removed.
    if (shouldShow)
      showPop()
  }

  override fun onPause() {
    // The SurfaceView is removed rather than kept across the pause, and shouldShow records that it
    // must be rebuilt.
    if (faceView.visibility == View.VISIBLE) {
      faceView.visibility = View.GONE
      mFrame.removeAllViews()
      shouldShow = true
    }
    super.onPause()
  }

  @SuppressLint("AutoDispose", "CheckResult")
  override fun initView(view: View, savedInstanceState: Bundle?) {
    // Sizes the spacer to the status bar; setting layoutParams again applies the changed height.
    statusBarView.layoutParams.height = getStatusBarHeight()
    statusBarView.layoutParams = statusBarView.layoutParams

    ivBack.setOnClickListener { mActivity.onBackPressed() }
    doWatch()

    // Each of these four streams rechecks the Next button whenever a required field or the
    // agreement box changes.
    RxTextView.textChanges(etName)
      .subscribe { doJudge() }
    RxTextView.textChanges(etMobile)
      .subscribe { doJudge() }
    RxTextView.textChanges(etID)
      .subscribe { doJudge() }
    RxCompoundButton.checkedChanges(agreement)
      .subscribe { doJudge() }

    registerMessageReceiver()

    // Next starts disabled until doJudge sees every required field filled in.
    btNext.isEnabled = false
    btSex.setBackgroundResource(R.mipmap.ic_left)
    btSex.text =
      Html.fromHtml("<font color='#FFFFFF'>男</font>&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp<font color='#000000'>女</font>")
    tvAgreement.text =
      Html.fromHtml("我已阅读并同意<font color='#0090FF'>《用户注册协议》</font>")
    tvAgreement.setOnClickListener {
      val controller = Navigation.findNavController(it)
      val bundle = Bundle()
      bundle.putBoolean("isDetail", false)
      controller.navigate(R.id.noticeDetailFragment, bundle)
    }

    // Flips between the two states; the white label marks the chosen side.
    btSex.setOnClickListener {
      if (isLeft == 1) {
        isLeft = 2
        btSex.setBackgroundResource(R.mipmap.ic_right)
        btSex.text =
          Html.fromHtml("<font color='#000000'>男</font>&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp<font color='#FFFFFF'>女</font>")
      } else {
        isLeft = 1
        btSex.setBackgroundResource(R.mipmap.ic_left)
        btSex.text =
          Html.fromHtml("<font color='#FFFFFF'>男</font>&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp<font color='#000000'>女</font>")
      }
    }

    // throttleFirst drops further taps for one second after a tap, so one burst of taps sends one
    // upload.
    RxView.clicks(btRegister)
      .throttleFirst(1, TimeUnit.SECONDS)
      .subscribeOn(AndroidSchedulers.mainThread())
      .subscribe {
        KeyBoardUtils.hideKeyboard(mActivity)
        // Checks stop at the first failure, in this order: matching passwords, then mobile, then
        // ID. Each failure shows its own toast.
        if (etPass.text.toString() != etPass2.text.toString()) {
          ToastUtils.showLong("两次密码输入必须一致")
          return@subscribe
        }
        if (!CheckUtil.isMobile(etMobile.text.toString())) {
          ToastUtils.showLong("请输入正确的手机号")
          return@subscribe
        }
        if (!CheckUtil.isID(etID.text.toString())) {
          ToastUtils.showLong("请输入正确的身份证号")
          return@subscribe
        }
        // The upload result returns through doUpload, which then registers.
        mPresenter.doUpload(localPath)
      }

// 处理下一步，，
    btNext.setOnClickListener {
      KeyBoardUtils.hideKeyboard(mActivity)
      showPop()
    }

    //扫码
    icScan.setOnClickListener {
      Navigation.findNavController(it).navigate(R.id.scanFragment)
    }

    //启动后获取所有学校
    mPresenter.doSchool(etSchool.text.toString())

    //处理搜索栏
    adapter = ResultAdapter(mContext!!, R.layout.item_result, list)
    // Picking a result fixes schoolId and restores the form controls that the search list hid.
    adapter!!.setOnItemClickListener { _, _, position ->
      schoolId = list[position].id
      etSchool.setText(list[position].name)
      btNext.visibility = View.VISIBLE
      label.visibility = View.VISIBLE
      agreement.visibility = View.VISIBLE
      tvAgreement.visibility = View.VISIBLE
      rvResult.visibility = View.GONE
      etSchool.setSelection(etSchool.text.toString().length)
      KeyBoardUtils.hideKeyboard(mActivity)
    }
    rvResult.adapter = adapter
    rvResult.layoutManager = LinearLayoutManager(mContext)

    RxTextView.afterTextChangeEvents(etSchool)
      .subscribe {
        // For example, with allSchool holding "North High" and "South High", typing "North" leaves
        // one entry in list. An empty box hides the list and shows the form again.
        if (etSchool.text.toString().isNotEmpty()) {
          list.clear()
          allSchool.forEach {
            if (it.name.contains(etSchool.text.toString())) {
              list.add(it)
            }
          }
          LogUtils.e("index is ${list.size}")
          adapter!!.notifyDataSetChanged()
          rvResult.visibility = View.VISIBLE
          btNext.visibility = View.GONE
          label.visibility = View.GONE
          agreement.visibility = View.GONE
          tvAgreement.visibility = View.GONE
        } else {
          rvResult.visibility = View.GONE
          btNext.visibility = View.VISIBLE
          label.visibility = View.VISIBLE
          agreement.visibility = View.VISIBLE
          tvAgreement.visibility = View.VISIBLE
        }
      }
  }

  /**
   * Replaces rather than appends, so repeated responses don't duplicate schools.
   */
  override fun doSchoolBack(data: List<SchoolListResponse>) {
    allSchool.clear()
    allSchool.addAll(data)
  }

  @SuppressLint("AutoDispose", "CheckResult")
  private fun doWatch() {
    // combineLatest emits only after both fields have emitted; textChanges emits the current text
    // on subscribe, so the button state is set at startup. The lambda reads the fields directly
    // and ignores its arguments.
    Observable.combineLatest(
      RxTextView.textChanges(etPass), RxTextView.textChanges(etPass2),
      BiFunction<CharSequence, CharSequence, Boolean> { _, _ ->
        if (!TextUtils.isEmpty(etPass.text.toString())
          && !TextUtils.isEmpty(etPass2.text.toString())
        )
          return@BiFunction true
        else
          return@BiFunction false
      }).subscribe {
      if (it) {
        btRegister.background = resources.getDrawable(R.drawable.bg_blue_corner_18)
        btRegister.setTextColor(Color.parseColor("#ffffff"))
        btRegister.isEnabled = true
      } else {
        btRegister.background = resources.getDrawable(R.drawable.bg_dark_corner_18)
        btRegister.setTextColor(Color.parseColor("#999999"))
        btRegister.isEnabled = false
      }
    }
  }

  /**
   * All three fields must be non-empty and the agreement checked; otherwise Next is greyed and
   * disabled.
   */
  private fun doJudge() {
    if (!TextUtils.isEmpty(etName.text.toString())
      && !TextUtils.isEmpty(etMobile.text.toString())
      && !TextUtils.isEmpty(etID.text.toString())
      && agreement.isChecked
    ) {
      btNext.background = resources.getDrawable(R.drawable.bg_blue_corner_18)
      btNext.setTextColor(Color.parseColor("#ffffff"))
      btNext.isEnabled = true
    } else {
      btNext.background = resources.getDrawable(R.drawable.bg_dark_corner_18)
      btNext.setTextColor(Color.parseColor("#999999"))
      btNext.isEnabled = false
    }
  }

  /**
   * Called when the countdown ends or a photo arrives; it clears shouldStop and removes the
   * overlay if it is showing.
   */
  override fun doCountOver() {
    shouldStop = false
    // faceView is null-checked because this can run from the receiver after the view is gone.
    if (faceView != null && faceView.visibility == View.VISIBLE) {
      faceView.visibility = View.GONE
      mFrame.removeAllViews()
      shouldShow = false
    }
  }

  override fun doUpload(flag: Boolean, text: String) {
    if (flag) {
      // The upload's returned text is passed for two separate parameters, and the mobile number is
      // passed twice.
      mPresenter.doRegister(etMobile.text.toString(), etName.text.toString(),
        etID.text.toString(), text, text,
        etPass.text.toString(), isLeft,
        etMobile.text.toString(), schoolId,
        etSchool.text.toString())
    } else
      shouldStop = false
  }

  /**
   * The action string must match the one the photo sender broadcasts; priority has no effect on
   * ordering here, since registration goes through LocalBroadcastManager.
   */
  private fun registerMessageReceiver() {
    mMessageReceiver = MessageReceiver()
    val filter = IntentFilter()
    filter.priority = 1000 //设置优先级
    filter.addAction("com.bririlia.fish.MESSAGE_PHOTO")
    val instance = LocalBroadcastManager.getInstance(context!!)
    instance.registerReceiver(mMessageReceiver, filter)
  }

  /**
   * An inner class, so it can write localPath and touch this fragment's views.
   */
  inner class MessageReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {

      LogUtils.e("registerFragment", "  ----------------------------------------  onReceive Pic   ---------------------------- ------- ")
      if ("com.bririlia.fish.MESSAGE_PHOTO" == intent.action) {
        LogUtils.e("register", "  -- onReceive  Pic  MESSAGE_PHOTO-- " + intent.getStringExtra("pic") + " ")
        // Closing the overlay and switching from the input layout to the password layout moves the
        // flow to its last stage.
        localPath = intent.getStringExtra("pic")
        doCountOver()
        if (layoutInput != null) layoutInput.visibility = View.GONE
        if (layoutPassword != null) layoutPassword.visibility = View.VISIBLE
      }
    }
  }

  /**
   * Uses context!!, so this needs the fragment to still be attached.
   */
  override fun onDestroy() {
    LogUtils.e("register", "registerFragment do destroy")
    val instance = LocalBroadcastManager.getInstance(context!!)
    instance.unregisterReceiver(mMessageReceiver)
    super.onDestroy()
  }

  /**
   * Builds a new SurfaceView each time; the holder callback comes from CameraUtil, sized from
   * mLayout's width.
   */
  private fun showPop() {
    faceView.setBackgroundDrawable(ColorDrawable(0x7F000000))
    faceView.visibility = View.VISIBLE
    btCheck.isEnabled = true
    btCheck.background = resources.getDrawable(R.drawable.bg_blue_corner_18)
    val surfaceView = SurfaceView(mContext)
    val surfaceHolder = surfaceView.holder
    val cameraUtil = CameraUtil(mActivity, surfaceView, mLayout.layoutParams.width)
    surfaceHolder.addCallback(cameraUtil.SurfaceViewCallback())

    surfaceView.holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)
    surfaceView.visibility = View.VISIBLE
    mFrame.addView(surfaceView)
    mLayout.invalidate()

    // The capture button disables itself and sets shouldStop until doCountOver or a failed upload
    // resets it.
    btCheck.setOnClickListener {
      LocalBroadcastManager.getInstance(mContext!!).sendBroadcast(Intent("com.bririlia.fish.CameraUtil"))
      it.isEnabled = false
      it.background = resources.getDrawable(R.drawable.bg_dark_corner_18)
      shouldStop = true
    }
    // The countdown text is shown in tvTitleFace; when it finishes, the presenter is expected to
    // call doCountOver.
    mPresenter.doCountDown(tvTitleFace)

  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    LogUtils.e("requestCode -> $requestCode     resultCode->$resultCode")
    super.onActivityResult(requestCode, resultCode, data)
    // Request 1001 returns a code in the "code" extra, which becomes the school text and so
    // re-runs the search filter.
    if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
      etSchool.setText(data!!.getStringExtra("code"))
    }
  }

}
