/*
 * Mutable plain class holding a sign, a comment and a list of Detail entries.
 */
package com.bririlia.fish.model.request

class AddRequestBody (
        var sign:String,
        var comment:String,
        var detail:List<Detail>
){
    class Detail(
            var goodsId:String,
            var goodsWeight:String,
            var price:String
    )
}
