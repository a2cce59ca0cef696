/*
 * Iterates a SortedList by position and reads its current size on each hasNext check.
 */
package app.util

import androidx.recyclerview.widget.SortedList

class ListElementIterator<T>(private val source: SortedList<T>) : IndexedIterator<T>() {

    override val size get() = source.size()

    override fun itemAt(index: Int) = source.get(index)

}
