package app.util

import d.w.d.u0

class ListElementIterator<T>(private val source: u0<T>) : IndexedIterator<T>() {

    /**
     * Re-read on every hasNext call, so a size change during iteration is seen.
     */
    override val size get() = source.h()

    override fun itemAt(index: Int) = source.f(index)

}
