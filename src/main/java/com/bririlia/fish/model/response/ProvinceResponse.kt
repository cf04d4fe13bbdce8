/*
 * Describes a province by name and id, with text coordinates and an integer category.
 */
package com.bririlia.fish.model.response

data class ProvinceResponse(
    var name: String,
    var id: String,
    var lat: String,
    var lng: String,
    var category: Int
)
