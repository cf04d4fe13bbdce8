/*
 * Mutable value type pairing an id with a name; equals, hashCode and copy use both fields.
 */
package com.bririlia.fish.model.data

data class ScanResult(var id: String, var name: String)
