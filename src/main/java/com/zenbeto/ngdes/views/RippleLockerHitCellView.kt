/*
 * Draws a hit cell of a pattern lock as a faint filled disc over the whole cell with a solid dot
 * at its centre. Both use the hit colour, or the error colour when the drawn pattern is wrong. The
 * setters return the view, so colours can be chained before it is used.
 */
package com.zenbeto.ngdes.views

import android.graphics.Canvas
import android.graphics.Paint
import com.github.ihsg.patternlocker.CellBean
import com.github.ihsg.patternlocker.IHitCellView

class RippleLockerHitCellView : IHitCellView {
    private val paint by lazy {
        Paint().apply {
            isDither = true
            isAntiAlias = true
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
            style = Paint.Style.FILL
        }
    }

    var hitColor: Int = 0
        private set

    var errorColor: Int = 0
        private set

    fun setHitColor(hitColor: Int): RippleLockerHitCellView {
        this.hitColor = hitColor
        return this
    }

    fun setErrorColor(errorColor: Int): RippleLockerHitCellView {
        this.errorColor = errorColor
        return this
    }

    /**
     * The outer disc uses the chosen colour masked by a constant. The inner dot has a third of the
     * cell radius, so a radius of 30 gives a dot of 10.
     */
    override fun draw(canvas: Canvas, cellBean: CellBean, isError: Boolean) {
        val saveCount = canvas.save()
        paint.color = 0x14FFFFFF and getColor(isError)
        canvas.drawCircle(cellBean.x, cellBean.y, cellBean.radius, paint)

        paint.color = getColor(isError)
        canvas.drawCircle(cellBean.x, cellBean.y, cellBean.radius / 3f, paint)
        canvas.restoreToCount(saveCount)
    }

    private fun getColor(isError: Boolean): Int {
        return if (isError) errorColor else hitColor
    }
}
