/*
 * Holds mode, blocked device and block_ip; Gson maps block_ip by field name.
 */
package com.snail.main.model

import com.google.gson.annotations.SerializedName

data class SmartConn(
    var mode: String? = null,
    @field:SerializedName("block_ip") var block_ip: String? = null,
    var blocked_device: String? = null
)
