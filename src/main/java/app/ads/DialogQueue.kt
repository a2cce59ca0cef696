package app.ads

import android.app.Dialog
import java.util.LinkedList

/**
 * FIFO queue of [Dialog] instances that are shown one at a time.
 */
class DialogQueue {

    /** The queue of dialogs waiting to be shown. */
    val dialogQueue: LinkedList<Dialog?> = LinkedList()

    /** The last [Dialog] taken from the queue, or null if none was taken yet. */
    var currentDialog: Dialog? = null
        private set

    /**
     * Synchronized variant of [showNextDialog].
     */
    @Synchronized
    fun showNextDialogSync() {
        // Only this method and showNextDialogIf hold the instance lock; showNextDialog itself is
        // not synchronized.
        showNextDialog()
    }

    /**
     * Pop the next [Dialog] from the queue and show it.
     *
     * @return the shown [Dialog], or null if the queue was empty
     */
    fun showNextDialog(): Dialog? {
        if (dialogQueue.isEmpty()) return null
        // A null entry is still popped and stored as currentDialog, and the caller gets null just
        // as for an empty queue.
        val dialog = dialogQueue.pop()
        currentDialog = dialog
        dialog?.show()
        return dialog
    }

    /**
     * Show the next dialog in the queue when [condition] is true.
     *
     * @param condition when `true` the queue is serviced; when `false` returns immediately
     */
    fun showNextDialogIf(condition: Boolean) {
        if (condition) showNextDialogSync()
    }
}
