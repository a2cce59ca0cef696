/*
 * Persists whether a group is open, one row per g_id.
 */
package com.snail.main.model

import androidx.room.Entity
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.PrimaryKey
import androidx.room.Query

/**
 * g_id is the primary key without autoGenerate, so callers must supply it.
 */
@Entity(tableName = "g_state")
data class GroupOpenState(
    @PrimaryKey
    var g_id: Long,
    var isOpen: Boolean = false
) {
    @androidx.room.Dao
    interface Dao {
        /**
         * Replaces any existing state for the same g_id.
         */
        @Insert(onConflict = OnConflictStrategy.REPLACE)
        fun saveState(state: GroupOpenState)

        /**
         * Returns null for a group never saved.
         */
        @Query("SELECT * FROM `g_state` WHERE `g_id` = :g_id")
        fun query(g_id: Long): GroupOpenState?
    }
}
