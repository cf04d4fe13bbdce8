/*
 * Shows the page named by the "webUrl" fragment argument in an embedded WebView and lets its pages
 * pick files for upload. initView sizes the status-bar spacer, clears the WebView's stored state,
 * sets up its settings and clients, then loads the URL. When a page asks for files, the chrome
 * client keeps the page's callback in uploadFiles and opens a system chooser with request code
 * 188. onActivityResult and onActivityResultAboveL then hand the chosen URIs, an empty array or
 * null to that callback and clear it.
 */
package com.bririlia.fish.ui.web

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import com.blankj.utilcode.util.LogUtils
import com.bririlia.fish.R
import com.bririlia.fish.base.BaseFragment
import com.bririlia.fish.ui.web.contract.WebContract
import com.bririlia.fish.ui.web.presenter.WebPresenter

class WebFragment : BaseFragment<WebContract.Presenter>(), WebContract.View {
    /**
     * Pending file-chooser callback; it is set in onShowFileChooser and reset to null once it has
     * been answered.
     */
    private var uploadFiles: ValueCallback<Array<Uri>>? = null
    override fun initPresenter(): WebContract.Presenter = WebPresenter(this)
    override fun getFragmentLayoutID() = R.layout.fragment_web

    @SuppressLint("SetJavaScriptEnabled")
    override fun initView(view: View, savedInstanceState: Bundle?) {
        // The spacer's height is set to the status bar height, so the page content starts below
        // the status bar.
        requireView().findViewById<View>(R.id.statusBarView).apply {
            val layoutParams = layoutParams
            layoutParams.height = getStatusBarHeight()
            setLayoutParams(layoutParams)
        }
        // Cache (including disk files, since the argument is true), history and form data are
        // cleared before the URL is loaded.
        requireView().findViewById<WebView>(R.id.tvContent).clearCache(true)
        requireView().findViewById<WebView>(R.id.tvContent).clearHistory()
        requireView().findViewById<WebView>(R.id.tvContent).clearFormData()
        // Back first steps through the WebView's own history and only falls through to the
        // activity's back handling when there is no earlier page.
        requireView().findViewById<TextView>(R.id.tvBack).setOnClickListener {
            if (requireView().findViewById<WebView>(R.id.tvContent).canGoBack()) {
                requireView().findViewById<WebView>(R.id.tvContent).goBack()
            } else {
                mActivity.onBackPressed()
            }
        }
        requireView().findViewById<WebView>(R.id.tvContent).apply {
            settings.apply {
                setAllowContentAccess(true)
                setAllowFileAccessFromFileURLs(true)
                setAppCacheEnabled(true)
                setSupportZoom(true)
                useWideViewPort = true
                defaultTextEncodingName = "utf-8"
                loadsImagesAutomatically = true
                javaScriptEnabled = true
                setUseWideViewPort(true)
                setDomStorageEnabled(true)
                setJavaScriptCanOpenWindowsAutomatically(true)
                setPluginState(WebSettings.PluginState.ON)
                setAllowFileAccess(true)
                setLoadWithOverviewMode(true)
                setUseWideViewPort(true)
                setCacheMode(WebSettings.LOAD_DEFAULT)
                mediaPlaybackRequiresUserGesture = true
            }
            //覆盖WebView默认使用第三方或系统默认浏览器打开网页的行为，使网页用WebView打开
            webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    LogUtils.e("-----------shouldOverrideUrlLoading $url")
                    // The link is loaded into this same WebView, and returning true stops the
                    // WebView from also handling the original request itself.
                    requireView().findViewById<WebView>(R.id.tvContent).loadUrl(url)
                    return true
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                }
            }
            webChromeClient = object : WebChromeClient() {
                override fun onShowFileChooser(
                    webView: WebView?,
                    filePathCallback: ValueCallback<Array<Uri>>?,
                    fileChooserParams: FileChooserParams?
                ): Boolean {
                    LogUtils.e("--------------onShowFileChooser")
                    // The callback is kept until onActivityResult answers it; returning true tells
                    // the WebView the chooser is handled here.
                    uploadFiles = filePathCallback
                    val intent = Intent()
                    intent.action = Intent.ACTION_GET_CONTENT
                    intent.addCategory(Intent.CATEGORY_OPENABLE)
                    intent.type = "*/*"
                    startActivityForResult(Intent.createChooser(intent, "File Browser"), 188)
                    return true
                }

                override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                    LogUtils.e("-----------js onConsoleMessage ${consoleMessage!!.message()}")
                    return false
                }

                override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                    LogUtils.e("-----------js alert $message")
                    // Cancelling the result and returning true answers the alert at once without
                    // showing a dialog; the message is only logged.
                    result!!.cancel()
                    return true
                }
            }

        }

        //加载网页
        LogUtils.e("=--------------" + requireArguments().getString("webUrl"))
        requireView().findViewById<WebView>(R.id.tvContent).loadUrl(requireArguments().getString("webUrl"))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for request 188 is parsed. A cancelled chooser, or any other request
        // code, answers the pending callback with an empty array.
        if (requestCode == 188 && resultCode == RESULT_OK) {
            onActivityResultAboveL(requestCode, resultCode, data)
        } else {
            val results = arrayOf<Uri>()
            uploadFiles?.onReceiveValue(results)
            uploadFiles = null
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun onActivityResultAboveL(requestCode: Int, resultCode: Int, data: Intent?) {
        // Returns without answering when no callback is pending, which also keeps the !! below
        // from throwing.
        if (requestCode != 188 || uploadFiles == null) return
        // results stays null when data is missing, and that null is what the callback receives.
        var results: Array<Uri>? = null
        if (resultCode == RESULT_OK) {
            if (data != null) {
                val dataString = data.dataString
                val clipData = data.clipData
                // Multiple picks arrive as clipData; for example, three chosen files give a
                // three-element array.
                if (clipData != null) {
                    results = Array(clipData.itemCount) { i ->
                        val item = clipData.getItemAt(i)
                        item.uri
                    }
                }
                // dataString is checked after clipData, so when both are present the single data
                // URI replaces the clipData array.
                if (dataString != null) {
                    val uri = Uri.parse(dataString)
                    results = arrayOf(uri)
                }
            }
        }
        uploadFiles!!.onReceiveValue(results)
        uploadFiles = null
    }
}
