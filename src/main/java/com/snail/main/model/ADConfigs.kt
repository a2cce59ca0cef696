/*
 * Holds ad totals, content and a rate, and compares two configs only by the totals and content.
 */
package com.snail.main.model

data class ADConfigs(
    var allclicktimes: Int,
    var allshowtimes: Int,
    var content: Content?
) {
    /**
     * Because rate is declared in the body, it is left out of the constructor, equals and
     * hashCode, and it starts at 100.
     */
    var rate: Int = 100

    override fun toString(): String {
        return "rate:${rate} allshowtimes:${allshowtimes} allclicktimes:${allclicktimes}  ${content}"
    }

    /**
     * Two configs with different rate values still count as equal when clicks, shows and content
     * match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ADConfigs) return false
        if (allclicktimes != other.allclicktimes) return false
        if (allshowtimes != other.allshowtimes) return false
        if (content != other.content) return false
        return true
    }

    override fun hashCode(): Int {
        var result = allclicktimes
        result = 31 * result + allshowtimes
        result = 31 * result + (content?.hashCode() ?: 0)
        return result
    }
}
