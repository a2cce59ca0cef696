/*
 * Holds one country string, which is empty until it is assigned.
 */
package com.snail.main.model

class IPChecker {
    var country: String = ""
}
