/*
 * Carries a token and user identity details as five non-null, mutable String properties.
 */
package com.bririlia.fish.model.response

data class LoginResponseBody(var token: String,
                             var userType: String,
                             var userID: String,
                             var fullName: String,
                             var userName: String)
