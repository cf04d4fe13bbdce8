/*
 * Holds every field as a mutable String except data, a nullable LastAndBestResponse.
 */
package com.bririlia.fish.model.response

data class ExamListResponse(
    var name: String,
    var score: String,
    var status: String,
    var subject_count: String,
    var id: String,
    var data: LastAndBestResponse?,
    var createDate: String
)
