/*
 * Binds each NoticeListResponse to a row built from the layout passed in, writing title, creation
 * date and content into three TextViews, while BaseQuickAdapter handles holders and the item list.
 */
package com.bririlia.fish.ui.notice.adapter

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bririlia.fish.R
import com.bririlia.fish.model.response.NoticeListResponse

/**
 * 通知列表适配器
 */
class NoticeAdapter(private val context: Context, layoutResId: Int, data: List<NoticeListResponse>) :
    BaseQuickAdapter<NoticeListResponse, BaseViewHolder>(layoutResId, data) {
    /**
     * createDate is shown as received, without the "T" replacement done on the detail screen.
     */
    override fun convert(helper: BaseViewHolder, item: NoticeListResponse) {
        helper.setText(R.id.tvTitle, item.title)
            .setText(R.id.tvDate, item.createDate)
            .setText(R.id.tvContent, item.content)
    }
}
