/*
 * Holds one notice's fields as nine non-null mutable Strings; unlike LiveListResponse, enabled
 * here is a String rather than a Boolean.
 */
package com.bririlia.fish.model.response

data class NoticeListResponse (var title: String,
                               var content: String,
                               var auther: String,
                               var id: String,
                               var enabled: String,
                               var createDate: String,
                               var creater: String,
                               var updater: String,
                               var updaterDate: String
    )
