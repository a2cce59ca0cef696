/*
 * Debug tooling switched by the mutable debugEnabled flag. installLongClick gives a view a
 * long-press popup of test actions, and logDebug and showToast show messages only while the flag
 * is on. The flag is checked when the listener is installed, not when the menu opens, so it must
 * be true before installLongClick runs. The popup's actions log counter totals through AppLogger,
 * show the default locale, queue a LogWorker through WorkManager, open a progress dialog on
 * Core.mainAty and call CoreServerManager.checkUpdate.
 */
package app.util2

import android.app.ProgressDialog
import android.view.MenuItem
import android.view.View
import android.widget.PopupMenu
import android.widget.Toast
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.github.shadowsocks.Core
import com.snail.main.dao.CoreDao
import com.snail.main.model.CoreServerManager
import com.snail.work.LogWorker
import com.logger.core.AppLogger
import java.util.Locale

object DebugMenu {

    /**
     * Read on each call to installLongClick, logDebug and showToast; turning it off later does not
     * remove listeners already installed.
     */
    var debugEnabled = false

    /**
     * With the flag off nothing is attached. The listener returns true, so the long press is
     * consumed and no ordinary click follows it.
     */
    fun installLongClick(view: View) {
        if (!debugEnabled) return
        view.setOnLongClickListener {
            showPopupMenu(view)
            true
        }
    }

    /**
     * Goes through UiHelper.showLongToast, which posts to the main looper when needed, so this may
     * be called from any thread.
     */
    fun logDebug(text: String) {
        if (debugEnabled) UiHelper.showLongToast(text)
    }

    /**
     * A new PopupMenu anchored to the view is built on every long press. Items appear in the order
     * they are added, and each listener returns true to mark the click as handled.
     */
    private fun showPopupMenu(anchor: View) {
        val popup = PopupMenu(anchor.context, anchor)
        val menu = popup.menu

        fun onPageTest(it: MenuItem): Boolean {

            return true
        }

        fun onWelcomeDialogTest(it: MenuItem): Boolean {
            return true
        }

        fun onProxyTest(it: MenuItem): Boolean {

            return true
        }

        fun onPurchaseTest(it: MenuItem): Boolean {

            return true
        }

        fun onMaxLimitTest(it: MenuItem): Boolean {

            return true
        }

        menu.add("Page test").setOnMenuItemClickListener{ onPageTest(it) }
        menu.add("Purchase Test").setOnMenuItemClickListener{ onPurchaseTest(it) }
        // Writes five log lines. Each pairs a count from the counter DAO logged as "click" with
        // one logged as "show". The DAO reads run on the thread that delivers the menu click.
        menu.add("UNIT test").setOnMenuItemClickListener{ item ->
            AppLogger .log("[AD]AdCounter all click -> ${CoreDao.counterDao().countAll(2)} \n[AD] show -> ${CoreDao.counterDao().countAll(1)}")
            AppLogger .log("[AD]AdCounter CONN click -> ${CoreDao.counterDao().queryByType( 2, 2)} \n[AD] show -> ${CoreDao.counterDao().queryByType( 2, 1)}")
            AppLogger .log("[AD]AdCounter open click -> ${CoreDao.counterDao().queryByType( 1, 2)} \n[AD] show -> ${CoreDao.counterDao().queryByType( 1, 1)}")
            AppLogger .log("[AD]AdCounter close click -> ${CoreDao.counterDao().queryByType( 3, 2)} \n[AD] show -> ${CoreDao.counterDao().queryByType( 3, 1)}")
            AppLogger .log("[AD]AdCounter native click -> ${CoreDao.counterDao().queryByType( 4, 2)} \n[AD] show -> ${CoreDao.counterDao().queryByType( 4, 1)}")
            true }
        // Shows the full default locale, its language and its country in one long toast, and only
        // while debugging is on.
        menu.add("Local Test").setOnMenuItemClickListener{ item ->
            logDebug("Full Local ----> ${Locale.getDefault()}\n Local language -----> ${Locale.getDefault().language}\n" + "Local Country ------> ${Locale.getDefault().country}")
            true }


        // Queues a one-shot LogWorker with the anchor's context; WorkManager runs it later, not
        // inside this click.
        menu.add("Logger Test").setOnMenuItemClickListener { item ->
            val oneTimeWorkRequest = OneTimeWorkRequest.Builder(LogWorker::class.java).build()
            val context = anchor.context
            WorkManager.getInstance(context).enqueue(oneTimeWorkRequest)

            true }
        // The dialog is tied to Core.mainAty, not to the anchor view's context.
        menu.add("Device Login").setOnMenuItemClickListener{ item ->


            val progressDialog = ProgressDialog(Core.mainAty)
            progressDialog.show()


            true }
        menu.add("Show max limit dialog").setOnMenuItemClickListener{ onMaxLimitTest(it)}
        menu.add("Language TEST").setOnMenuItemClickListener{ item ->

            Locale.getDefault()

            true }
        // Calls CoreServerManager.checkUpdate directly from the menu click.
        menu.add("Checkupdate").setOnMenuItemClickListener{ item ->

            CoreServerManager.checkUpdate()

            true }
        menu.add("WelCome Dialog").setOnMenuItemClickListener{ onWelcomeDialogTest(it) }
        menu.add("App proxy test").setOnMenuItemClickListener{ onProxyTest(it) }

        popup.show()
    }

    /**
     * Unlike logDebug, this builds the Toast directly with the application context and does no
     * thread hop, so it must be called on a looper thread.
     */
    fun showToast(message: String) {
        if (!debugEnabled) return
        Toast.makeText(Core.app, message, Toast.LENGTH_SHORT).show()
    }
}
