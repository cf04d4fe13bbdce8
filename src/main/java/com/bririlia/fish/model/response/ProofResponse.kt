/*
 * Groups a proof record into the person, one best result and a list of courses, with every field
 * held as text.
 */
package com.bririlia.fish.model.response

data class ProofResponse(
    var user: ProofUser,
    var best: ProofBest,
    var course: List<ProofCourse>
) {
    data class ProofUser(
        var fullName: String,
        var iDcard: String,
        var phoneNum: String,
        var sex: String
    )

    data class ProofCourse(var id: String, var title: String, var stdstatus: String)
    /**
     * Counts, scores and dates are strings here, so they must be parsed before any arithmetic or
     * comparison.
     */
    data class ProofBest(
        var id: String,
        var examId: String,
        var name: String,
        var subject_count: String,
        var subject_score: String,
        var status: String,
        var createDate: String,
        var score: String
    )
}
