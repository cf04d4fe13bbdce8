package com.bririlia.fish.util

object CheckUtil {

    private val WEIGHTS = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)

    /**
     * An 11-digit mainland mobile number: 1, then 3-9, then 9 digits.
     */
    fun isMobile(mobile: String): Boolean {
        return Regex("1[3-9]\\d{9}").matches(mobile)
    }

    /**
     * An 18-character ID number whose last character is its GB 11643 check character; a lower-case
     * x is accepted as X.
     */
    fun isID(id: String): Boolean {
        if (!Regex("\\d{17}[\\dXx]").matches(id)) return false
        val sum = (0 until 17).sumOf { (id[it] - '0') * WEIGHTS[it] }
        return "10X98765432"[sum % 11] == id[17].uppercaseChar()
    }
}
