/*
 * Holds millisecond timestamps d and d_c that bound a sale countdown.
 */
package com.snail.main.model

class SaleEndTime {

    var d: Long = 0
    var d_c: Long = 0
}
