/*
 * Defines the Room table of groups and its DAO, with two in-memory fields that are never stored.
 */
package com.snail.main.model

import androidx.room.Dao
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.PrimaryKey
import androidx.room.Query

@Entity(tableName = "group")
data class Group(
    @PrimaryKey(autoGenerate = true)
    var id: Long,
    var g_n: String?,//首页-名字
    var g_n_m: String?,//详情页-名字
    var g_id: Long,
    var g_r: Int,
    var g_i: String?,
    var g_l: Int
){
    /**
     * Not a column, so every row loaded from the database comes back with an empty list until a
     * caller sets it.
     */
    @Ignore
    var network: List<GroupItem>? = emptyList()

    /**
     * Not a column either; reset to false on every load.
     */
    @Ignore
    var isOpen: Boolean = false

    /**
     * The table name is backticked in every query because group is an SQL keyword; saveAll uses
     * ABORT, so inserting a row whose id already exists fails, and deleteAll returns the number of
     * rows removed.
     */
    @Dao
    interface GroupDao{

        /**保存*/
        @Insert(onConflict = OnConflictStrategy.ABORT)
        fun saveAll(list: List<Group>)

        /***获取所有的group*/
        @Query("SELECT * FROM `group`")
        fun getAllGroup(): MutableList<Group>

        /***以type获取当前Group*/
        @Query("SELECT * FROM `group` WHERE g_l = :type")
        fun getGroupByType(type: Int): MutableList<Group>

        /***清空数据*/
        @Query("DELETE FROM `group`")
        fun deleteAll(): Int
    }
}
