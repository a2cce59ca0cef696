/*
 * Holds the chosen GroupItem and connection type, defaulting to SMART_CONN.
 */
package com.snail.main.model

class ConnRouter {
    var selectItem: GroupItem?=null
    var currentConnType: Int = ConnectionInfo.SMART_CONN
}
