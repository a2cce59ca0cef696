package app.util

import d.w.d.t0

abstract class ObjectComparator<T> : t0<T>() {

    /**
     * Nulls sort after every non-null item, and two nulls compare equal.
     */
    override fun compare(oldItem: T, newItem: T): Int = when {
        oldItem === null -> when {
            newItem === null -> 0
            else -> 1
        }
        newItem === null -> -1
        else -> compareNonNull(oldItem, newItem)
    }

    /**
     * Both checks use equals, so the two answers always agree.
     */
    override fun d(oldItem: T, newItem: T): Boolean = oldItem == newItem

    override fun c(oldItem: T, newItem: T): Boolean = oldItem == newItem

    abstract fun compareNonNull(oldItem: T, newItem: T): Int

    override fun a(position: Int, count: Int) {
        // Do nothing
    }

    override fun b(fromPosition: Int, toPosition: Int) {
        // Do nothing
    }

    override fun f(position: Int, count: Int) {
        // Do nothing
    }
}
