/*
 * Collects dialog settings through chainable setters, each returning the builder itself via apply.
 * create hands the builder to NormalDialog, which reads these fields while building its views.
 */
package app.ui.dialog

import android.content.Context

open class DialogBuilder {

    internal var submitText: CharSequence?=null
    internal var title: CharSequence? = null
    internal var content: CharSequence? = null
    internal var onSubmit: ((NormalDialog) -> Unit)? = null
    /**
     * 0 keeps the layout's own content height; any other value is applied as the ScrollView's
     * height in pixels.
     */
    internal var contentHeight: Int = 0
    internal var showClose = true
    internal var cancelable = true

    /**
     * Changes made after create do not reach the dialog, because NormalDialog copies the values
     * into its views during construction.
     */
    fun create(context: Context) = NormalDialog(
        context,
        this
    )

    fun setCancelable(cancelable: Boolean) = apply {
        this.cancelable = cancelable
    }

    fun setContent(content: CharSequence) = apply {
        this.content = content
    }

    fun setOnSubmit(onSubmit: ((NormalDialog) -> Unit)?) = apply {
        this.onSubmit = onSubmit
    }

    fun setShowClose(show: Boolean) = apply {
        this.showClose = show
    }

    fun setSubmitText(text:CharSequence) = apply {
        this.submitText = text
    }

}
