/*
 * Wraps a single mutable String field in a data class.
 */
package com.bririlia.fish.model.response

data class InfoResponse(
    var content: String
)
