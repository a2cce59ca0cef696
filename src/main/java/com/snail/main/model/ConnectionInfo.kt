/*
 * Mutable connection state made of status, current item, user connection, type and mode, each kept
 * as an Int code from the companion.
 */
package com.snail.main.model

class ConnectionInfo() {
    var connectionStatus:Int = NO_CONNECTION
    var currentItem:GroupItem? = null
    var currentUsrConn:UsrConn? = null
    var connType:Int = DICT_CONN
    var connMode:Int = MODE_AUTO
    /**
     * Codes sit in separate ranges (0–3 status, 128–132 mode, 257–259 type), so values from
     * different groups never coincide.
     */
    companion object{
        const val NO_CONNECTION:Int = 0
        const val CONNECTING:Int = 1
        const val CONNECTED:Int = 2
        const val DISCONNTING:Int = 3

        const val MODE_AUTO:Int = 128
        const val MODE_SS:Int = 129
        const val MODE_TCP:Int = 130
        const val MODE_UDP:Int = 131
        const val MODE_HTTPS:Int = 132

        const val DICT_CONN:Int = 257
        const val SMART_CONN:Int = 258
        const val FREE_CONN:Int = 259
    }
}
