/*
 * Holds a purchase receipt paired with its product id.
 */
package com.snail.main.model

data class GPLogin(
    var receipt: String,
    var product_id: String
)
