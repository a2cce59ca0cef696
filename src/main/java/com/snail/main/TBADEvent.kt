/*
 * Ad event codes: 2 × 1000 plus an offset, giving 2000 to 2002.
 */
package com.snail.main

object TBADEvent {

    const val EVENT_SPEED_BACK_AD = EVENT_CONST_INDEX_AD * EVENT_RANGE + 0
    const val EVENT_SEVER_BACK_AD = EVENT_CONST_INDEX_AD * EVENT_RANGE + 1
    const val EVENT_HOME_HOT_RELOAD_AD = EVENT_CONST_INDEX_AD * EVENT_RANGE + 2
}
