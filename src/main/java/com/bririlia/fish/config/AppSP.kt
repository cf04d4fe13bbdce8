/*
 * Groups compile-time string constants in one object: four server URLs, then short string keys for
 * user fields such as token, name, mobile, id, card and address.
 */
package com.bririlia.fish.config

object AppSP {
    const val SERVER_PAY = "http://xy.portal.example#/pay"
    const val SERVER_IP = "http://xy.portal.example:8001"
    /**
     * The URL ends in "id=", so a caller appends the id value directly to build the full address.
     */
    const val SERVER_HTML_OVERSTUDY = "http://xx.portal.example/#/diploma?id="
    const val SERVER_AGREEMENT = "http://xy.portal.example/html/agreement.html" // 用户协议


    const val webUrl = "webUrl"


    const val token = "ServerToken"
    const val userName = "myUserName"
    const val userMobile = "myUserMobile"
    const val userHead = "userHead"
    const val userId = "myUserId"
    const val Category = "Category"
    const val userCard = "userCard"
    const val userAddress = "userAddress"


}
