/*
 * Mutable data class of eleven fields; only itemnum and countdown are Int, and equals compares all
 * eleven.
 */
package com.bririlia.fish.model.response

data class ExamContentResponse(
    var content: String,
    var index: String,
    var exam_user_subject_id: String,
    var subjectId: String,
    var examId: String,
    var itemnum: Int,
    var checkId: String,
    var countdown: Int,
    var exam_user_id: String,
    var answer: String,
    var types: String
)
