/*
 * Base SortedList callback that puts nulls last and uses equals to decide both item identity and
 * content equality. Subclasses supply only compareNonNull, and list change notifications are
 * ignored.
 */
package app.util

import androidx.recyclerview.widget.SortedList

abstract class ObjectComparator<T> : SortedList.Callback<T>() {

    /**
     * compare(null, x) gives 1 and compare(x, null) gives -1, so nulls sort after every item, and
     * two nulls compare equal.
     */
    override fun compare(oldItem: T, newItem: T): Int = when {
        oldItem === null -> when {
            newItem === null -> 0
            else -> 1
        }
        newItem === null -> -1
        else -> compareNonNull(oldItem, newItem)
    }

    override fun areItemsTheSame(oldItem: T, newItem: T): Boolean = oldItem == newItem

    override fun areContentsTheSame(oldItem: T, newItem: T): Boolean = oldItem == newItem

    abstract fun compareNonNull(oldItem: T, newItem: T): Int

    override fun onInserted(position: Int, count: Int) {
        // Do nothing
    }

    override fun onMoved(fromPosition: Int, toPosition: Int) {
        // Do nothing
    }

    override fun onRemoved(position: Int, count: Int) {
        // Do nothing
    }

    override fun onChanged(position: Int, count: Int) {
        // Do nothing
    }
}
