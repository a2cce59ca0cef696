/*
 * Defines the ad_counter Room entity, which stores a count for each type and showType, and the DAO
 * that reads, saves, sums and clears those counts. An update must reuse the row that queryByType
 * returned, so that its id is kept. A new ADCounter whose id is still 0 gets a fresh id, which
 * adds a second row for the same pair.
 */
package com.snail.main.model

import androidx.room.ColumnInfo
import androidx.room.Dao
import androidx.room.Entity
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.PrimaryKey
import androidx.room.Query

@Entity(tableName = "ad_counter")
data class ADCounter(
    @ColumnInfo(name = "type")
    var type: Int,
    @ColumnInfo(name = "count")
    var count: Int,
    @ColumnInfo(name = "showType")
    var showType: Int
) {
    /**
     * Room treats 0 as unset for an autoGenerate key and assigns the next id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    var id: Long = 0

    companion object {
        /**
         * The value stored in showType for a show count. Click counts use the next value.
         */
        const val SHOW_TYPE_SHOW = 1
        const val SHOW_TYPE_CLICK = 2
    }

    @Dao
    interface CounterDao {
        /**
         * Returns null when the pair has no row yet. The caller then has to build a new ADCounter.
         */
        @Query("select * from ad_counter where type=:type and showType=:showType")
        fun queryByType(type: Int, showType: Int): ADCounter?

        /**
         * The key is id, so REPLACE overwrites the row queryByType read for that type and showType.
         */
        @Insert(onConflict = OnConflictStrategy.REPLACE)
        fun saveCount(counter: ADCounter)

        /**
         * The sum of the counts of every type for this showType.
         */
        @Query("select SUM(count) from ad_counter where showType=:showType")
        fun countAll(showType: Int): Int

        /**
         * Removes every row for every type and showType.
         */
        @Query("delete from ad_counter")
        fun clearAll()
    }

    override fun toString(): String {
        return "type = $type count = $count showTYpe:${showType}"
    }

    /**
     * id is ignored, so two rows with equal values but different ids compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ADCounter) return false
        if (type != other.type) return false
        if (count != other.count) return false
        if (showType != other.showType) return false
        return true
    }

    override fun hashCode(): Int {
        var result = type
        result = 31 * result + count
        result = 31 * result + showType
        return result
    }
}
