package app.ads

import android.util.SparseArray
import d.q.w

/**
 * Creates a new empty [SparseArray] of [w] values on each invocation.
 */
class SparseArrayFactory : () -> SparseArray<w<Any?>> {
    override fun invoke(): SparseArray<w<Any?>> = SparseArray()
}
