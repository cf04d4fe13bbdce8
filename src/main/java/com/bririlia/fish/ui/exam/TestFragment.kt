/*
 * Runs a quiz one question at a time, in two modes chosen by the "isReal" argument. initView asks
 * the presenter for questions by id or sub_id. Each call of doExamDataBack draws the question at
 * index from the list it is given. The before and submit buttons change index and call
 * doExamDataBack again with the same list, so that list and the fields index, hasChoose, answer
 * and count hold the whole quiz state. Practice mode sends each answer at once, may time
 * questions, and shows the score passed to doResult; real mode keeps a wrongly answered question
 * on screen and sends all first choices together at the end.
 */
package com.bririlia.fish.ui.exam

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.navigation.Navigation
import com.blankj.utilcode.util.LogUtils
import com.bririlia.fish.R
import com.bririlia.fish.base.BaseFragment
import com.bririlia.fish.model.response.ExamContentResponse
import com.bririlia.fish.ui.exam.contract.ExamContract
import com.bririlia.fish.ui.exam.presenter.TestPresenter
import com.bririlia.fish.view.AlertDialog
import com.jakewharton.rxbinding2.widget.RxRadioGroup

class TestFragment : BaseFragment<ExamContract.Test.Presenter>(), ExamContract.Test.View {
    /**
     * Position of the shown question in the list; when it equals the list size, doExamDataBack
     * submits instead of drawing.
     */
    private var index = 0
    /**
     * Real mode only: becomes true after a wrong pick so that retries on the same question are not
     * appended to answer again; it is reset when the correct option moves on.
     */
    private var hasChoose = false
    /**
     * Real mode: the first option text picked for each question, joined by commas; picking B
     * (wrong) then A on question one, and C on question two, gives "B,C".
     */
    var answer: String = ""
    /**
     * Timer of the current practice question; it is cancelled before moving on and in onDestroy.
     */
    var count: CountDownTimer? = null
    /**
     * Taken from the first question at the final practice submit and used by the confirm button in
     * doResult.
     */
    private var exam_user_id: String = ""
    override fun initPresenter(): ExamContract.Test.Presenter {
        return TestPresenter(this)
    }

    @SuppressLint("AutoDispose", "CheckResult")
    override fun initView(view: View, savedInstanceState: Bundle?) {
        // Sizes the status bar placeholder to the real status bar height.
        val layoutParams = requireView().findViewById<View>(R.id.statusBarView).layoutParams
        layoutParams.height = getStatusBarHeight()
        requireView().findViewById<View>(R.id.statusBarView).layoutParams = layoutParams
        requireView().findViewById<TextView>(R.id.tvBack).setOnClickListener {
            activity!!.onBackPressed()

        }
        // Real mode loads by sub_id and shows "title"; practice mode loads by id and shows "name".
        if (arguments!!.getBoolean("isReal", false)) {
            mPresenter.doRealExam(arguments!!.getString("sub_id")!!)
            requireView().findViewById<TextView>(R.id.tvName).text = arguments!!.getString("title")!!
        } else {
            mPresenter.doExam(arguments!!.getString("id")!!)
            requireView().findViewById<TextView>(R.id.tvName).text = arguments!!.getString("name")!!
        }
        requireView().findViewById<Button>(R.id.btSubmit).isEnabled = false
        requireView().findViewById<Button>(R.id.btSubmit).background =
            resources.getDrawable(R.drawable.bg_dark_corner_4)
        // checkedChanges emits the current checked id on subscribe and on every change; a cleared
        // group gives -1, which falls to the else branch, so submit is only enabled while one of
        // the four options is checked.
        RxRadioGroup.checkedChanges(requireView().findViewById(R.id.rg)).subscribe {
            if (it == R.id.rbA || it == R.id.rbB || it == R.id.rbC || it == R.id.rbD) {
                requireView().findViewById<Button>(R.id.btSubmit).isEnabled = true
                requireView().findViewById<Button>(R.id.btSubmit).background =
                    resources.getDrawable(R.drawable.bg_blue_corner_3)
            } else {
                requireView().findViewById<Button>(R.id.btSubmit).isEnabled = false
                requireView().findViewById<Button>(R.id.btSubmit).background =
                    resources.getDrawable(R.drawable.bg_dark_corner_4)
            }
        }
        // Real mode offers no way back, so the before button is hidden.
        if (arguments!!.getBoolean("isReal", false)) {
            requireView().findViewById<Button>(R.id.btBefore).visibility = View.GONE
        }
        requireView().findViewById<Button>(R.id.btBefore).isEnabled = false
        requireView().findViewById<Button>(R.id.btBefore).background =
            resources.getDrawable(R.drawable.bg_dark_corner_4)
    }

    @SuppressLint("SetTextI18n", "AutoDispose")
    override fun doExamDataBack(data: MutableList<ExamContentResponse>) {
        // Reached when submit advances past the last question.
        if (index == data.size) {


            if (arguments!!.getBoolean("isReal", false)) {
                LogUtils.e("answer is -> $answer")
                // Real mode sends the joined first choices together with both the id and sub_id
                // arguments.
                mPresenter.doSubmitVideoExam(answer, arguments!!.getString("id")!!,arguments!!.getString("sub_id")!!)
            } else {
                // Practice answers were already sent one by one; only the first question's
                // exam_user_id is needed to close the exam.
                exam_user_id = data[0].exam_user_id
                mPresenter.doSubmitExam(data[0].exam_user_id)
            }

            return
        }
        requireView().findViewById<TextView>(R.id.tvIndex).text = ((index + 1).toString() + "/" + data.size)
        requireView().findViewById<TextView>(R.id.tvContent).text = data[index].content
        // A and B show for both kinds of question; C and D are decided below.
        requireView().findViewById<RadioButton>(R.id.rbA).visibility = View.VISIBLE
        requireView().findViewById<RadioButton>(R.id.rbB).visibility = View.VISIBLE

        // A countdown of 0 means an untimed question; real mode never starts a timer.
        if (data[index].countdown != 0) {
            if (!arguments!!.getBoolean("isReal", false)) {
                requireView().findViewById<TextView>(R.id.tvCount).visibility = View.VISIBLE

                // The timer runs one second longer than countdown and ticks every 1000 ms;
                // countdown 30 gives 31000 ms, and the label shows whole seconds left.
                count = object : CountDownTimer((data[index].countdown + 1).toLong() * 1000, 1000) {
                    override fun onFinish() {
                        // Running out of time acts as pressing submit; with nothing checked, the
                        // practice branch stores an empty checkId and moves on.
                        requireView().findViewById<Button>(R.id.btSubmit).performClick()
                    }

                    override fun onTick(millisUntilFinished: Long) {
                        Log.e("count", "count  do count onTick  ->" + millisUntilFinished)
                        requireView().findViewById<TextView>(R.id.tvCount).text =
                            "倒计时：" + millisUntilFinished / 1000 + "s"
                    }

                }
                count!!.start()
            }else{
                requireView().findViewById<TextView>(R.id.tvCount).visibility = View.GONE
            }

        } else {
            requireView().findViewById<TextView>(R.id.tvCount).visibility = View.GONE
        }

        // Type "1" is a choice question with A to D, where D is hidden when itemnum is 3; any
        // other type is a right/wrong question using only A and B.
        if (data[index].types == "1") {
            requireView().findViewById<RadioButton>(R.id.rbA).text = "A"
            requireView().findViewById<RadioButton>(R.id.rbB).text = "B"
            requireView().findViewById<RadioButton>(R.id.rbC).text = "C"
            requireView().findViewById<RadioButton>(R.id.rbD).text = "D"
            requireView().findViewById<RadioButton>(R.id.rbC).visibility = View.VISIBLE
            requireView().findViewById<RadioButton>(R.id.rbD).visibility = View.VISIBLE
            if (data[index].itemnum == 3) {
                requireView().findViewById<RadioButton>(R.id.rbD).visibility = View.GONE
            }
        } else {
            requireView().findViewById<RadioButton>(R.id.rbA).text = "对"
            requireView().findViewById<RadioButton>(R.id.rbB).text = "错"
            requireView().findViewById<RadioButton>(R.id.rbC).visibility = View.GONE
            requireView().findViewById<RadioButton>(R.id.rbD).visibility = View.GONE
        }

        // An empty checkId marks a question left unanswered
        if (!data[index].checkId.isNullOrEmpty()) {
            LogUtils.e("data[index].checkId.toInt() is --->  " + data[index].checkId.toInt())
            // checkId stores the radio button's view id as text, so converting it back restores
            // the earlier choice; the check also fires checkedChanges, which re-enables submit.
            requireView().findViewById<RadioGroup>(R.id.rg).check(data[index].checkId.toInt())
        }
        // The before button is greyed out on the first question.
        if (index == 0) {
            requireView().findViewById<Button>(R.id.btBefore).isEnabled = false
            requireView().findViewById<Button>(R.id.btBefore).background =
                resources.getDrawable(R.drawable.bg_dark_corner_4)
        } else {
            requireView().findViewById<Button>(R.id.btBefore).isEnabled = true
            requireView().findViewById<Button>(R.id.btBefore).background =
                resources.getDrawable(R.drawable.bg_blue_corner_3)
        }
        // On the last question, submit is labelled as the final submission; on all others, as the
        // next question.
        if (index == data.size - 1) {
            requireView().findViewById<Button>(R.id.btSubmit).text = "提交"

        } else {
            requireView().findViewById<Button>(R.id.btSubmit).text = "下一题"

        }
        // Listeners are set again on each draw so they act on this list; going back clears the
        // choice and hides the options before redrawing at index - 1.
        requireView().findViewById<Button>(R.id.btBefore).setOnClickListener {
            requireView().findViewById<RadioGroup>(R.id.rg).clearCheck()
            requireView().findViewById<RadioButton>(R.id.rbA).visibility = View.GONE
            requireView().findViewById<RadioButton>(R.id.rbB).visibility = View.GONE
            requireView().findViewById<RadioButton>(R.id.rbC).visibility = View.GONE
            requireView().findViewById<RadioButton>(R.id.rbD).visibility = View.GONE
            index -= 1
            count?.cancel()
            doExamDataBack(data)

        }
        requireView().findViewById<Button>(R.id.btSubmit).setOnClickListener {
            if (arguments!!.getBoolean("isReal", false)) {
                // Compares the checked option's text with the stored answer; submit is only
                // enabled with an option checked, so the lookup finds a button.
                if (requireView().findViewById<RadioGroup>(R.id.rg).findViewById<RadioButton>(
                        requireView().findViewById<RadioGroup>(R.id.rg).checkedRadioButtonId
                    ).text.toString() == data[index].answer
                ) {
                    // The choice is appended only on the first attempt at this question.
                    if (!hasChoose) {
                        answer = answer + if (answer.isEmpty()) {
                            requireView().findViewById<RadioGroup>(R.id.rg).findViewById<RadioButton>(
                                requireView().findViewById<RadioGroup>(R.id.rg).checkedRadioButtonId
                            ).text.toString()
                        } else {
                            "," + requireView().findViewById<RadioGroup>(R.id.rg).findViewById<RadioButton>(
                                requireView().findViewById<RadioGroup>(R.id.rg).checkedRadioButtonId
                            ).text.toString()
                        }
                    }


                    hasChoose = false
                    // Records the chosen view id, then clears and hides the options before the
                    // next question is drawn.
                    data[index].checkId =
                        requireView().findViewById<RadioGroup>(R.id.rg).checkedRadioButtonId.toString()
                    requireView().findViewById<RadioGroup>(R.id.rg).clearCheck()
                    requireView().findViewById<RadioButton>(R.id.rbA).visibility = View.GONE
                    requireView().findViewById<RadioButton>(R.id.rbB).visibility = View.GONE
                    requireView().findViewById<RadioButton>(R.id.rbC).visibility = View.GONE
                    requireView().findViewById<RadioButton>(R.id.rbD).visibility = View.GONE
                    index += 1
                    doExamDataBack(data)
                } else {
                    if (!hasChoose) {

                        answer = answer + if (answer.isEmpty()) {
                            requireView().findViewById<RadioGroup>(R.id.rg).findViewById<RadioButton>(
                                requireView().findViewById<RadioGroup>(R.id.rg).checkedRadioButtonId
                            ).text.toString()
                        } else {
                            "," + requireView().findViewById<RadioGroup>(R.id.rg).findViewById<RadioButton>(
                                requireView().findViewById<RadioGroup>(R.id.rg).checkedRadioButtonId
                            ).text.toString()
                        }
                    }

                    // Marks the question as attempted and leaves index unchanged; the red text
                    // adds the correct answer, with newlines turned into <br> for Html.fromHtml.
                    hasChoose = true
                    requireView().findViewById<TextView>(R.id.tvContent).text = Html.fromHtml(
                        (data[index].content + " \n<font color='#ff1a1a'>" + "错误\n正确答案：" + data[index].answer + "</font>").replace(
                            "\n",
                            "<br>"
                        )
                    )

                }

            } else {
                // A null button means nothing was checked, as when the timer fires; the question
                // is then stored as unanswered and nothing is sent.
                if (requireView().findViewById<RadioGroup>(R.id.rg).findViewById<RadioButton>(
                        requireView().findViewById<RadioGroup>(R.id.rg).checkedRadioButtonId
                    ) != null
                ) {
                    // Sends this question's chosen option text at once, keyed by
                    // exam_user_subject_id.
                    mPresenter.doSubmit(
                        data[index].exam_user_subject_id,
                        requireView().findViewById<RadioGroup>(R.id.rg).findViewById<RadioButton>(
                            requireView().findViewById<RadioGroup>(R.id.rg).checkedRadioButtonId
                        ).text.toString()
                    )
                    data[index].checkId =
                        requireView().findViewById<RadioGroup>(R.id.rg).checkedRadioButtonId.toString()


                } else {
                    data[index].checkId = ""
                }

                requireView().findViewById<RadioGroup>(R.id.rg).clearCheck()
                requireView().findViewById<RadioButton>(R.id.rbA).visibility = View.GONE
                requireView().findViewById<RadioButton>(R.id.rbB).visibility = View.GONE
                requireView().findViewById<RadioButton>(R.id.rbC).visibility = View.GONE
                requireView().findViewById<RadioButton>(R.id.rbD).visibility = View.GONE
                index += 1
                // Stops the timer before drawing the next question, which may start a new one.
                count?.cancel()
                doExamDataBack(data)

            }
        }
    }

    override fun onDestroy() {
        // Stops the timer so that onTick or onFinish cannot call requireView after the view is
        // gone, where it would throw.
        count?.cancel()

        super.onDestroy()
    }

    override fun doResult(result: String) {
        // Only practice mode reports a score; in real mode the result is ignored.
        if (!arguments!!.getBoolean("isReal", false)) {
            AlertDialog(getMContext()).builder().setCancelable(true)
                .setMsg("试卷提交成功，本次测试得分为：" + result + " 分，是否需要查看本次测试")
                .setTitle("测试结束")
                .setCancelable(false)
                .setNegativeButton("取消") {
                    activity!!.onBackPressed()

                }.setPositiveButton("确定") {
                    // Leaves the quiz, then navigates to watchFragment with the saved exam_user_id
                    // as its "id".
                    activity!!.onBackPressed()
                    val navController = Navigation.findNavController(requireView().findViewById<TextView>(R.id.tvLabel))
                    val bundle = Bundle()
                    bundle.putString("id", exam_user_id)
                    navController.navigate(R.id.watchFragment, bundle)


                }
                .show()
        }

    }

    override fun getFragmentLayoutID(): Int {
        return R.layout.fragment_test
    }
}
