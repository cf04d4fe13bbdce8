/*
 * Holds one study entry as mutable fields with no defaults, so every value must be supplied at
 * construction.
 */
package com.bririlia.fish.model.response

/**
 * Most fields are strings; checktimes and stduptimes are Long and over is Int.
 */
data class StudyListResponse(var courese_id:String,
                             var sub_id:String,
                             var title:String,
                             var retitle:String,
                             var std_count:String,
                             var times:String,
                             var video_url:String,
                             var process:String,
                             var remark:String,
                             var checktimes:Long,
                             var over:Int,
                             var stduptimes:Long,var seetimes:String)
