package app.util2

/**
 * tms starts at 999999 until a stream reader stores a parsed average.
 */
data class PingEntity(var address: String, var tms: Long = 999999L,
                      var nid: Long) {


    val isTimeout: Boolean
        get() = tms != 999999L

    fun setAlive(alive: Boolean) {
    }

    override fun toString(): String {
        return "address $address tms:$tms nid:$nid"
    }

    interface PingEntityDao {


        fun findByNid(nid: Long): PingEntity?

        fun save(pingEntity: PingEntity)

        fun saveAll(pingEntity: List<PingEntity>)

    }
}
