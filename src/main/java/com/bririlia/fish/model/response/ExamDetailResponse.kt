/*
 * Describes an exam together with a detils list of nested QuestionDetail entries, every field
 * mutable.
 */
package com.bririlia.fish.model.response

/**
 * Generated equals compares detils element by element, so it relies on QuestionDetail identity,
 * not field values.
 */
data class ExamDetailResponse(
    var examId: String,
    var name: String,  //考试名称
    var subject_score: String,
    var subject_count: String,
    var score: String,  //原来总分
    var status: String,
    var detils: List<QuestionDetail>  //题目详情
) {
    /**
     * A plain class rather than a data class, so it has no copy or field-based equals.
     */
    class QuestionDetail(
     var   content: String ,//内容
     var   answer: String ,   //选择答案1,2,3  或者填空题目内容
     var   types: String ,   //题目类型
     var   itemnum: Int ,   //本场考试总题数
     var   category: String ,   //题库名称
     var   answer_score: String ,   //答对给的分数
     var   is_true: String ,   //正确与否的判断
     var   answer_user: String ,   //用户选择的答案
     var   index: String ,  //题目下标
     var   id: String ,   //结果的ID
     var   enabled: String ,
     var   createDate: String
    )
}
