/*
 * Data class carrying one mutable string id; equality compares only that id.
 */
package com.bririlia.fish.model.request

data class CancelRequestBody(var id:String)
