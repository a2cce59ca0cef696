/*
 * Builds the app's dialogs in one place. The update dialog passes its arguments straight to
 * CheckUpdateDialog, the policy dialog is configured through DialogBuilder, and the progress
 * dialog's cancelability is chosen by the caller.
 */
package app.util2

import android.app.ProgressDialog
import android.content.Context
import app.ui.dialog.DialogBuilder
import app.ui.dialog.NormalDialog
import com.snail.ui.dialog.CheckUpdateDialog
import com.snail.main.R

object DialogFactory {

    fun createUpdateDialog(context: Context, newVersion: String, apkUrl: String?, forceUpdate: Boolean, updateContent: String?): CheckUpdateDialog {
        return CheckUpdateDialog(context, newVersion,  apkUrl,  forceUpdate,  updateContent)
    }

    fun createPolicyDialog(context: Context): NormalDialog {
        return DialogBuilder().apply {
            content = context.getString(R.string.policy_content)
            submitText = context.getText(R.string.public_ok)
            showClose = false
            cancelable = false
            // Submitting runs exitAction, which ends the process. The close button is hidden and
            // cancelable is off, so submit is the only action this dialog offers.
            onSubmit = exitAction
        }.create(context)
    }

    fun createProgressDialog(context: Context, cancelable: Boolean): ProgressDialog {
        return ProgressDialog(context).apply {
            setCancelable(cancelable)
        }
    }
}
