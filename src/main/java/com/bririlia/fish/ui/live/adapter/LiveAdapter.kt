/*
 * Binds each live-list entry into one row of a BaseQuickAdapter list: convert loads the cover
 * image and fills in the title, date and status text of the row's views.
 */
package com.bririlia.fish.ui.live.adapter

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bririlia.fish.R
import com.bririlia.fish.model.response.LiveListResponse

class LiveAdapter(private val context: Context, layoutResId: Int, data: List<LiveListResponse>) :
    BaseQuickAdapter<LiveListResponse, BaseViewHolder>(layoutResId, data) {


    override fun convert(helper: BaseViewHolder, item: LiveListResponse) {
        // Glide loads item.img into ivLive with corners rounded by a 4-pixel radius, and shows
        // ic_pic instead if the load fails.
        Glide.with(context)
            .load(item.img)
            .apply(RequestOptions.bitmapTransform(RoundedCorners(4)).error(R.mipmap.ic_pic))
            .into(helper.getView<ImageView>(R.id.ivLive))
        // The date keeps only the text before the first "T", so a value shaped like
        // "yyyy-MM-ddTHH:mm:ss" shows as "yyyy-MM-dd"; status reads 直播 when enabled and 回看
        // otherwise.
        helper.setText(R.id.tvTitle, item.title)
            .setText(R.id.tvDate, item.createDate.split("T")[0])
            .setText(R.id.tvStatus, if (item.enabled) "直播" else "回看")
    }
}
