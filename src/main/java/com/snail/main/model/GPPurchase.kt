/*
 * Carries a purchase receipt, its order number and purchased product id.
 */
package com.snail.main.model

data class GPPurchase(
    /**签名*/
    var receipt: String,
    /**订单号*/
    var orderId: String,
    /**购买的商品*/
    var product_id: String
)
