package com.snail.main.model

import e.f.e.i0.c_2

data class ConnReq(
    @c_2("n_id")
    var n_id: String,

    @c_2("mode")
    var mode: String?=null,

    @c_2("block_ip")
    var block_ip: String?=null,

    var blocked_device:String?=null

)
