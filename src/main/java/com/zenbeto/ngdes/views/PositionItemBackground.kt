/*
 * Relative layout that draws edge shadows by adding four plain child views whose drawables are
 * named in XML attributes. The XML constructors read the attributes first and then build the
 * shadows. The one-argument constructor does neither, and night mode skips the shadows.
 */
package com.zenbeto.ngdes.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.R

/**
* 持仓列表的一个View
*
*/
class PositionItemBackground:RelativeLayout {


    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initAttrs(attrs,context)
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initAttrs(attrs,context)
        init()
    }

    private fun initAttrs(attrs: AttributeSet?,context: Context){
        // Missing attributes fall back to width 0 and resource 0, and resource 0 leaves a shadow
        // view without a background.
        val ta = context.obtainStyledAttributes(attrs, R.styleable.PositionItemBackground)
        pibShadowWidth = ta.getDimension(R.styleable.PositionItemBackground_pibShadowWidth,0f).toInt()
        pibShadowTopResource = ta.getResourceId(R.styleable.PositionItemBackground_pibShadowTopResource,0)
        pibShadowBottomResource = ta.getResourceId(R.styleable.PositionItemBackground_pibShadowBottomResource,0)
        pibShadowRightResource = ta.getResourceId(R.styleable.PositionItemBackground_pibShadowRightResource,0)
        pibShadowLeftResource = ta.getResourceId(R.styleable.PositionItemBackground_pibShadowLeftResource,0)
        ta.recycle()

    }

    /**
     * With no primary constructor, these initializers run before the constructor body, so the
     * values set by initAttrs are kept.
     */
    var pibShadowWidth = 0

    var pibShadowTopResource = 0

    var pibShadowBottomResource = 0

    var pibShadowRightResource = 0

    var pibShadowLeftResource = 0

    /**
     * GlobalValue.isNight must be set before construction, because !! throws on null.
     */
    private fun init(){

        //判断是否是夜间模式，夜间模式不添加阴影
        if (!GlobalValue.isNight!!){
            //边缘阴影的额外宽度
            val edgeWidth = GlobalValue.point.x /750 * 6

            //左右两侧阴影的上下边距
            val widthLR = pibShadowWidth/5*4
            //上侧 边缘阴影
            val topParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pibShadowWidth*2)
            // The top shadow is twice pibShadowWidth tall. edgeWidth uses integer division, so a
            // point.x of 1080 gives 1080/750*6 = 6, and any value under 750 gives 0.
            val shadowTop = View(context)
            shadowTop.layoutParams = topParams
            shadowTop.setBackgroundResource(pibShadowTopResource)

            //下侧 边缘阴影
            val bottomParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pibShadowWidth + edgeWidth)
            bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            val shadowBottom = View(context)
            shadowBottom.layoutParams = bottomParams
            shadowBottom.setBackgroundResource(pibShadowBottomResource)

            //左侧 边缘阴影
            val leftParams = RelativeLayout.LayoutParams(pibShadowWidth+edgeWidth, ViewGroup.LayoutParams.MATCH_PARENT)
            // Side shadows are inset at top and bottom by widthLR: a pibShadowWidth of 12 gives
            // 12/5*4 = 8.
            leftParams.setMargins(0,widthLR,0,widthLR)
            val shadowLeft = View(context)
            shadowLeft.layoutParams = leftParams
            shadowLeft.setBackgroundResource(pibShadowLeftResource)


            //右侧 边缘阴影
            val rightParams = RelativeLayout.LayoutParams(pibShadowWidth+edgeWidth, ViewGroup.LayoutParams.MATCH_PARENT)
            rightParams.setMargins(0,widthLR,0,widthLR)
            rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            val shadowRight = View(context)
            shadowRight.layoutParams = rightParams
            shadowRight.setBackgroundResource(pibShadowRightResource)

            // When inflated from XML, the layout's own children are added after the constructor,
            // so these shadows come first in drawing order, beneath those children.
            addView(shadowTop)
            addView(shadowBottom)
            addView(shadowLeft)
            addView(shadowRight)
        }
    }
}
