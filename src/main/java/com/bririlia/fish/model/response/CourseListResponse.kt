/*
 * Holds one course record in a mutable data class; every field is a String except course_type,
 * which is an Int.
 */
package com.bririlia.fish.model.response

/**
 * Equality and hashCode span all seventeen properties, so changing any var after storing an
 * instance in a hash set breaks lookup.
 */
data class CourseListResponse(
    var title : String,
    var retitle : String,
    var star : String,
    var price : String,
    var std_count : String,
    var course_type : Int,
    var video_url : String,
    var img : String,
    var times : String,
    var stdtime : String,
    var process : String,
    var id : String,
    var enabled : String,
    var createDate : String,
    var creater : String,
    var updater : String,
    var updaterDate: String
){
}
