/*
 * Extension that lets a SortedList be used in for loops and collection operations.
 */
package app.util

import androidx.recyclerview.widget.SortedList

fun <T> SortedList<T>.asIterable(): Iterable<T> = ListIterable(this)
