/*
 * Pairs two mutable, non-null String fields; equality and copy cover both.
 */
package com.bririlia.fish.model.response

data class ImgResponse(
    var img: String,
    var url: String
)
