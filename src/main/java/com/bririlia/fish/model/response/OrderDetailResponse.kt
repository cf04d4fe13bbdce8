/*
 * Holds one order's fields, with amounts kept as strings, plus the list of goods it contains.
 */
package com.bririlia.fish.model.response

data class OrderDetailResponse(
    var id: String,
    var orderNo: String,
    var gmtCreate: Long,
    var total: String,
    var siteName: String,
    var comment: String,
    var money: String,
    var status: String,
    var detail: List<Detail>
) {
    /**
     * Being inner, each Detail can only be constructed through an existing OrderDetailResponse
     * instance.
     */
    inner class Detail(
        var goodsName: String,
        var goodsMoney: String,
        var goodsWeight: String
    )
}
