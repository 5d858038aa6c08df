/*
 * Pop-up window whose drop-down calls, on Android N and later, first set its height to span from
 * the bottom of the anchor's visible area to the bottom of the screen; earlier releases show it
 * with whatever height was already set.
 */
package com.zenbeto.ngdes.views

import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.PopupWindow

class KLinePopupWindow : PopupWindow {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(contentView: View?, width: Int, height: Int) : super(contentView, width, height)

    override fun showAsDropDown(anchor: View) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            val screenVisibleFrame = Rect()
            anchor.getGlobalVisibleRect(screenVisibleFrame)
            // For example, a 2000-pixel-high display and an anchor whose visible bottom is at 600
            // give a height of 1400.
            val decorHeight = anchor.resources.displayMetrics.heightPixels - screenVisibleFrame.bottom
            height = decorHeight
            // The no-offset overload drops down directly under the anchor.
            super.showAsDropDown(anchor, 0, 0)
        }else{
            super.showAsDropDown(anchor, 0, 0)
        }
    }

    /**
     * Uses the same sizing as the no-offset overload; xoff and yoff then shift the window from
     * that position without changing the computed height.
     */
    override fun showAsDropDown(anchor: View, xoff: Int, yoff: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            val screenVisibleFrame = Rect()
            anchor.getGlobalVisibleRect(screenVisibleFrame)
            val decorHeight = anchor.resources.displayMetrics.heightPixels - screenVisibleFrame.bottom
            height = decorHeight
            super.showAsDropDown(anchor, xoff, yoff)
        }else{
            super.showAsDropDown(anchor, xoff, yoff)
        }
    }
}
