package com.bririlia.fish.model.response

/**
 * @desc:课程
 */
data class CourseDetailResponse(
    var title:String
    ,var retitle:String
    ,var star:String
    ,var price:String
    ,var std_count:String
    ,var course_type:String
    ,var video_url:String
    ,var top:String
    ,var img:String
    ,var times:String
    ,var id:String
    ,var enabled:String
    ,var createDate:String
    ,var creater:String
    ,var updater:String
    ,var updaterDate:String
)
