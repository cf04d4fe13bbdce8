/*
 * Shows one notice, or a fixed agreement page, in a WebView. initView sizes the status-bar spacer,
 * wires the back button and reads the "isDetail" argument. When it is true, DetailPresenter is
 * asked for the notice with the "id" argument. When it is false, the title and time rows are
 * hidden and a fixed URL is loaded. The presenter answers through doDetailBack, which fills the
 * title and time and renders the notice body. Both paths turn off the WebView scrollbars and make
 * its background transparent.
 */
package com.bririlia.fish.ui.notice

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.bririlia.fish.R
import com.bririlia.fish.base.BaseFragment
import com.bririlia.fish.model.response.NoticeListResponse
import com.bririlia.fish.ui.notice.contract.NoticeContract
import com.bririlia.fish.ui.notice.presenter.DetailPresenter

class DetailFragment : BaseFragment<NoticeContract.Detail.Presenter>(),
    NoticeContract.Detail.View {
    override fun initPresenter(): NoticeContract.Detail.Presenter {
        return DetailPresenter(this)
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // The spacer's height is set to getStatusBarHeight() so content starts below the status
        // bar; the params object is assigned back so the view picks up the new height.
        requireView().findViewById<View>(R.id.statusBarView).let {
            val layoutParams = it.layoutParams
            layoutParams.height = getStatusBarHeight()
            requireView().findViewById<View>(R.id.statusBarView).layoutParams = layoutParams
        }
        // clearCache(true) empties the WebView cache, disk files included, before either branch
        // loads anything.
        requireView().findViewById<WebView>(R.id.tvContent).clearCache(true)
        requireView().findViewById<TextView>(R.id.tvBack).setOnClickListener {
            mActivity.onBackPressed()
        }
        // A missing "isDetail" counts as true, so only callers that pass false get the agreement
        // page; the notice branch needs a non-null "id" string.
        if (arguments!!.getBoolean("isDetail", true)) {
            mPresenter.doDetail(arguments!!.getString("id")!!)
        } else {
            requireView().findViewById<TextView>(R.id.tvTitle).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvTime).visibility = View.GONE
            requireView().findViewById<WebView>(R.id.tvContent)
                .loadUrl("http://app.example/html/agreement.html")
            requireView().findViewById<WebView>(R.id.tvContent).isHorizontalScrollBarEnabled = false
            requireView().findViewById<WebView>(R.id.tvContent).isVerticalScrollBarEnabled = false
            (requireView().findViewById<WebView>(R.id.tvContent)).setBackgroundColor(Color.TRANSPARENT);

            (requireView().findViewById<WebView>(R.id.tvContent)).background
                .alpha = 0;
        }
    }

    @SuppressLint("SetTextI18n")
    override fun doDetailBack(data: NoticeListResponse) {
        requireView().findViewById<TextView>(R.id.tvTitle).text = data.title
        // Every "T" in createDate becomes a space, so a date-time joined by "T" reads with a space
        // instead; the author label and name are appended after two spaces.
        requireView().findViewById<TextView>(R.id.tvTime).text = data.createDate.replace("T", " ") + "  作者：" + data.auther

        //定义css样式
        val css = "<style>* {font-size:14px;line-height:20px;}p {color:#444444;}</style>"

        // The style block is simply prepended to the body, and each "<img" gains an inline style
        // capping width at 100% with automatic height, so wide images scale to the WebView width.
        val html = css + data.content.replace("<img", "<img style='max-width:100%;height:auto'")
        requireView().findViewById<WebView>(R.id.tvContent).loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)

        // These are the same scrollbar and background settings as the agreement branch, applied
        // again after the HTML is loaded.
        requireView().findViewById<WebView>(R.id.tvContent).isHorizontalScrollBarEnabled = false
        requireView().findViewById<WebView>(R.id.tvContent).isVerticalScrollBarEnabled = false
        (requireView().findViewById<WebView>(R.id.tvContent)).setBackgroundColor(Color.TRANSPARENT);

        (requireView().findViewById<WebView>(R.id.tvContent)).background
            .alpha = 0;
    }

    override fun getFragmentLayoutID(): Int {
        return R.layout.fragment_notice_detail
    }
}
