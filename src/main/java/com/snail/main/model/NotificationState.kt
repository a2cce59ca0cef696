/*
 * Holds notification display state; assigning text also sets isShow to true.
 */
package com.snail.main.model

class NotificationState {
    var isShow: Boolean = false
    var text: CharSequence = ""
        set(value) {
            field = value
            isShow = true
        }
    var needSwitch: Boolean = false
}
