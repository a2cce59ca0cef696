/*
 * Connection request payload for Gson; blocked_device has no SerializedName, so Gson uses its
 * property name as the key.
 */
package com.snail.main.model

import com.google.gson.annotations.SerializedName

data class ConnReq(
    @SerializedName("n_id")
    var n_id: String,

    @SerializedName("mode")
    var mode: String?=null,

    @SerializedName("block_ip")
    var block_ip: String?=null,

    var blocked_device:String?=null

)
