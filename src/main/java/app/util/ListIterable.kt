package app.util

import d.w.d.u0

class ListIterable<T>(private val list: u0<T>) : Iterable<T> {

    /**
     * Each call builds a fresh iterator, so repeated traversals start over.
     */
    override fun iterator() : Iterator<T> = ListElementIterator(list)

}
