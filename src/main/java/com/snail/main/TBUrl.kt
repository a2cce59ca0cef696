/*
 * Holds one shared web address, kept as a plain string constant.
 */
package com.snail.main

object TBUrl {

    val SPEED_TEST = "https://www.speakeasy.net/speedtest/"

}
