/*
 * One school list entry, pairing an id with a name.
 */
package com.bririlia.fish.model.response

data class SchoolListResponse(var id: String, var name: String)
