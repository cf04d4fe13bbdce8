/*
 * Holds one store record as mutable strings; weight and price default to empty.
 */
package com.bririlia.fish.model.response

data class StoreResponse (
    var id: String,
    var gmt_create: String,
    var gmt_modified: String,
    var name: String,
    var comment: String,
    var status: String,
    var weight: String = "",
    var price: String = ""
)
