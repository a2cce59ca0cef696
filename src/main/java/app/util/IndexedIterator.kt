/*
 * Iterator base that visits positions 0 until size through itemAt, and next throws
 * NoSuchElementException once past the end.
 */
package app.util

import java.util.NoSuchElementException

abstract class IndexedIterator<T> : Iterator<T> {
    private var index = 0

    override fun hasNext() = index < size

    override fun next(): T {
        if (!hasNext()) throw NoSuchElementException()
        return itemAt(index++)
    }

    internal abstract val size: Int
    internal abstract fun itemAt(index: Int): T
}
