package app.ads

import com.snail.main.model.AdSource
import java.util.Comparator

/**
 * Orders ad sources by ascending `AdSource.rank`.
 */
class AdSourceRankComparator1<T : Any?> : Comparator<T> {
    /**
     * A null or non-AdSource argument makes the cast throw instead of returning a result.
     */
    override fun compare(a1: T, a2: T): Int =
        compareValues((a1 as AdSource).rank, (a2 as AdSource).rank)
}
