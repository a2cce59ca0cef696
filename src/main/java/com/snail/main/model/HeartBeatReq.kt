package com.snail.main.model

/**
 * 心跳检测
 */
data class HeartBeatReq(var device: String)
