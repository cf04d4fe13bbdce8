/*
 * Three mutable, non-null String fields, compared together by data class equality.
 */
package com.bririlia.fish.model.response

data class IDCardResponse(
    var avatar: String,
    var iDcard: String,
    var fullName: String
)
