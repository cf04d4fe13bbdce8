/*
 * Shows and edits the signed-in user's profile: avatar, name, ID number, phone, sex and address.
 * On first display the presenter is asked for the user detail. doUserBack fills the form, keeps
 * the response in `old`, wires the sex and submit buttons, then asks the presenter for an edit
 * check that doCheckResult may answer by locking the form. Each later initView pass refills from
 * `old`, then applies any area or ID-card result that MainActivity holds from the city picker or
 * the ID scan. Submitting passes the form fields and `old` to doSaveUser, and doSuccess leaves the
 * screen according to the "bind" argument.
 */
package com.bririlia.fish.ui.user

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.navigation.Navigation

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bririlia.fish.MainActivity
import com.bririlia.fish.R
import com.bririlia.fish.base.BaseFragment
import com.bririlia.fish.model.data.CardDetail
import com.bririlia.fish.model.response.SchoolListResponse
import com.bririlia.fish.model.response.UserDetailResponse
import com.bririlia.fish.ui.user.contract.UserContract
import com.bririlia.fish.ui.user.presenter.EditPresenter
import com.bririlia.fish.util.UserUtil
import com.google.gson.Gson
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.tools.PictureFileUtils

class EditFragment : BaseFragment<UserContract.Edit.Presenter>(), UserContract.Edit.View {
    /**
     * Set to true by doIDImageBack and by a photo pick in onActivityResult. The submit button then
     * sends idAvatar instead of the stored avatar, and onDestroy clears the picker's image cache.
     */
    private var hasChange: Boolean = false
    /**
     * Last loaded user detail, null until doUserBack runs. Because it is a fragment field, it
     * outlives the view, so returning from the picker or scanner refills the form from it instead
     * of reloading. doImageBack dereferences it with !!, and the submit button is only wired once
     * it is set.
     */
    private var old: UserDetailResponse? = null
    private var schoolId: String = ""
    private var loaclPath: String = ""
    /**
     * File name reported by doIDImageBack, sent as the avatar on submit while hasChange is true.
     */
    private var idAvatar: String = ""
    /**
     * 1 for the man button, 2 for the woman button; defaults to 1, and a null sex from the server
     * also maps to 1.
     */
    private var sex: Int = 1

    override fun initPresenter(): UserContract.Edit.Presenter {
        return EditPresenter(this)
    }

    /**
     * Runs each time the view is created, including on return from the scan and city destinations,
     * so it both loads the form and consumes results handed back through MainActivity.
     */
    @SuppressLint("SetTextI18n", "AutoDispose", "CheckResult")
    @TargetApi(Build.VERSION_CODES.N)
    override fun initView(view: View, savedInstanceState: Bundle?) {
        // Sizes the placeholder to statusBarHeight so the content starts below the system status
        // bar.
        view.findViewById<View>(R.id.statusBarView).run {
            layoutParams = layoutParams.apply {
                height = statusBarHeight
            }
        }

        view.findViewById<TextView>(R.id.tvBack).setOnClickListener {
            activity!!.onBackPressed()
        }

        // When "bind" is true, the skip link (tvJump) replaces the back button; a missing bundle
        // or a false flag shows back. If a !! dereference throws, the catch shows back and removes
        // tvJump from layout with GONE rather than INVISIBLE.
        try {
            if (arguments != null) {
                if (arguments!!.getBoolean("bind", false)) {
                    view.findViewById<TextView>(R.id.tvJump).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.tvBack).visibility = View.INVISIBLE
                } else {
                    view.findViewById<TextView>(R.id.tvJump).visibility = View.INVISIBLE
                    view.findViewById<TextView>(R.id.tvBack).visibility = View.VISIBLE
                }
            } else {
                view.findViewById<TextView>(R.id.tvJump).visibility = View.INVISIBLE
                view.findViewById<TextView>(R.id.tvBack).visibility = View.VISIBLE
            }
        } catch (e: KotlinNullPointerException) {
            view.findViewById<TextView>(R.id.tvJump).visibility = View.GONE
            view.findViewById<TextView>(R.id.tvBack).visibility = View.VISIBLE
        }

        // Skipping goes straight to home without saving anything.
        view.findViewById<TextView>(R.id.tvJump).setOnClickListener {
            Navigation.findNavController(it).navigate(R.id.homeFragment)
        }

        view.findViewById<ImageView>(R.id.ivHead).setOnClickListener {
        }
        // Both scan icons open the same scanner; its result comes back in MainActivity.cardResult
        // and is handled at the end of initView.
        view.findViewById<ImageView>(R.id.ivScanName).setOnClickListener {
            Navigation.findNavController(it).navigate(R.id.scanIDFragment)
        }
        view.findViewById<ImageView>(R.id.ivScanID).setOnClickListener {
            Navigation.findNavController(it).navigate(R.id.scanIDFragment)
        }
        // Category 0 is passed to the city picker; the choice returns through MainActivity's
        // hasReChoose, addressName and addressId.
        view.findViewById<TextView>(R.id.etSchool).setOnClickListener {
            Navigation.findNavController(it).navigate(R.id.cityFragment, Bundle().apply { putInt("Category", 0) })
        }
        // A null `old` means the detail has not loaded yet, so it is fetched and doUserBack does
        // the filling. Otherwise the same fill and button wiring as doUserBack is repeated from
        // the cached copy, without another doCheckEdit call.
        if (old == null) {
            getMPresenter().doUserDetail()
        } else {
            Glide.with(context!!)
                .applyDefaultRequestOptions(RequestOptions().error(R.mipmap.ic_defalut_head).circleCrop())
                .load(old!!.avatar)
                .into(view.findViewById<ImageView>(R.id.ivHead))
            view.findViewById<EditText>(R.id.etName).setText(old!!.fullName)
            view.findViewById<EditText>(R.id.tvNo).setText(old!!.iDcard)
            view.findViewById<TextView>(R.id.etSchool).setText(old!!.alladdress)
            view.findViewById<EditText>(R.id.tvMobile).setText(old!!.phoneNum)

            // A missing sex defaults to 1, so the man button shows as selected.
            sex = if (old!!.sex == null) {
                1
            } else {
                old!!.sex!!
            }
            if (sex == 1) {
                view.findViewById<Button>(R.id.btMan).setBackgroundResource(R.mipmap.ic_sex_checked)
                view.findViewById<Button>(R.id.btWoman).setBackgroundResource(R.mipmap.ic_sex_unchecked)
                view.findViewById<Button>(R.id.btMan).setTextColor(Color.parseColor("#ffffffff"))
                view.findViewById<Button>(R.id.btWoman).setTextColor(Color.parseColor("#888888"))
            } else {
                view.findViewById<Button>(R.id.btMan).setBackgroundResource(R.mipmap.ic_sex_unchecked)
                view.findViewById<Button>(R.id.btWoman).setBackgroundResource(R.mipmap.ic_sex_checked)
                view.findViewById<Button>(R.id.btMan).setTextColor(Color.parseColor("#888888"))
                view.findViewById<Button>(R.id.btWoman).setTextColor(Color.parseColor("#ffffffff"))
            }
            view.findViewById<Button>(R.id.btMan).setOnClickListener {
                sex = 1
                view.findViewById<Button>(R.id.btMan).setBackgroundResource(R.mipmap.ic_sex_checked)
                view.findViewById<Button>(R.id.btWoman).setBackgroundResource(R.mipmap.ic_sex_unchecked)
                view.findViewById<Button>(R.id.btMan).setTextColor(Color.parseColor("#ffffffff"))
                view.findViewById<Button>(R.id.btWoman).setTextColor(Color.parseColor("#888888"))
            }
            view.findViewById<Button>(R.id.btWoman).setOnClickListener {
                sex = 2
                view.findViewById<Button>(R.id.btMan).setBackgroundResource(R.mipmap.ic_sex_unchecked)
                view.findViewById<Button>(R.id.btWoman).setBackgroundResource(R.mipmap.ic_sex_checked)
                view.findViewById<Button>(R.id.btMan).setTextColor(Color.parseColor("#888888"))
                view.findViewById<Button>(R.id.btWoman).setTextColor(Color.parseColor("#ffffffff"))
            }
            // Chooses the avatar at click time: after a scan, idAvatar is sent; with no change,
            // the avatar already on the profile is sent unchanged.
            view.findViewById<Button>(R.id.btSubmit).setOnClickListener {
                if (hasChange) {
                    doImageBack(idAvatar)
                } else {
                    doImageBack(old!!.avatar)
                }
            }
        }
        LogUtils.e("-----------do init")
        // Apply the area picked in the city selector
        if ((getMActivity() as MainActivity).hasReChoose) {
            (getMActivity() as MainActivity).hasReChoose = false
            // Resetting the flag first makes the selection apply only once. The label joins five
            // name parts; for example, the parts "A", "B", "C", "D" and "E" give "ABCDE". The five
            // ids map by index to province, city, area, address and village.
            view.findViewById<TextView>(R.id.etSchool).text = "${(getMActivity() as MainActivity).addressName[0]}${(getMActivity() as MainActivity).addressName[1]}${(getMActivity() as MainActivity).addressName[2]}${(getMActivity() as MainActivity).addressName[3]}${(getMActivity() as MainActivity).addressName[4]}"
            // If `old` is still null because the detail has not loaded, only the label changes and
            // these ids are dropped. A later doUserBack then overwrites the label with the
            // server's alladdress.
            old?.province = (getMActivity() as MainActivity).addressId[0]
            old?.city = (getMActivity() as MainActivity).addressId[1]
            old?.area = (getMActivity() as MainActivity).addressId[2]
            old?.address = (getMActivity() as MainActivity).addressId[3]
            old?.village = (getMActivity() as MainActivity).addressId[4]
            old?.alladdress = view.findViewById<TextView>(R.id.etSchool).text.toString()
        }
        // Fill in the result of an ID card scan
        if ((getMActivity() as MainActivity).cardResult.length > 0) {
            LogUtils.e("-----------${(getMActivity() as MainActivity).cardResult}")
            val card = Gson().fromJson((getMActivity() as MainActivity).cardResult, CardDetail::class.java)
            // Handler() binds to the calling thread's looper, so the text is written on the main
            // thread 500 ms after initView.
            Handler().postDelayed({
                if (card.name != null) {
                    view.findViewById<EditText>(R.id.etName).setText(card.name)
                }
                if (card.cardNumber != null) {
                    view.findViewById<EditText>(R.id.tvNo).setText(card.cardNumber)
                }
            }, 500)
            // Sends the stored card image to the presenter; a file name delivered to doIDImageBack
            // becomes the pending avatar.
            getMPresenter().doIDImage((getMActivity() as MainActivity).cardImg)
            (getMActivity() as MainActivity).cardResult = ""
        }
    }

    override fun onDestroy() {
        // Clears PictureSelector's image cache only when a new image was taken in on this screen.
        if (hasChange) {
            PictureFileUtils.deleteCacheDirFile(getMContext(), PictureMimeType.ofImage())
        }
        super.onDestroy()
    }

    @SuppressLint("SetTextI18n")
    override fun doUserBack(data: UserDetailResponse) {
        Glide.with(context!!)
            .applyDefaultRequestOptions(RequestOptions().error(R.mipmap.ic_defalut_head).circleCrop())
            .load(data.avatar)
            .into(view!!.findViewById<ImageView>(R.id.ivHead))
        view!!.findViewById<EditText>(R.id.etName).setText(data.fullName)
        view!!.findViewById<EditText>(R.id.tvNo).setText(data.iDcard)
        view!!.findViewById<TextView>(R.id.etSchool).setText(data.alladdress)
        // From here on, initView takes the cached branch instead of fetching again.
        old = data
        view!!.findViewById<EditText>(R.id.tvMobile).setText(data.phoneNum)
        sex = if (data.sex == null) {
            1
        } else {
            data.sex!!
        }
        if (sex == 1) {
            view!!.findViewById<Button>(R.id.btMan).setBackgroundResource(R.mipmap.ic_sex_checked)
            view!!.findViewById<Button>(R.id.btWoman).setBackgroundResource(R.mipmap.ic_sex_unchecked)
            view!!.findViewById<Button>(R.id.btMan).setTextColor(Color.parseColor("#ffffffff"))
            view!!.findViewById<Button>(R.id.btWoman).setTextColor(Color.parseColor("#888888"))
        } else {
            view!!.findViewById<Button>(R.id.btMan).setBackgroundResource(R.mipmap.ic_sex_unchecked)
            view!!.findViewById<Button>(R.id.btWoman).setBackgroundResource(R.mipmap.ic_sex_checked)
            view!!.findViewById<Button>(R.id.btMan).setTextColor(Color.parseColor("#888888"))
            view!!.findViewById<Button>(R.id.btWoman).setTextColor(Color.parseColor("#ffffffff"))
        }
        view!!.findViewById<Button>(R.id.btMan).setOnClickListener {
            sex = 1
            view!!.findViewById<Button>(R.id.btMan).setBackgroundResource(R.mipmap.ic_sex_checked)
            view!!.findViewById<Button>(R.id.btWoman).setBackgroundResource(R.mipmap.ic_sex_unchecked)
            view!!.findViewById<Button>(R.id.btMan).setTextColor(Color.parseColor("#ffffffff"))
            view!!.findViewById<Button>(R.id.btWoman).setTextColor(Color.parseColor("#888888"))
        }
        view!!.findViewById<Button>(R.id.btWoman).setOnClickListener {
            sex = 2
            view!!.findViewById<Button>(R.id.btMan).setBackgroundResource(R.mipmap.ic_sex_unchecked)
            view!!.findViewById<Button>(R.id.btWoman).setBackgroundResource(R.mipmap.ic_sex_checked)
            view!!.findViewById<Button>(R.id.btMan).setTextColor(Color.parseColor("#888888"))
            view!!.findViewById<Button>(R.id.btWoman).setTextColor(Color.parseColor("#ffffffff"))
        }
        view!!.findViewById<Button>(R.id.btSubmit).setOnClickListener {
            if (hasChange) {
                doImageBack(idAvatar)
            } else {
                doImageBack(data.avatar)
            }
        }
        // The answer arrives in doCheckResult, which can lock the form that was just filled.
        getMPresenter().doCheckEdit()
    }

    /**
     * Shows the image for the file name in the head view and marks it as the avatar for the next
     * submit.
     */
    override fun doIDImageBack(fileName: String) {
        Glide.with(context!!)
            .load(fileName)
            .into(view!!.findViewById<ImageView>(R.id.ivHead))
        hasChange = true
        idAvatar = fileName
    }

    /**
     * Reads every field at call time, so text edited after the form was filled is what gets saved.
     * The user id comes from SPUtils key "myUserId", and `old` must already be loaded or the !!
     * throws.
     */
    override fun doImageBack(fileName: String) {
        LogUtils.e("doImageBack is -> $fileName")
        getMPresenter().doSaveUser(
            SPUtils.getInstance().getString("myUserId"),
            fileName,
            view!!.findViewById<EditText>(R.id.etName).text.toString(),
            sex,
            view!!.findViewById<EditText>(R.id.tvMobile).text.toString(),
            view!!.findViewById<EditText>(R.id.tvNo).text.toString(),
            schoolId,
            view!!.findViewById<TextView>(R.id.etSchool).text.toString(),
            old!!
        )
    }

    override fun doSuccess() {
        // Afterwards leaves the screen the same way initView chose its buttons: home when bound,
        // otherwise back. A thrown KotlinNullPointerException falls back to back.
        ToastUtils.showLong("保存成功")
        try {
            if (arguments != null) {
                if (arguments!!.getBoolean("bind", false)) {
                    Navigation.findNavController(view!!.findViewById<TextView>(R.id.tvJump)).navigate(R.id.homeFragment)
                } else {
                    getMActivity().onBackPressed()
                }
            } else {
                getMActivity().onBackPressed()
            }
        } catch (e: KotlinNullPointerException) {
            getMActivity().onBackPressed()
        }
    }

    override fun doCheckResult(data: String) {
        // Locks the form only when UserUtil.isComplete() is true and the presenter returned "0".
        // Any other value, such as "1", leaves it editable. Locking hides the scan icons and
        // submit, and disables every input and both sex buttons.
        if (UserUtil.isComplete() && data == "0") {
            view!!.findViewById<ImageView>(R.id.ivScanName).visibility = View.GONE
            view!!.findViewById<Button>(R.id.btSubmit).visibility = View.GONE
            view!!.findViewById<ImageView>(R.id.ivScanID).visibility = View.GONE
            view!!.findViewById<Button>(R.id.btSubmit).isEnabled = false
            view!!.findViewById<EditText>(R.id.etName).isEnabled = false
            view!!.findViewById<EditText>(R.id.tvMobile).isEnabled = false
            view!!.findViewById<EditText>(R.id.tvNo).isEnabled = false
            view!!.findViewById<TextView>(R.id.etSchool).isEnabled = false
            view!!.findViewById<Button>(R.id.btMan).isEnabled = false
            view!!.findViewById<Button>(R.id.btWoman).isEnabled = false
        }
    }

    override fun doSchoolBack(data: List<SchoolListResponse>) {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the first selected item is used, with its compressed path preferred when the picker
        // compressed it.
        if (requestCode == PictureConfig.CHOOSE_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                // 图片选择结果回调
                val selectList: MutableList<LocalMedia> = PictureSelector.obtainMultipleResult(data)
                // 压缩过则取压缩路径，否则取原图路径
                if (selectList.isNotEmpty()) {
                    Glide.with(context!!).load(if (selectList[0].isCompressed) selectList[0].compressPath else selectList[0].path)
                        .into(view!!.findViewById<ImageView>(R.id.ivHead))
                    loaclPath = if (selectList[0].isCompressed) selectList[0].compressPath else selectList[0].path
                    hasChange = true
                    // Re-enables and shows submit even if doCheckResult had locked the form,
                    // although the other inputs stay disabled.
                    view!!.findViewById<Button>(R.id.btSubmit).isEnabled = true
                    view!!.findViewById<Button>(R.id.btSubmit).visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Layout inflated by BaseFragment for this screen.
     */
    override fun getFragmentLayoutID(): Int {
        return R.layout.fragment_edit
    }
}
