/*
 * Binds each ProvinceResponse to a row of the layout passed in, writing only its name into the
 * btTitle view.
 */
package com.bririlia.fish.ui.city.adapter

import android.content.Context

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bririlia.fish.R
import com.bririlia.fish.model.response.ProvinceResponse

class ProvinceAdapter(private val context: Context, layoutResId: Int, data: List<ProvinceResponse>) :
    BaseQuickAdapter<ProvinceResponse, BaseViewHolder>(layoutResId, data) {

    /**
     * BaseQuickAdapter calls this for each row it binds, with the item at that row's position.
     */
    override fun convert(helper: BaseViewHolder, item: ProvinceResponse) {
        helper.setText(R.id.btTitle, item.name)
    }
}
