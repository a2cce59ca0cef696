package app.ads

import android.util.SparseArray
import androidx.lifecycle.MutableLiveData

/**
 * Creates a new empty [SparseArray] of [MutableLiveData] values on each invocation.
 */
class SparseArrayFactory : () -> SparseArray<MutableLiveData<Any?>> {
    override fun invoke(): SparseArray<MutableLiveData<Any?>> = SparseArray()
}
