/*
 * Login event codes: 1 × 1000 plus an offset, giving 1000 and 1001.
 */
package com.snail.main

object TBLoginEvent {

    const val EVENT_REGISTER_SUCCESS = EVENT_CONST_INDEX_LOGIN * EVENT_RANGE + 0
    const val EVENT_AUTO_LOGIN_SUCCESS = EVENT_CONST_INDEX_LOGIN * EVENT_RANGE + 1
}
