package com.snail.main.model

/**
 * Built with only g_id, a group starts closed (isOpen false).
 */
data class GroupOpenState(
    var g_id: Long,
    var isOpen: Boolean = false
) {
    interface Dao {
        fun saveState(state: GroupOpenState)

        fun query(g_id: Long): GroupOpenState
    }
}
