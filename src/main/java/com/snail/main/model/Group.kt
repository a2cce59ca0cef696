package com.snail.main.model

data class Group(
    var id: Long,
    var g_n: String?,//首页-名字
    var g_n_m: String?,//详情页-名字
    var g_id: Long,
    var g_r: Int,
    var g_i: String?,
    var g_l: Int
){
    /**
     * Body properties, so network and isOpen stay out of equals, hashCode and copy.
     */
    var network: List<GroupItem>? = emptyList()

    var isOpen: Boolean = false

    interface GroupDao{

        /**保存*/
        fun saveAll(list: List<Group>)

        /***获取所有的group*/
        fun getAllGroup(): MutableList<Group>

        /***以type获取当前Group*/
        fun getGroupByType(type: Int): MutableList<Group>

        /***清空数据*/
        fun deleteAll(): Int
    }
}
