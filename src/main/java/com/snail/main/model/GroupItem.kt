package com.snail.main.model

data class GroupItem (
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
     * Body state below is left out of equals, hashCode and copy.
     */
    var entity:UsrConn? = null

    var ping:Long = 0
    /**是否正在连接*/
    var isConnected:Boolean?= false
    /**必须极速需要链接*/
    var isMustFast:Boolean? = false
    override fun toString(): String {
        return "name:$n_n_m id:$n_id rank:$n_r ip list $ip_list"
    }

    /**
     * -1, 0 and anything above 99999 all show "--"; otherwise ping 42 gives "42 ms".
     */
    val formatPing get() = if (ping == -1L || ping > 99999 || ping == 0L) "--" else "$ping ms"

    interface GroupItemDao{

        fun saveGroupItems(items: MutableList<GroupItem>)

        fun saveGroupItem(item: GroupItem)

        fun getGroupItemByGID(gid: Long): MutableList<GroupItem>

        fun getGroupItemByGidAndType(gid: Long,type:Int): MutableList<GroupItem>


        fun getGroupItemByID(id: Long): GroupItem

        /***清空数据*/
        fun deleteAll(): Int
    }
}
