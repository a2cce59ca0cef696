/*
 * Contract with a single onLoad callback for implementing managers.
 */
package com.snail.main.model

interface IManager {
    fun onLoad()
}
