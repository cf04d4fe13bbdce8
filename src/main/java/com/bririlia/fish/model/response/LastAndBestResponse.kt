/*
 * Pairs two non-null ExamScore values held under last and best.
 */
package com.bririlia.fish.model.response

data class LastAndBestResponse(
    var last: ExamScore,
    var best: ExamScore
) {
    /**
     * Only id may be null; every other field is a non-null String.
     */
    data class ExamScore(
            var id: String?,
            var examId: String,
            var name: String,
            var subject_count: String,
            var subject_score: String,
            var score: String,
            var status: String,
            var createDate: String
    )
}
