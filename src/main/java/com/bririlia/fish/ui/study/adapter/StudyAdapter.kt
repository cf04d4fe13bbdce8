/*
 * Binds each study-record row to its 1-based position, title, progress text and a summary line.
 * The summary shows total lessons and watched time, with seetimes read as a count of seconds and
 * split into minutes and seconds.
 */
package com.bririlia.fish.ui.study.adapter

import android.content.Context

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bririlia.fish.R
import com.bririlia.fish.model.response.StudyListResponse

class StudyAdapter(private val context: Context, layoutResId: Int, data: List<StudyListResponse>) :
    BaseQuickAdapter<StudyListResponse, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: StudyListResponse) {
        // A null or non-numeric seetimes shows as 0 minutes 0 seconds; for example "135" gives 135
        // / 60 = 2 minutes and 135 % 60 = 15 seconds.
        val minutes = if (item.seetimes == null) 0 else try {
            Integer.parseInt(item.seetimes) / 60
        } catch (ignored: NumberFormatException) {
            0
        }
        val seconds = if (item.seetimes == null) 0 else try {
            Integer.parseInt(item.seetimes) % 60
        } catch (ignored: NumberFormatException) {
            0
        }
        helper.setText(R.id.tvTitle, (data.indexOf(item) + 1).toString())
            .setText(R.id.tvTitleContent, item.title)
            .setText(R.id.tvPercent, item.process)
            .setText(R.id.tvInfo, "总课时：" + item.times + "，已学课时：" + minutes + "分钟" + seconds + "秒")
    }
}
