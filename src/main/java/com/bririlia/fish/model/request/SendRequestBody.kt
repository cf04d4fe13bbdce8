/*
 * Data class pairing a phone string with a type string, both mutable.
 */
package com.bririlia.fish.model.request

data class SendRequestBody(var phone:String,var type:String)
