/*
 * Login screen that switches between account-password login and SMS-code login. The mode lives
 * only in the hint text of etCode: the hint "请输入验证码" means code mode, and any other hint means
 * password mode. initView wires the register, reset, agreement, mode-toggle, send and login
 * clicks, puts the form into password mode, then starts doWatch. doJudge flips the mode, while the
 * login click and the mobile watcher read the hint to decide what to do. Validated input goes to
 * the presenter's doSend, doCodeLogin or doPwdLogin.
 */
package com.bririlia.fish.ui.login

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.text.InputType.TYPE_CLASS_NUMBER
import android.text.InputType.TYPE_CLASS_TEXT
import android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.navigation.NavController
import androidx.navigation.Navigation

import com.blankj.utilcode.util.ToastUtils
import com.bririlia.fish.R
import com.bririlia.fish.base.BaseFragment
import com.bririlia.fish.ui.login.contract.LoginContract
import com.bririlia.fish.ui.login.presenter.LoginPresenter
import com.bririlia.fish.util.CheckUtil
import com.bririlia.fish.util.KeyBoardUtils
import com.jakewharton.rxbinding2.widget.RxTextView
import com.jakewharton.rxbinding2.widget.TextViewTextChangeEvent

import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer

class LoginFragment : BaseFragment<LoginContract.Presenter>(), LoginContract.View {


    /**
     * Builds the presenter with this fragment as its view, and the click handlers below reach it
     * through mPresenter.
     */
    override fun initPresenter(): LoginContract.Presenter {
        return LoginPresenter(this)
    }

    override fun getFragmentLayoutID(): Int {
        return R.layout.fragment_login
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        //设置状态栏占位高度
        val statusBarView = requireView().findViewById<View>(R.id.statusBarView)
        // The height is written into the params and the params are assigned back, so the
        // placeholder view is resized to the status bar height.
        val layoutParams = statusBarView.layoutParams
        layoutParams.height = getStatusBarHeight()
        requireView().findViewById<View>(R.id.statusBarView).layoutParams = layoutParams

        // Hides the keyboard and passes whatever is in etMobile to the register screen under the
        // key "mobile", even when it is empty.
        requireView().findViewById<TextView>(R.id.tvReg).setOnClickListener {
            KeyBoardUtils.hideKeyboard(mActivity)
            val navController: NavController = Navigation.findNavController(it)
            val bundle = Bundle()
            val mobile: String = this.requireView().findViewById<EditText>(R.id.etMobile).text.toString()
            bundle.putString("mobile", mobile)
            navController.navigate(R.id.registerFragment, bundle)
        }
        // Switches between password mode and code mode.
        requireView().findViewById<TextView>(R.id.tvType).setOnClickListener {
            doJudge()
        }
        requireView().findViewById<TextView>(R.id.tvReset).setOnClickListener {
            KeyBoardUtils.hideKeyboard(mActivity)
            Navigation.findNavController(it).navigate(R.id.passwordFragment)
        }

        // The button is disabled before the request, and the same button is handed to the
        // presenter. In code mode, the mobile watcher in doWatch re-enables it on the next text
        // change of etMobile.
        requireView().findViewById<Button>(R.id.btSend).setOnClickListener {

            this.requireView().findViewById<Button>(R.id.btSend).isEnabled = false

            mPresenter!!.doSend(this.requireView().findViewById<EditText>(R.id.etMobile).text.toString(), this.requireView().findViewById<Button>(R.id.btSend))
        }
        requireView().findViewById<TextView>(R.id.tvAgreement).text = Html.fromHtml("登录即代表同意用户隐私政策<font color='#0090FF'>《用户注册协议》</font>")
        // Opens the notice detail screen with isDetail set to false.
        requireView().findViewById<TextView>(R.id.tvAgreement).setOnClickListener {
            val navController: NavController = Navigation.findNavController(it)
            val bundle = Bundle()
            bundle.putBoolean("isDetail", false)
            navController.navigate(R.id.noticeDetailFragment, bundle)
        }

        requireView().findViewById<Button>(R.id.btLogin).setOnClickListener {
            KeyBoardUtils.hideKeyboard(activity)
            // The hint is the mode flag, so any change to these hint strings must stay in step
            // with doJudge and doWatch.
            if (this.requireView().findViewById<EditText>(R.id.etCode).hint.toString() == "请输入验证码") {
                // Both modes require etMobile to pass CheckUtil.isMobile, so in password mode a
                // username goes through only if that check accepts it.
                if (CheckUtil.isMobile(this.requireView().findViewById<EditText>(R.id.etMobile).text.toString())) {
                    mPresenter!!.doCodeLogin(this.requireView().findViewById<EditText>(R.id.etMobile).text.toString(), this.requireView().findViewById<EditText>(R.id.etCode).text.toString())
                    // Clearing etCode makes the combined watcher in doWatch emit false, which
                    // disables btLogin again until the code or password is re-entered.
                    this.requireView().findViewById<EditText>(R.id.etCode).setText("")
                } else {
                    ToastUtils.showLong("请输入正确的手机号")
                }
            } else {
                if (CheckUtil.isMobile(this.requireView().findViewById<EditText>(R.id.etMobile).text.toString())) {
                    mPresenter!!.doPwdLogin(this.requireView().findViewById<EditText>(R.id.etMobile).text.toString(), this.requireView().findViewById<EditText>(R.id.etCode).text.toString())
                    this.requireView().findViewById<EditText>(R.id.etCode).setText("")
                } else {
                    ToastUtils.showLong("请输入正确的手机号")
                }
            }
        }
        // This is the same setup as the password branch of doJudge, so the screen always starts in
        // password mode. Keep the two in sync, or the first toggle will land in an inconsistent
        // state.
        this.requireView().findViewById<EditText>(R.id.etCode).transformationMethod = PasswordTransformationMethod.getInstance()
        this.requireView().findViewById<Button>(R.id.btSend).visibility = View.GONE
        this.requireView().findViewById<EditText>(R.id.etCode).setText("")
        this.requireView().findViewById<EditText>(R.id.etMobile).hint = "请输入用户名"
        this.requireView().findViewById<EditText>(R.id.etCode).hint = "请输入账号密码"
        this.requireView().findViewById<TextView>(R.id.tvType).text = Html.fromHtml("<u>短信验证码登录></u>")


        this.requireView().findViewById<EditText>(R.id.etCode).inputType = TYPE_CLASS_TEXT or TYPE_TEXT_VARIATION_PASSWORD
        this.requireView().findViewById<EditText>(R.id.etMobile).inputType = TYPE_CLASS_TEXT

        // btLogin starts disabled. The watcher in doWatch then decides its state from its first
        // emission onward.
        this.requireView().findViewById<Button>(R.id.btLogin).isEnabled = false

        // doWatch runs after the initial mode is set, so its first emissions see password mode and
        // empty fields.
        doWatch()

    }

    @SuppressLint("AutoDispose", "CheckResult")
    private fun doWatch() {
        // This acts only in code mode and only looks at length. For example, ten characters keep
        // btSend grey and disabled, and an eleventh makes it blue and enabled. The watcher listens
        // to etMobile alone, so entering code mode does not restyle btSend until the mobile text
        // changes.
        RxTextView.textChangeEvents(requireView().findViewById<EditText>(R.id.etMobile)).subscribe {
            if (this.requireView().findViewById<EditText>(R.id.etCode).hint.toString() == "请输入验证码") {
                if (this.requireView().findViewById<EditText>(R.id.etMobile).text.length == 11) {
                    this.requireView().findViewById<Button>(R.id.btSend).background = resources.getDrawable(R.drawable.bg_blue_corner_18)
                    this.requireView().findViewById<Button>(R.id.btSend).setTextColor(Color.parseColor("#ffffff"))
                    this.requireView().findViewById<Button>(R.id.btSend).isEnabled = true
                } else {
                    this.requireView().findViewById<Button>(R.id.btSend).background = resources.getDrawable(R.drawable.bg_dark_corner_18)
                    this.requireView().findViewById<Button>(R.id.btSend).setTextColor(Color.parseColor("#999999"))
                    this.requireView().findViewById<Button>(R.id.btSend).isEnabled = false
                }
            }
        }
        // RxTextView emits each field's current text on subscribe, so this fires at once. The
        // BiFunction ignores the emitted values and re-reads both fields. It returns true only
        // when both fields are non-empty: a mobile of "abc" with an empty code gives false.
        Observable.combineLatest(
            RxTextView.textChanges(this.requireView().findViewById<EditText>(R.id.etMobile)), RxTextView.textChanges(this.requireView().findViewById<EditText>(R.id.etCode)),
            BiFunction<CharSequence, CharSequence, Boolean> { _, _ ->
                (!TextUtils.isEmpty(this.requireView().findViewById<EditText>(R.id.etMobile).text.toString()) && !TextUtils.isEmpty(this.requireView().findViewById<EditText>(R.id.etCode).text.toString()))
            }
        ).subscribe {
            // True gives a blue enabled button with white text, and false gives a dark disabled
            // button with grey text.
            if (it) {
                this.requireView().findViewById<Button>(R.id.btLogin).background = resources.getDrawable(R.drawable.bg_blue_corner_18)
                this.requireView().findViewById<Button>(R.id.btLogin).setTextColor(Color.parseColor("#ffffff"))
                this.requireView().findViewById<Button>(R.id.btLogin).isEnabled = true
            } else {
                this.requireView().findViewById<Button>(R.id.btLogin).background = resources.getDrawable(R.drawable.bg_dark_corner_18)
                this.requireView().findViewById<Button>(R.id.btLogin).setTextColor(Color.parseColor("#999999"))
                this.requireView().findViewById<Button>(R.id.btLogin).isEnabled = false
            }
        }
    }

    /**
     * The current hint decides the direction of the toggle. Both branches clear etCode, so btLogin
     * is disabled after every switch.
     */
    private fun doJudge() {
        if (this.requireView().findViewById<EditText>(R.id.etCode).hint.toString() == "请输入验证码") {
            // Password mode masks the input, hides btSend and accepts any text in both fields.
            this.requireView().findViewById<EditText>(R.id.etCode).transformationMethod = PasswordTransformationMethod.getInstance()
            this.requireView().findViewById<Button>(R.id.btSend).visibility = View.GONE
            this.requireView().findViewById<EditText>(R.id.etCode).setText("")
            this.requireView().findViewById<EditText>(R.id.etMobile).hint = "请输入用户名"
            this.requireView().findViewById<EditText>(R.id.etCode).hint = "请输入账号密码"
            this.requireView().findViewById<EditText>(R.id.etCode).inputType = TYPE_CLASS_TEXT or TYPE_TEXT_VARIATION_PASSWORD
            this.requireView().findViewById<EditText>(R.id.etMobile).inputType = TYPE_CLASS_TEXT
            this.requireView().findViewById<TextView>(R.id.tvType).text = Html.fromHtml("<u>短信验证码登录></u>")
        } else {
            // Code mode shows the input in plain text, reveals btSend and limits both fields to
            // numeric input.
            this.requireView().findViewById<EditText>(R.id.etCode).transformationMethod = HideReturnsTransformationMethod.getInstance()
            this.requireView().findViewById<Button>(R.id.btSend).visibility = View.VISIBLE
            this.requireView().findViewById<EditText>(R.id.etCode).setText("")
            this.requireView().findViewById<EditText>(R.id.etMobile).hint = "请输入手机号"
            this.requireView().findViewById<EditText>(R.id.etCode).hint = "请输入验证码"
            this.requireView().findViewById<EditText>(R.id.etCode).inputType = TYPE_CLASS_NUMBER
            this.requireView().findViewById<EditText>(R.id.etMobile).inputType = TYPE_CLASS_NUMBER
            this.requireView().findViewById<TextView>(R.id.tvType).text = Html.fromHtml("<u>账号密码登录></u>")
        }
    }
}
