/*
 * Carries optional tip text and a visibility flag, hidden by default.
 */
package com.snail.main.model

data class SaveTipsEvent(var tips: String?, var isShow: Boolean = false)
