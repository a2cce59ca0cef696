package app.util

import d.w.d.u0

/**
 * Wraps the receiver directly; iteration reads its contents as they are then.
 */
fun <T> u0<T>.asIterable(): Iterable<T> = ListIterable(this)
