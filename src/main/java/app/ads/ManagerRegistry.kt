/*
 * Keeps IManager instances in the order added, with a chainable addManager, and loadAll calls
 * onLoad on each in that order.
 */
package app.ads

import com.snail.main.model.IManager
import java.util.LinkedList

class ManagerRegistry {
    private val managers: LinkedList<IManager> = LinkedList<IManager>()

    fun addManager(manager: IManager): ManagerRegistry {
        managers.add(manager)
        return this
    }

    fun loadAll() {
        for (manager in managers) {
            manager.onLoad()
        }
    }
}
