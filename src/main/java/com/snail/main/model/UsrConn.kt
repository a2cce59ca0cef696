/*
 * Connection record of accounts, network and load; mutable freeType sits outside equality, and
 * toString prints network_id, ip and load.
 */
package com.snail.main.model

data class UsrConn(
    val accounts: List<Account>,
    val ip: String,
    val load: Float,
    val network_name: String,
    val network_id: Long,
    val network_icon: String,
    val ctn: String,
    val used_mode: List<String>
) {
    var freeType: Int = 0

    override fun toString(): String {

        return "network_id:" + network_id + " ip:" + ip + " load:" + load
    }
}
