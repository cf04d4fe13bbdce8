/*
 * Holds one user's detail record as a Kotlin data class with mutable properties and no behaviour
 * of its own.
 */
package com.bririlia.fish.model.response

/**
 * Every property is non-null except sex, an optional Int, so callers must supply a value for each
 * of the others. Since all are constructor parameters, the generated equals, hashCode and copy
 * cover every field.
 */
data class UserDetailResponse(
    var schoolid: String,
    var schoolname: String,
    var loginName: String,
    var pwd: String,
    var lastLogin: String,
    var userType: String,
    var personID: String,
    var phoneNum: String,
    var fullName: String,
    var avatar: String,
    var iDcard: String,
    var province: String,
    var city: String,
    var area: String,
    var address: String,
    var village: String,
    var alladdress: String,
    var sex: Int?,
    var enabled: Boolean,
    var avatarCheck: String,
    var birthday:String,
    var createDate: String,
    var creater: String,
    var updater: String,
    var updaterDate: String,
    var remark: String,
    var id:String
)
