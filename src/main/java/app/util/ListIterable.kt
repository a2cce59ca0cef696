/*
 * Wraps a SortedList so each iterator call starts a fresh walk from index zero.
 */
package app.util

import androidx.recyclerview.widget.SortedList

class ListIterable<T>(private val list: SortedList<T>) : Iterable<T> {

    override fun iterator() : Iterator<T> = ListElementIterator(list)

}
