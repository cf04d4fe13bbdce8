/*
 * Binds each proof course row: the title goes into tv_title, and the status label shows red
 * unfinished text when stdstatus converts to 0, and green finished text for any other value.
 */
package com.bririlia.fish.ui.user.adapter

import android.content.Context
import android.graphics.Color

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bririlia.fish.R
import com.bririlia.fish.model.response.ProofResponse

class ProoofAdapter(private val context: Context, layoutResId:Int, data: MutableList<ProofResponse.ProofCourse>):
    BaseQuickAdapter<ProofResponse.ProofCourse,BaseViewHolder>(layoutResId,data) {

    override fun convert(helper: BaseViewHolder, item: ProofResponse.ProofCourse) {
        with(item) {
            helper.setText(R.id.tv_title,title)
            // Only 0 counts as unfinished, so any other status, not just 1, shows as finished.
            if(stdstatus.toInt() == 0){
                helper.setText(R.id.tvStatus,"未完成")
                helper.setTextColor(R.id.tvStatus, Color.parseColor("#ff0000"))
            }else{//0:未完成1:已完成;
                helper.setText(R.id.tvStatus,"已完成")
                helper.setTextColor(R.id.tvStatus, Color.parseColor("#00cc44"))
            }
        }
    }
}
