/*
 * Holds nullable API and web domain lists; toString prints both together.
 */
package com.snail.main.model

class Ops {

    var Domain_API: List<String>? = null
    var Domain_web: List<String>? = null

    override fun toString(): String {
        return ("API:" + Domain_API + "  Domain_web:" + Domain_web)
    }
}
