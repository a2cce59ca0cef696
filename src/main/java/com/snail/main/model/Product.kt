/*
 * Describes a purchasable product with prices, units and an optional sale window; limitTime
 * derives a countdown from sale's d and d_c against server time, or device time when none is set.
 */
package com.snail.main.model

import android.util.Log

class Product {
    var name:String=""
    var t = 0
    var id: String = ""
    var  valid_days:Int=0
    var or_price: Float = 0.0f
    var ac_price: Float= 0.0f
    var amway=false
    var or_unit:Float=0.0f
    var ac_unit:Float=0.0f
    var save_rate: Int = 0
    var currency: String = "$"
        get() = "$"
    var rank = 0

    var sale: SaleEndTime? = null

    /**
     * True only when sale has a positive d_c; assigned values are ignored.
     */
    var isLimitTimeOffer: Boolean = false
        get() = sale?.d_c ?: 0L > 0

    // Remaining time of the sale, or of the current day while the sale cycle lasts
    private fun getSalesTime(product: Product): Long {
        val systemDate = CoreServerManager.systemDate?.time
        val localTime = systemDate ?: System.currentTimeMillis()
        Log.e("Purchase", "localTime " + localTime)
        val saleEndTime = product.sale!!
        val t = saleEndTime.d - localTime
        var remainTime = t
        if (remainTime > 0 && product.sale?.d_c!! > product.sale?.d!!) {
            return remainTime
        } else {
            // With a day or more left before d_c, returns time modulo one day, so 2.5 days left
            // yields 12 hours; otherwise raw time to d_c.
            if (localTime + 1 * 24 * 60 * 60 * 1000 <= product.sale!!.d_c) {
                remainTime = ((product.sale!!.d_c - localTime) % (24 * 60 * 60 * 1000))
            } else {
                remainTime = (product.sale!!.d_c - localTime)
            }
            return remainTime
        }
    }

    val limitTime: Long
        get() = getSalesTime(this)
}
