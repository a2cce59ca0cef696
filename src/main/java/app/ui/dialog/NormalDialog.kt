/*
 * Shows a dialog inflated from dialog_normal and fills it from a DialogBuilder during
 * construction. The init block inflates the layout, sets it as content and calls setupViews, which
 * applies the builder's flags, title, content height, texts and click handlers. Submitting only
 * runs the builder's onSubmit callback with the dialog, so closing after submit is up to that
 * callback; the close button cancels the dialog.
 */
package app.ui.dialog

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ScrollView
import androidx.constraintlayout.widget.ConstraintLayout
import com.snail.ui.TBTextView
import app.R

class NormalDialog(context: Context, val builder: DialogBuilder) :
    Dialog(context) {

    private lateinit var rootView: ViewGroup

    init {
        // A throwaway ConstraintLayout is passed as parent with attachToRoot false, so the root's
        // layout params are resolved without attaching it anywhere before setContentView.
        rootView =
            LayoutInflater.from(context).inflate(
                R.layout.dialog_normal,
                ConstraintLayout(context),
                false
            ) as ViewGroup
        setContentView(rootView)
        setupViews()
    }

    private fun setupViews() {
        // This governs only touches outside the window; the builder's flag is not passed to
        // setCancelable here.
        setCanceledOnTouchOutside(builder.cancelable)
        findViewById<ImageView>(R.id.normal_close).visibility = if (builder.showClose) {
            View.VISIBLE
        } else {
            View.GONE
        }

        findViewById<TBTextView>(R.id.normal_title).text = builder.title

        // An empty or null title removes the view so it takes no space; removeView acts only if
        // the title is a direct child of rootView.
        if (TextUtils.isEmpty(builder.title)) {
            rootView.removeView(findViewById<TBTextView>(R.id.normal_title))
        }

        // For example 600 sets the ScrollView to 600 px, so longer content scrolls inside it.
        if (builder.contentHeight != 0) {
            val layout = findViewById<ScrollView>(R.id.content_wrapper)
            val params = findViewById<ScrollView>(R.id.content_wrapper).layoutParams
            params.height = builder.contentHeight
            layout.layoutParams = params
        }

        findViewById<TBTextView>(R.id.normal_content).text = builder.content
        // A null submitText leaves the button blank; no default label is set here.
        findViewById<TBTextView>(R.id.normal_submit).text = builder.submitText


        findViewById<TBTextView>(R.id.normal_submit).setOnClickListener {
            onSubmitClicked(
                this@NormalDialog, it
            )
        }

        findViewById<ImageView>(R.id.normal_close).setOnClickListener {
            onCloseClicked(
                this@NormalDialog, it
            )
        }
    }

    private fun onSubmitClicked(
        dialog: NormalDialog,
        view: View
    ) {
        dialog.builder.onSubmit?.invoke(dialog)
    }

    private fun onCloseClicked(
        dialog: NormalDialog,
        view: View
    ) {
        // cancel rather than dismiss, so a cancel listener set on the dialog is also notified.
        dialog.cancel()
    }

}
