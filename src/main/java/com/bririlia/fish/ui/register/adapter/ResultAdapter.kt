/*
 * Binds each school search result to a row by writing its name into search_item after a space, an
 * arrow and three spaces, so a school named X shows as " >   X".
 */
package com.bririlia.fish.ui.register.adapter

import android.content.Context

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bririlia.fish.R
import com.bririlia.fish.model.response.SchoolListResponse

class ResultAdapter(private val context: Context, layoutResId:Int, data:List<SchoolListResponse>): BaseQuickAdapter<SchoolListResponse,BaseViewHolder>(layoutResId,data) {

    override fun convert(helper: BaseViewHolder, item: SchoolListResponse) {

        helper.setText(R.id.search_item," >"+"   "+item.name)
    }
}
