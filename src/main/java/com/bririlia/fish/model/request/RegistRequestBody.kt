/*
 * Data class holding a login name, a password and a phone number as strings.
 */
package com.bririlia.fish.model.request

data class RegistRequestBody(var LoginName: String, var Pwd: String,var PhoneNum:String)
