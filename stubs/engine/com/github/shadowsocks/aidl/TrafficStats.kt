// Stand-in for the VPN engine's traffic figures (com.github.shadowsocks, no published artifact).
package com.github.shadowsocks.aidl

/**
 * Rates in bytes per second, totals in bytes.
 */
data class TrafficStats(
    val txRate: Long = 0L,
    val rxRate: Long = 0L,
    val txTotal: Long = 0L,
    val rxTotal: Long = 0L,
)
