/*
 * Data class pairing a login name with a password, both mutable strings.
 */
package com.bririlia.fish.model.request

data class LoginRequestBody(var loginName: String, var pwd: String)
