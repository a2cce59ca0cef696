/*
 * Custom row view that inflates layout_slide_item into itself, then sets its head image, title,
 * right arrow, switch and subtitle from styled XML attributes while it is being built. Child views
 * are not cached: each private property runs findViewById on every access. After construction,
 * callers set the switch's checked and enabled state, get the switch or title view, or set the
 * subtitle through the public methods.
 */
package com.snail.main.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.Switch
import android.widget.TextView

import com.snail.ui.TBTextView

import app.core.R
import android.widget.ImageView

class SlideItemView: FrameLayout {
    private val item_head get() = findViewById<ImageView>(R.id.item_head)
    private val item_title get() = findViewById<TBTextView>(R.id.item_title)
    private val item_rightArrow get() = findViewById<ImageView>(R.id.item_rightArrow)
    private val item_rightSwitch get() = findViewById<Switch>(R.id.item_rightSwitch)
    private val item_sub_title get() = findViewById<TextView>(R.id.item_sub_title)
    /**
     * Constructor used for XML inflation; it passes defStyleAttr 0, so no default style attribute
     * is applied.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)


    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Inflate first: the findViewById lookups below only resolve once the layout is
        // attached to this view.
        LayoutInflater.from(context).inflate(R.layout.layout_slide_item, this, true)
        // Attributes are read by index into the SlideItemView styleable array, and each one is
        // applied only when present, so a missing attribute leaves the value from the inflated
        // layout unchanged.
        val a = context.obtainStyledAttributes(attrs, R.styleable.SlideItemView)
        if(a.hasValue(0)){
            item_head.setImageResource(a.getResourceId(0, R.drawable.ic_item_head_default))
        }
        if(a.hasValue(5)){
            item_title.text = a.getText(5)
        }
        if(a.hasValue(1)){
            item_rightArrow.setImageResource(a.getResourceId(1, R.drawable.ic_keyboard_arrow_right_black_24dp))
        }
        if(a.hasValue(2)){
            item_rightArrow.visibility = if (a.getBoolean(2,true)) View.VISIBLE else View.GONE

        }
        if(a.hasValue(7)){
            // getDimension already returns pixels, hence COMPLEX_UNIT_PX; giving the same number
            // in sp would scale it a second time.
            item_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimension(7, 0f))
        }
        if(a.hasValue(6)){
            // The attribute is read as a resource id and then resolved to a color, so it must
            // reference a color resource.
            item_title.setTextColor(resources.getColor(a.getResourceId(6, R.color.title_black)))
        }

        if(a.hasValue(3)){
            item_rightSwitch.visibility = if (a.getBoolean(3,false)) View.VISIBLE else View.GONE

        }
        if (a.hasValue(4)) {
            // Setting a subtitle in XML also makes the subtitle view visible.
            item_sub_title.visibility = View.VISIBLE
            item_sub_title.text = a.getText(4)
        }
        // After recycle the TypedArray must not be read again, so every attribute lookup comes
        // before this call.
        a.recycle()
    }

    fun setSwitch(open:Boolean){
        item_rightSwitch.isChecked = open
    }
    fun getSwitchBtn():Switch{
        return item_rightSwitch
    }
    fun setSwitchEnable(enable:Boolean){
        item_rightSwitch.isEnabled = enable
    }
    fun getTitleVie():TBTextView{
        return item_title
    }
    /**
     * Forces the subtitle visible, in the same way as the XML subtitle attribute.
     */
    fun setSubtitle(str:CharSequence){
        item_sub_title.visibility = View.VISIBLE
        item_sub_title.text = str
    }
}
