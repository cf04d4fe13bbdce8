/*
 * Decides whether the user's profile is complete from values saved in SPUtils' default store.
 */
package com.bririlia.fish.util

import com.blankj.utilcode.util.SPUtils

object UserUtil {



    /**
     * True only when userHead, myUserMobile, myUserName, userAddress and userCard are all
     * non-empty; checking stops at the first empty one.
     */
    fun isComplete():Boolean {
        return SPUtils.getInstance().getString("userHead").isNullOrEmpty().not() && SPUtils
            .getInstance().getString("myUserMobile").isNullOrEmpty().not() && SPUtils.getInstance()
            .getString("myUserName").isNullOrEmpty().not() && SPUtils.getInstance().getString(
            "userAddress"
        ).isNullOrEmpty().not() && SPUtils.getInstance().getString("userCard")
            .isNullOrEmpty().not()
    }
}
