/*
 * Gson model for one ad reply: a list of ad sources plus click and show times, each read from the
 * JSON key named in its SerializedName annotation. ad_sources is mutable and nullable, so it can
 * be null when the key is missing from the JSON.
 */
package com.snail.main.model

import com.google.gson.annotations.SerializedName

data class ADInfo(
    @SerializedName("ad_sources") var ad_sources: MutableList<AdSource>?,
    @SerializedName("clicktime") val clicktime: Int,
    @SerializedName("showtime") val showtime: Int
) {
    override fun toString(): String {
        return "showtime:${showtime} clicktime:${clicktime} ad_sources -> ${ad_sources}"
    }

    /**
     * Lists are compared element by element, so two separately parsed replies with the same
     * sources are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ADInfo) return false
        if (ad_sources != other.ad_sources) return false
        if (clicktime != other.clicktime) return false
        if (showtime != other.showtime) return false
        return true
    }

    /**
     * A null ad_sources list contributes 0 to the hash, which matches equals treating two nulls as
     * equal.
     */
    override fun hashCode(): Int {
        var result = ad_sources?.hashCode() ?: 0
        result = 31 * result + clicktime
        result = 31 * result + showtime
        return result
    }
}
