/*
 * Stores the entries of a group as Room rows, looked up by g_id, optionally narrowed by n_l, or
 * fetched singly by n_id. Besides the stored columns, each item carries in-memory fields for a
 * measured ping and connection flags that Room ignores, so they reset on every load. formatPing
 * turns the ping into display text.
 */
package com.snail.main.model

import androidx.room.Dao
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.PrimaryKey
import androidx.room.Query

@Entity(tableName = "group_item")
data class GroupItem (
    @PrimaryKey(autoGenerate = true)
    var id: Long,
    var n_n: String?,//首页-名字
    var n_id: Long,
    var n_r: Int,
    var n_i: String?,//ico
    var n_n_m: String?,//详情页-名字
    var ip_list: List<String>?,
    var g_id: Long,
    var n_l: Int,
    var ctn: String?//国家代码
){
    /**
     * Not stored; null after each load until a caller attaches one.
     */
    @Ignore
    var entity:UsrConn? = null

    /**
     * Not stored; formatPing treats 0 and -1 as no result.
     */
    @Ignore
    var ping:Long = 0
    /**是否正在连接*/
    @Ignore
    var isConnected:Boolean?= false
    /**必须极速需要链接*/
    @Ignore
    var isMustFast:Boolean? = false
    /**
     * Prints the detail-page name n_n_m, not n_n.
     */
    override fun toString(): String {
        return "name:$n_n_m id:$n_id rank:$n_r ip list $ip_list"
    }

    /**
     * Example: 42 gives "42 ms"; 0, -1 or 150000 all give "--" since each hits one of the three
     * checks.
     */
    val formatPing get() = if (ping == -1L || ping > 99999 || ping == 0L) "--" else "$ping ms"

    @Dao
    interface GroupItemDao{

        /**
         * REPLACE overwrites a row whose primary key already exists instead of failing, unlike
         * Group's saveAll.
         */
        @Insert(onConflict = OnConflictStrategy.REPLACE)
        fun saveGroupItems(items: MutableList<GroupItem>)

        @Insert(onConflict = OnConflictStrategy.REPLACE)
        fun saveGroupItem(item: GroupItem)

        @Query("SELECT * FROM `group_item` WHERE `g_id` = :gid")
        fun getGroupItemByGID(gid: Long): MutableList<GroupItem>

        /**
         * Same as the query above but also requires n_l to equal type.
         */
        @Query("SELECT * FROM `group_item` WHERE `g_id` = :gid AND `n_l` = :type")
        fun getGroupItemByGidAndType(gid: Long,type:Int): MutableList<GroupItem>


        /**
         * Matches n_id, not the primary key id; returns null when no row matches and only the
         * first when several share n_id.
         */
        @Query("Select * FROM `group_item` WHERE `n_id` = :id limit 1")
        fun getGroupItemByID(id: Long): GroupItem?

        /***清空数据*/
        @Query("DELETE FROM `group_item`")
        fun deleteAll(): Int
    }
}
