/*
 * Text view that takes its text direction from the locale rather than from the text, for every
 * constructor overload.
 */
package com.snail.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView

open class TBTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        textDirection = View.TEXT_DIRECTION_LOCALE
    }
}
