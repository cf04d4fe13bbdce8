/*
 * Binds each ExamListResponse to a list row: its title, a coloured status and score, and optional
 * "best" and "last" result panels taken from item.data. A status equal to "不合格" is drawn in
 * red-orange (#ff3300), and any other status in green (#00cc44). The same rule applies inside each
 * panel. After a successful ExamPresenter.doLastAndBest, only the chosen entry keeps a non-null
 * data, so at most one row then shows panels.
 */
package com.bririlia.fish.ui.exam.adapter

import android.content.Context
import android.text.Html
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bririlia.fish.R
import com.bririlia.fish.model.response.ExamListResponse

class ExamAdapter(private val context: Context, layoutResId: Int, data: MutableList<ExamListResponse>) :
    BaseQuickAdapter<ExamListResponse, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: ExamListResponse) {
        helper.setText(R.id.tvTitle, item.name)
        // The comparison is an exact string match, so a null or differently spelled status falls
        // into the green branch.
        if (item.status == "不合格") {
            helper.setText(R.id.tvStatus, Html.fromHtml("""状态：<font color='#ff3300'>${item.status}</font>"""))
            helper.setText(R.id.tvGoal, Html.fromHtml("""成绩：<font color='#ff3300'>${item.score}</font>"""))
        } else {
            helper.setText(R.id.tvStatus, Html.fromHtml("""状态：<font color='#00cc44'>${item.status}</font>"""))
            helper.setText(R.id.tvGoal, Html.fromHtml("""成绩：<font color='#00cc44'>${item.score}</font>"""))
        }

        // Visibility is set in every branch because row views are reused. Skipping a false case
        // would leave a previous item's best or last panel showing on this row.
        if (item.data != null) {
            if (item.data!!.best != null) {
                helper.setVisible(R.id.viewBest,true)
                if (item.data!!.best.status == "不合格") {
                    helper.setText(R.id.tvBestStatus, Html.fromHtml("""状态：<font color='#ff3300'>${item.data!!.best.status}</font>"""))
                    helper.setText(R.id.tvBestGoal, Html.fromHtml("""成绩：<font color='#ff3300'>${item.data!!.best.score}</font>"""))
                } else {
                    helper.setText(R.id.tvBestStatus, Html.fromHtml("""状态：<font color='#00cc44'>${item.data!!.best.status}</font>"""))
                    helper.setText(R.id.tvBestGoal, Html.fromHtml("""成绩：<font color='#00cc44'>${item.data!!.best.score}</font>"""))
                }
            } else {
                helper.setVisible(R.id.viewBest,false)
            }

            if (item.data!!.last != null) {
                helper.setVisible(R.id.viewLast,true)
                if (item.data!!.last.status == "不合格") {
                    helper.setText(R.id.tvLastStatus, Html.fromHtml("""状态：<font color='#ff3300'>${item.data!!.last.status}</font>"""))
                    helper.setText(R.id.tvLastGoal, Html.fromHtml("""成绩：<font color='#ff3300'>${item.data!!.last.score}</font>"""))
                } else {
                    helper.setText(R.id.tvLastStatus, Html.fromHtml("""状态：<font color='#00cc44'>${item.data!!.last.status}</font>"""))
                    helper.setText(R.id.tvLastGoal, Html.fromHtml("""成绩：<font color='#00cc44'>${item.data!!.last.score}</font>"""))
                }
            } else {
                helper.setVisible(R.id.viewLast,false)
            }
        } else {
            helper.setVisible(R.id.viewBest,false)
            helper.setVisible(R.id.viewLast,false)
        }

        // Registering these ids routes taps on the start button, both submit buttons and the row
        // body to the adapter's item-child click listener instead of its plain item click.
        helper.addOnClickListener(R.id.btStart)
        helper.addOnClickListener(R.id.btLastSubmit)
        helper.addOnClickListener(R.id.btBestSubmit)
        helper.addOnClickListener(R.id.viewMain)
    }
}
