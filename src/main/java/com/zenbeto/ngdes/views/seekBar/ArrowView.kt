/*
 * Draws a filled triangle across the view's bounds: its top edge spans the full width and its
 * point is at the bottom centre, in the colour that setColor sets and then redraws.
 */
package com.zenbeto.ngdes.views.seekBar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

/**
 * The triangle under the seek bar's value bubble, pointing down at the thumb, filled with the
 * bubble's colour.
 */
class ArrowView : View {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val path = Path()

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun setColor(color: Int) {
        paint.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The path is rebuilt from the current size on each draw, so a resize needs no extra call;
        // for example, a 20×10 view gets the corners (0,0) and (20,0) and the point (10,10).
        path.reset()
        path.moveTo(0f, 0f)
        path.lineTo(width.toFloat(), 0f)
        path.lineTo(width / 2f, height.toFloat())
        path.close()
        canvas.drawPath(path, paint)
    }
}
