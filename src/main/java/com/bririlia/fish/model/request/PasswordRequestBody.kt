/*
 * Data class holding a user id with old and new password strings.
 */
package com.bririlia.fish.model.request

data class PasswordRequestBody(var UserID:String,var OldPwd: String,var newpwd:String)
