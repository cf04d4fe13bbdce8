/*
 * Binds each course item to one list row: it loads the cover image with rounded corners, shows the
 * star rating as display-only, and fills in the title, subtitle and view count. The progress line
 * is filled in only when the showProgress flag is set. The base adapter calls convert for each row
 * it binds.
 */
package com.bririlia.fish.ui.main.adapter

import android.content.Context
import android.text.Html
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bririlia.fish.R
import com.bririlia.fish.model.response.CourseListResponse
import com.github.ornolfr.ratingview.RatingView

class HomeAdapter(private val context: Context, layoutResId: Int, data: List<CourseListResponse>,  private val showProgress:Boolean) :
        BaseQuickAdapter<CourseListResponse, BaseViewHolder>(layoutResId, data) {


    override fun convert(helper: BaseViewHolder, item: CourseListResponse) {
        // The ic_wait image is shown while the cover loads and stays in place if loading fails.
        Glide.with(context)
                .load(item.img)
                .apply(RequestOptions.bitmapTransform(RoundedCorners(8)).fitCenter().error(R.mipmap.ic_wait).placeholder(R.mipmap.ic_wait))
                .into(helper.getView<ImageView>(R.id.ivCover))
        helper.getView<RatingView>(R.id.rs).setRating(item.star.toFloat())
        // Turning the rating off makes it display-only, so a touch cannot change the stars.
        helper.getView<RatingView>(R.id.rs).setEnabled(false)

        helper.setText(R.id.tvTitle, item.title)
                .setText(R.id.tvInfo, item.retitle)
                .setText(R.id.tv_num, item.std_count + "人看过")

        // When showProgress is false, tvProgress is not touched here, so its text comes from the
        // layout.
        if(showProgress) {
            // Html.fromHtml reads the font tag, so the process value shows in color after the
            // plain total-hours text.
            helper.setText(R.id.tvProgress, Html.fromHtml("总课时" + item.times + "，进度:<font color='#66e0ff'>" + item.process + "</font>"))
        }

    }
}
