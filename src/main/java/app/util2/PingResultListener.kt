/*
 * Adapts an optional callback into a (PingEntity) -> Unit. It logs each result through PingUtil in
 * debug mode, then forwards it; with a null callback it only logs.
 */
package app.util2

internal class PingResultListener(private val callback: ((PingEntity) -> Unit)?) : Function1<PingEntity, Unit> {

    fun onPingResult(entity: PingEntity) {
        if (PingUtil.isDebug()) {
            PingUtil.log("Result-ICMP ${entity.address} ${entity.tms}\n")
        }
        callback?.invoke(entity)
    }

    override fun invoke(entity: PingEntity) {
        onPingResult(entity)
    }
}
