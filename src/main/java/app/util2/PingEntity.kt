/*
 * Room entity for table p_item, keyed by n_id. It holds an address and a tms value that
 * PingStreamReader overwrites with a parsed average. The nested DAO finds a row by n_id and saves
 * one row or a list of rows.
 */
package app.util2

import androidx.room.ColumnInfo
import androidx.room.Dao
import androidx.room.Entity
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.PrimaryKey
import androidx.room.Query

@Entity(tableName = "p_item")
data class PingEntity(var address: String, var tms: Long = 999999L,
                      @PrimaryKey @ColumnInfo(name = "n_id") var nid: Long) {


    /**
     * True once tms differs from its constructor default, that is, after a value has been stored
     * in it.
     */
    val isSuccess: Boolean
        get() = tms != 999999L

    fun setAlive(alive: Boolean) {
    }

    override fun toString(): String {
        return "address $address tms:$tms nid:$nid"
    }

    @Dao
    interface PingEntityDao {


        @Query("SELECT * FROM `p_item` WHERE `n_id` = :nid")
        fun findByNid(nid: Long): PingEntity?

        @Insert(onConflict = OnConflictStrategy.REPLACE)
        fun save(pingEntity: PingEntity)

        /**
         * A row whose n_id already exists replaces the stored row instead of failing.
         */
        @Insert(onConflict = OnConflictStrategy.REPLACE)
        fun saveAll(pingEntity: List<PingEntity>)

    }
}
