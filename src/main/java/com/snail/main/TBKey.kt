/*
 * Category indexes; an index times EVENT_RANGE gives each category its own block of 1000 codes.
 */
package com.snail.main

const val EVENT_CONST_INDEX_MAIN = 0
const val EVENT_CONST_INDEX_LOGIN = 1
const val EVENT_CONST_INDEX_AD = 2
const val EVENT_RANGE = 1000

object TBKey
