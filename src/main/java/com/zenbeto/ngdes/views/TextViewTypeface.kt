/*
 * A SkinCompatTextView subclass that picks one of the bundled DIN, DINPro or Graphik fonts from
 * the typefaceIndex XML attribute. Both constructors read that integer once in init, recycle the
 * TypedArray, then map the number to a font resource in setMTypeface and apply it.
 */
package com.zenbeto.ngdes.views

import android.content.Context
import android.util.AttributeSet
import androidx.core.content.res.ResourcesCompat
import com.zenbeto.ngdes.R
import skin.support.widget.SkinCompatTextView

class TextViewTypeface : SkinCompatTextView {


    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?){
        // When it is unset the value is 2, which falls through to DINPro bold.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TextViewTypeface)
        val ttfOrOtf = typedArray.getInteger(R.styleable.TextViewTypeface_typefaceIndex, 2)
        // Recycled as soon as the integer is read, because nothing else is needed from the array
        // and it must not be touched after recycle.
        typedArray.recycle()
        setMTypeface(context, ttfOrOtf)
    }

    /**
     * Picks one font resource per index, e.g. typefaceIndex 12 selects din_light and 16 selects
     * din_bold, and loads it synchronously through ResourcesCompat.getFont each time a view is
     * inflated.
     */
    private fun setMTypeface(context: Context, ttfOrOtf: Int){
        val typeface = when (ttfOrOtf) {
            1 -> ResourcesCompat.getFont(context,R.font.din_pro)
            3 -> ResourcesCompat.getFont(context,R.font.din_pro_medium)
            4 -> ResourcesCompat.getFont(context,R.font.graphik_black)
            5 -> ResourcesCompat.getFont(context,R.font.graphik_bold)
            6 -> ResourcesCompat.getFont(context,R.font.graphik_medium)
            7 -> ResourcesCompat.getFont(context,R.font.graphik_regular)
            8 -> ResourcesCompat.getFont(context,R.font.graphik_semibold)
            9 -> ResourcesCompat.getFont(context,R.font.din_black)
            10 -> ResourcesCompat.getFont(context,R.font.din_black_alternate)
            11 -> ResourcesCompat.getFont(context,R.font.din_bold_alternate)
            12 -> ResourcesCompat.getFont(context,R.font.din_light)
            13 -> ResourcesCompat.getFont(context,R.font.din_light_alternate)
            14 -> ResourcesCompat.getFont(context,R.font.din_medium)
            15 -> ResourcesCompat.getFont(context,R.font.din_medium_alternate)
            16 -> ResourcesCompat.getFont(context,R.font.din_bold)
            17 -> ResourcesCompat.getFont(context,R.font.din_euro)
            // 0, 2 and any unknown value fall back to DINPro bold
            else -> ResourcesCompat.getFont(context,R.font.din_pro_bold)
        }
        
        // getFont has a nullable return; setTypeface accepts null and then falls back to the
        // default typeface.
        setTypeface(typeface)
    }
    
}
