package app.ads

import com.snail.main.model.IManager
import java.util.LinkedList
import java.util.concurrent.atomic.AtomicInteger

/**
 * Badge manager; keeps the list of registered [BadgeRefreshObserver]s.
 */
object BadgeManager : IManager {

    private val interCount = AtomicInteger(0)
    private val rewardCount = AtomicInteger(0)
    private val badgeObservers = LinkedList<BadgeRefreshObserver>()

    override fun onLoad() {
    }

    /**
     * Register a [BadgeRefreshObserver].
     */
    fun registerBadgeObserver(observer: BadgeRefreshObserver) {
        // There is no duplicate check, so registering the same observer twice adds it twice.
        badgeObservers.add(observer)
    }

}
