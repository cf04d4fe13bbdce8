/*
 * Holds one live entry's fields as a mutable data class; every value is a non-null String except
 * enabled, which is a Boolean.
 */
package com.bririlia.fish.model.response

/**
 * Equality, hashCode and copy cover all thirteen constructor properties.
 */
data class LiveListResponse(var title:String,
                            var author:String,
                            var live_url:String,
                            var live_type:String,
                            var live_date:String,
                            var img:String,
                            var std_count:String,
                            var remark:String,
                            var top:String,
                            var id:String,
                            var enabled:Boolean,
                            var createDate:String,
                            var updaterDate:String
)
