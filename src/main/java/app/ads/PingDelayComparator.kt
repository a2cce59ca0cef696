/*
 * Orders ping results by tms, smallest first.
 */
package app.ads

import app.util2.PingEntity

internal class PingDelayComparator : Comparator<PingEntity> {
    override fun compare(o1: PingEntity, o2: PingEntity): Int = compareValues(o1.tms, o2.tms)
}
