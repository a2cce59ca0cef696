/*
 * Holds one nullable ip string, with data-class equality and copy.
 */
package com.snail.main.model

data class SevCloseReq(var ip: String?)
