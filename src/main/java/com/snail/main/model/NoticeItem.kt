/*
 * A notice record with a local hasShow flag, together with its Room DAO for bulk replace, read,
 * update and delete.
 */
package com.snail.main.model

import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

data class NoticeItem(
    var c: String?,
    var ccn: String?,
    var car: String?,
    var n_id: Long,
    var id: Long,
) {
    /**
     * Rows with hasShow set are skipped by nextNotShowItem and removed by deleteHasShow.
     */
    var hasShow: Boolean = false

    @androidx.room.Dao
    interface Dao {
        @Insert(onConflict = OnConflictStrategy.REPLACE)
        fun saveAll(groups: List<NoticeItem>)

        @Query("DELETE FROM NoticeItem")
        fun deleteAll()

        @Query("SELECT * FROM NoticeItem")
        fun getAll(): List<NoticeItem>

        /**
         * Returns one unshown row or null; with several rows, no ORDER BY fixes which one.
         */
        @Query("SELECT * FROM NoticeItem WHERE hasShow = 0")
        fun nextNotShowItem(): NoticeItem?

        @Query("DELETE FROM NoticeItem WHERE hasShow = 1")
        fun deleteHasShow()

        /**
         * Persists a changed hasShow flag so the queries above see it.
         */
        @Update(onConflict = OnConflictStrategy.REPLACE)
        fun update(item: NoticeItem)

        @Query("SELECT * FROM NoticeItem WHERE n_id = :id")
        fun getById(id: Long): NoticeItem
    }
}
