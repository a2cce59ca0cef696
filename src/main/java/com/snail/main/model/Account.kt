/*
 * Immutable account record holding a domain, a method, a mode, a port and two secret strings. Two
 * accounts are equal only when all six fields match, and the hash is built from those same fields,
 * so accounts work correctly as map keys and in sets.
 */
package com.snail.main.model

data class Account(
    val domain: String,
    val method: String,
    val mode: String,
    val port: Int,
    val secret: String,
    val secret2: String
) {
    /**
     * Every field is compared, so accounts that differ only in secret2 count as different.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Account) return false
        if (domain != other.domain) return false
        if (method != other.method) return false
        if (mode != other.mode) return false
        if (port != other.port) return false
        if (secret != other.secret) return false
        if (secret2 != other.secret2) return false
        return true
    }

    /**
     * Folds the six fields in declaration order, multiplying by 31 at each step, which keeps the
     * hash consistent with equals.
     */
    override fun hashCode(): Int {
        var result = domain.hashCode()
        result = 31 * result + method.hashCode()
        result = 31 * result + mode.hashCode()
        result = 31 * result + port
        result = 31 * result + secret.hashCode()
        result = 31 * result + secret2.hashCode()
        return result
    }
}
