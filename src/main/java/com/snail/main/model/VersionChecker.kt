/*
 * Version info with link and log; isFore stays outside data equality.
 */
package com.snail.main.model

import com.snail.net.http.entity.Empty

data class VersionChecker(
    var link: String? = null,
    var log: String? = null,
    var version: String? = null
) : Empty() {
    var isFore = false
}
