/*
 * Mutable value type pairing a card number with a name; equality compares both fields.
 */
package com.bririlia.fish.model.data

data class CardDetail(var cardNumber: String, var name: String)
