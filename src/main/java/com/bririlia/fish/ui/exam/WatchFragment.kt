/*
 * Shows a finished exam for review, one question at a time. It asks the presenter for the exam
 * detail using the "id" argument, and the presenter's doExamDetailBack callback draws the question
 * at the current index. The private index is the only state kept between draws. The previous and
 * next buttons change index and call the callback again with the same response. Options are shown
 * disabled with the user's stored answer checked, plus a colored line saying whether it matched
 * the correct answer. Moving past the last question runs the back action.
 */
package com.bririlia.fish.ui.exam

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.bririlia.fish.R
import com.bririlia.fish.base.BaseFragment
import com.bririlia.fish.model.response.ExamDetailResponse
import com.bririlia.fish.ui.exam.contract.ExamContract
import com.bririlia.fish.ui.exam.presenter.WatchPresenter

class WatchFragment:BaseFragment<ExamContract.Watch.Presenter>(),ExamContract.Watch.View {

    /**
     * Zero-based position in data.detils; starts at 0 and only the two click listeners in
     * doExamDetailBack change it.
     */
    private var index = 0

    override fun initPresenter(): ExamContract.Watch.Presenter {
       return WatchPresenter(this)
    }

    override fun getFragmentLayoutID(): Int {
        return R.layout.fragment_watch
    }

    @SuppressLint("AutoDispose", "CheckResult")
    override fun initView(view: View, savedInstanceState: Bundle?) {

        // Sets the statusBarView height to getStatusBarHeight so the layout's content sits below
        // the status bar.
        var params=requireView().findViewById<View>(R.id.statusBarView).layoutParams
        params.height= getStatusBarHeight()
        requireView().findViewById<View>(R.id.statusBarView).layoutParams=params

        requireView().findViewById<TextView>(R.id.tvBack).setOnClickListener {
            activity!!.onBackPressed()
        }

        // Needs an "id" string argument; the !! operators throw if the arguments or the id are
        // missing. The result comes back later through doExamDetailBack.
        mPresenter.doExamDetail(arguments!!.getString("id")!!)

        // Starting button state for index 0, before any data arrives: next is enabled and previous
        // is disabled with the dark background.
        requireView().findViewById<Button>(R.id.btSubmit).isEnabled=true
        requireView().findViewById<Button>(R.id.btSubmit).background=resources.getDrawable(R.drawable.bg_blue_corner_3)
        requireView().findViewById<Button>(R.id.btBefore).isEnabled=false
        requireView().findViewById<Button>(R.id.btBefore).background=resources.getDrawable(R.drawable.bg_dark_corner_4)
    }


    /**
     * Redraws the whole screen for detils[index]. The presenter calls it first, and each button
     * click calls it again with the same data, so every field is reset on every call.
     */
    @SuppressLint("AutoDispose")
    override fun doExamDetailBack(data: ExamDetailResponse) {
        requireView().findViewById<TextView>(R.id.tvName).text=data.name

        // Past the last question: leave the review screen
        if (index==data.detils.size){
            // Clicking tvBack runs onBackPressed. With 5 questions, pressing next on index 4 makes
            // index 5 and lands here; an empty detils list also lands here at once.
            requireView().findViewById<TextView>(R.id.tvBack).performClick()
            return
        }

        // Counter is 1-based, e.g. index 2 of 5 shows "3/5".
        requireView().findViewById<TextView>(R.id.tvIndex).text="${index+1}/${data.detils.size}"
        requireView().findViewById<TextView>(R.id.tvContent).text=data.detils[index].content
        requireView().findViewById<RadioButton>(R.id.rbA).visibility=View.VISIBLE
        requireView().findViewById<RadioButton>(R.id.rbB).visibility=View.VISIBLE

        // types is turned into a string before comparing. "1" gives letter choices A–D; any other
        // value gives a two-option 对/错 question.
        if ("${data.detils[index].types}"=="1"){
            requireView().findViewById<RadioButton>(R.id.rbA).text="A"
            requireView().findViewById<RadioButton>(R.id.rbB).text="B"
            requireView().findViewById<RadioButton>(R.id.rbC).text="C"
            requireView().findViewById<RadioButton>(R.id.rbD).text="D"

            requireView().findViewById<RadioButton>(R.id.rbC).visibility=View.VISIBLE
            requireView().findViewById<RadioButton>(R.id.rbD).visibility=View.VISIBLE

            // An itemnum of 3 hides option D; any other value keeps all four letter options.
            if (data.detils[index].itemnum==3){
                requireView().findViewById<RadioButton>(R.id.rbD).visibility=View.GONE
            }

        }else{
            requireView().findViewById<RadioButton>(R.id.rbA).text="对"
            requireView().findViewById<RadioButton>(R.id.rbB).text="错"
            requireView().findViewById<RadioButton>(R.id.rbC).visibility=View.GONE
            requireView().findViewById<RadioButton>(R.id.rbD).visibility=View.GONE
        }

        if (data.detils[index].answer_user!=null){
            // The stored answer is matched against the option label text, so it must equal one of
            // the labels set above; if none matches, nothing is checked.
            if (data.detils[index].answer_user==requireView().findViewById<RadioButton>(R.id.rbA).text){
                requireView().findViewById<RadioButton>(R.id.rbA).isChecked=true
            }else if (data.detils[index].answer_user==requireView().findViewById<RadioButton>(R.id.rbB).text){
                requireView().findViewById<RadioButton>(R.id.rbB).isChecked=true
            }else if (data.detils[index].answer_user==requireView().findViewById<RadioButton>(R.id.rbC).text){
                requireView().findViewById<RadioButton>(R.id.rbC).isChecked=true
            }else if (data.detils[index].answer_user==requireView().findViewById<RadioButton>(R.id.rbD).text){
                requireView().findViewById<RadioButton>(R.id.rbD).isChecked=true
            }
            // Correctness is plain equality of answer_user and answer; a wrong answer also shows
            // the correct one after the red message.
            if (data.detils[index].answer_user== data.detils[index].answer){
                requireView().findViewById<TextView>(R.id.tvRemind).setTextColor(Color.parseColor("#00cc44"))
                requireView().findViewById<TextView>(R.id.tvRemind).text="回答正确"
            }else{
                requireView().findViewById<TextView>(R.id.tvRemind).setTextColor(Color.parseColor("#ff0000"))
                requireView().findViewById<TextView>(R.id.tvRemind).text="回答错误 正确答案 ${data.detils[index].answer}"
            }
        }else{
            // With no stored answer, the message is cleared and no option is checked, because the
            // listeners cleared the group before redrawing.
            requireView().findViewById<TextView>(R.id.tvRemind).text=""
        }

        // All options are always disabled because this screen only shows answers.
        requireView().findViewById<RadioButton>(R.id.rbA).isEnabled=false
        requireView().findViewById<RadioButton>(R.id.rbB).isEnabled=false
        requireView().findViewById<RadioButton>(R.id.rbC).isEnabled=false
        requireView().findViewById<RadioButton>(R.id.rbD).isEnabled=false

        if (index==0){
            requireView().findViewById<Button>(R.id.btBefore).isEnabled=false
            requireView().findViewById<Button>(R.id.btBefore).background=resources.getDrawable(R.drawable.bg_dark_corner_4)
        }else{
            requireView().findViewById<Button>(R.id.btBefore).isEnabled=true
            requireView().findViewById<Button>(R.id.btBefore).background=resources.getDrawable(R.drawable.bg_blue_corner_3)
        }

        // On the last question next reads "退出". Its listener still increments index, which then
        // hits the size check and leaves.
        if (index==data.detils.size-1){
            requireView().findViewById<Button>(R.id.btSubmit).text="退出"
        }else{
            requireView().findViewById<Button>(R.id.btSubmit).text="下一题"
        }


        // Both listeners are replaced on each draw and keep the current data. Clearing the group
        // and hiding every option removes the previous question's state before the redraw shows
        // the needed options.
        requireView().findViewById<Button>(R.id.btBefore).setOnClickListener {
            requireView().findViewById<RadioGroup>(R.id.rg).clearCheck()
            requireView().findViewById<RadioButton>(R.id.rbA).visibility=View.GONE
            requireView().findViewById<RadioButton>(R.id.rbB).visibility=View.GONE
            requireView().findViewById<RadioButton>(R.id.rbC).visibility=View.GONE
            requireView().findViewById<RadioButton>(R.id.rbD).visibility=View.GONE
            // Never goes below 0 because previous is disabled at index 0.
            index--
            doExamDetailBack(data)
        }

        requireView().findViewById<Button>(R.id.btSubmit).setOnClickListener {
            requireView().findViewById<RadioGroup>(R.id.rg).clearCheck()
            requireView().findViewById<RadioButton>(R.id.rbA).visibility=View.GONE
            requireView().findViewById<RadioButton>(R.id.rbB).visibility=View.GONE
            requireView().findViewById<RadioButton>(R.id.rbC).visibility=View.GONE
            requireView().findViewById<RadioButton>(R.id.rbD).visibility=View.GONE
            index++
            doExamDetailBack(data)
        }
    }
}
