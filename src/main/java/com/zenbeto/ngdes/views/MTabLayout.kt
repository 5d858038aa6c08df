/*
 * Draws a three-tab header bound to a ViewPager: three labels, count tips beside tabs two and
 * three, and an underline view that marks the selected tab. On the first usable measure, the
 * inflated layout is added. The second and third tab groups are then spread across the width, and
 * the underline is sized to the selected tab's text width. While the user drags, page scroll
 * callbacks move the underline and change its width between tabs. A page change without a drag
 * instead steps the underline toward the target in timed Handler frames. Shared fields such as
 * currentPosition, lineX, tabLineWidth, isSwitching and anmiHaveInHand coordinate these paths, and
 * setViewPagerListener must be called before tab taps or animations do anything.
 */
package com.zenbeto.ngdes.views

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.experimental.onTap
import skin.support.widget.SkinCompatLinearLayout
import timber.log.Timber

class MTabLayout : SkinCompatLinearLayout {

    /**
     * Skips initAttrs, so the label array stays null and the sizes and colors keep their zero
     * defaults.
     */
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initAttrs(attrs, context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initAttrs(attrs, context)
    }

    /**
     * Inflated with a null root, so the view has no parent until init adds it; onMeasure uses that
     * parent check to tell whether init has already run.
     */
    val layout: View? by lazy {
        inflate(context, R.layout.my_tab_layout, null)
    }

    private fun initAttrs(attrs: AttributeSet?, context: Context) {
        // The default text color comes from the day or night resource, not from an attribute.
        val obtainAttrs = context.obtainStyledAttributes(attrs, R.styleable.MTabLayout)
        // Falls back to white when the attribute is absent, as does the select color below.
        lineColor = obtainAttrs.getColor(R.styleable.MTabLayout_mtlLineColor, Color.parseColor("#ffffff"))
        tabTextDefaultColor = resources.getColor(if (GlobalValue.isNight!!) R.color.text_909399_night else R.color.text_909399)
        tabTextSelectColor = obtainAttrs.getColor(R.styleable.MTabLayout_mtlSelectColor, Color.parseColor("#ffffff"))
        // Dimensions come back in pixels and default to 0 when the attribute is missing.
        lineHeight = obtainAttrs.getDimension(R.styleable.MTabLayout_mtlLineHeight ,0f)
        tabTextSize = obtainAttrs.getDimension(R.styleable.MTabLayout_mtlTextSize ,0f)
        tabTipsTextSize = obtainAttrs.getDimension(R.styleable.MTabLayout_mtlTipsSize ,0f)
        // The paints use the same pixel sizes that init gives the TextViews, so measureText widths
        // match the drawn labels.
        tabPaint.textSize = tabTextSize
        tipsPaint.textSize = tabTipsTextSize
        // Indices 0 to 2 are read later without checks, so this array needs at least three
        // entries.
        stringArray = obtainAttrs.resources.getStringArray(R.array.perpetualTabs)
        obtainAttrs.recycle()
    }

    private val tabPaint by lazy { Paint(Paint.ANTI_ALIAS_FLAG) }

    private val tipsPaint by lazy { Paint(Paint.ANTI_ALIAS_FLAG) }

    private var stringArray: Array<String>? = null

    private var mWidth = 0

    private var mHeight = 0

    /**
     * Measured width of the first label; it is also the underline width and the end value of the
     * animation when tab one is selected.
     */
    private var tabTextOneWidth = 0f

    /**
     * Label width plus the width of its "(n)" tip, so the underline spans both.
     */
    private var tabTextTwoWidth = 0f

    private var tabTextThreeWidth = 0f

    private var tabTextSize = 0f

    /**
     * 我的持仓/委托的提示文字大小，也就是永续的总持仓/委托
     */
    private var tabTipsTextSize = 0f

    /**
     * Equal gap left between the three tab groups once their widths are subtracted from the view
     * width.
     */
    private var interval = 0f

    private var lineColor = 0

    private var tabTextDefaultColor = 0

    private var tabTextSelectColor = 0

    /**
     * Left edge of the second tab group, which is also the underline x when tab two is selected.
     */
    private var twoLayoutX = 0f

    private var threeLayoutX = 0f

    /**
     * Last count applied by updataWidgetXAndY; counts below 1 are stored as 0.
     */
    var tabTextTwoNum = 0

    var tabTextThreeNum = 0

    /**
     * Either "(n)" or empty; its measured width feeds into the tab width.
     */
    var tabTextTwoTips = ""

    var tabTextThreeTips = ""

    private var lineHeight = 0f

    /**
     * Current underline width; setTabLine applies it.
     */
    private var tabLineWidth = 0f

    /**
     * Current underline x; setTabLine applies it.
     */
    private var lineX = 0f

    //用来做动画的每帧的宽度缩放值
    private var animWidth = 0f

    //用来做动画的每帧的线X坐标变化值
    private var animLineXInterval = 0f

    private var viewPager: ViewPager? = null

    /**
     * Page the underline rests on; it only changes at SCROLL_STATE_IDLE, so drag and animation
     * math compares against the page before the change.
     */
    private var currentPosition = 0

    /**
     * With the 16 ms frame step this gives 112 / 16 + 1 = 8 animation frames.
     */
    private val animTime = 112f

    private val animTimeInterval = 16f

    /**
     * Message codes that route Handler callbacks to the forward or backward animation step.
     */
    val SELECTED_LAST = 11

    val SELECTED_PRIOR = 12

    /**
     * True from drag start until idle; it stops updataWidgetXAndY from snapping the underline
     * mid-swipe.
     */
    var isSwitching = false

    /**
     * True while Handler frames are pending; the idle callback then leaves the underline to the
     * animation instead of snapping it.
     */
    var anmiHaveInHand = false

    /**
     * While true, setTabLine leaves the underline view untouched, although its fields keep
     * changing.
     */
    var onPause = false

    /**
     * Re-reads the night-mode text color, resets every label to it, then highlights the pager's
     * current item; with no pager attached, no tab is highlighted.
     */
    fun changeColor() {

        tabTextDefaultColor = resources.getColor(if (GlobalValue.isNight!!) R.color.text_909399_night else R.color.text_909399)

        findViewById<TextView>(R.id.tab_text_one).setTextColor(tabTextDefaultColor)
        findViewById<TextView>(R.id.tab_text_two).setTextColor(tabTextDefaultColor)
        findViewById<TextView>(R.id.tab_text_three).setTextColor(tabTextDefaultColor)
        findViewById<TextView>(R.id.tab_text_two_tips).setTextColor(tabTextDefaultColor)
        findViewById<TextView>(R.id.tab_text_three_tips).setTextColor(tabTextDefaultColor)
        viewPager?.let {
            when(it.currentItem){
                0->{
                    findViewById<TextView>(R.id.tab_text_one).setTextColor(tabTextSelectColor)
                }
                1->{
                    findViewById<TextView>(R.id.tab_text_two).setTextColor(tabTextSelectColor)
                    findViewById<TextView>(R.id.tab_text_two_tips).setTextColor(tabTextSelectColor)
                }
                2->{
                    findViewById<TextView>(R.id.tab_text_three).setTextColor(tabTextSelectColor)
                    findViewById<TextView>(R.id.tab_text_three_tips).setTextColor(tabTextSelectColor)
                }
            }
        }

        // The underline color follows the same night flag as the text.
        findViewById<View>(R.id.tab_line)?.let { it.setBackgroundResource(if (GlobalValue.isNight!!) R.color.line_1966ff_night else R.color.line_1966ff) }

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // Init runs once, on the first measure whose width is nonzero and differs from
        // GlobalValue.point.x. Sizes are taken again only while one of them is still 0. The parent
        // check keeps the lazy layout from being added a second time, which addView would reject
        // because it already has a parent.
        if(( mWidth==0 || mHeight==0) && width!=0 && width != GlobalValue.point.x){
            // Width and height are stored as raw MeasureSpec sizes, and all later x positions are
            // computed from them.
            mWidth = MeasureSpec.getSize(widthMeasureSpec)
            mHeight = MeasureSpec.getSize(heightMeasureSpec)
            if (layout?.parent == null) init() else updataWidgetXAndY(tabTextTwoNum, tabTextThreeNum)
        }
    }

    /**
     * 第一个界面的名字不变，但第二个，第三个需要变
     */
    private fun init() {
        // If inflation yields null, nothing is added and the tabs never appear.
        layout?.let {
            it.findViewById<TextView>(R.id.tab_text_one).setTextColor(tabTextDefaultColor)
            it.findViewById<TextView>(R.id.tab_text_two).setTextColor(tabTextDefaultColor)
            it.findViewById<TextView>(R.id.tab_text_three).setTextColor(tabTextDefaultColor)
            it.findViewById<TextView>(R.id.tab_text_one).setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize)
            it.findViewById<TextView>(R.id.tab_text_two).setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize)
            it.findViewById<TextView>(R.id.tab_text_three).setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize)
            it.findViewById<TextView>(R.id.tab_text_two_tips).setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTipsTextSize)
            it.findViewById<TextView>(R.id.tab_text_three_tips).setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTipsTextSize)

            // Temporary width from a fixed string; updataWidgetXAndY replaces it with the selected
            // tab's width through setTabLine.
            it.findViewById<View>(R.id.tab_line)?.let { line->
                val textLength = getTextWidth(tabPaint, resources.getString(R.string.labelCurrentPosition)).toInt()
                line.layoutParams = RelativeLayout.LayoutParams(textLength, lineHeight.toInt())
            }

            it.findViewById<View>(R.id.tab_line)?.let { it.setBackgroundResource(if (GlobalValue.isNight!!) R.color.line_1966ff_night else R.color.line_1966ff) }

            // Labels are only set when the array was loaded by initAttrs.
            stringArray?.let { array->
                it.findViewById<TextView>(R.id.tab_text_one).text = array[0]
                it.findViewById<TextView>(R.id.tab_text_two).text = array[1]
                it.findViewById<TextView>(R.id.tab_text_three).text = array[2]
            }
            // Added before updataWidgetXAndY runs, because that method looks up views through this
            // layout's own findViewById and needs the children to be attached.
            addView(it)
            it.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
            // Starts with no counts, so both tips are empty and the widths are the bare labels.
            updataWidgetXAndY(0, 0)

            // Highlights tab one and sets the underline width to its label width.
            seleced(0)

            // Taps animate the pager; with isTouch false, onPageSelected runs the Handler
            // animation.
            it.findViewById<TextView>(R.id.tab_text_one).onTap {
                viewPager?.setCurrentItem(0, true)
            }
            it.findViewById<LinearLayout>(R.id.tab_text_two_layout).onTap {
                viewPager?.setCurrentItem(1, true)
            }
            it.findViewById<LinearLayout>(R.id.tab_text_three_layout).onTap {
                viewPager?.setCurrentItem(2, true)
            }
        }
    }

    /**
     * 这里传入的都是实际的num值，所以要+()
     */
    fun updataWidgetXAndY(tabTwoCount: Int, tabThreeCount: Int) {
        // Any exception, for example a null label array, is swallowed and leaves the fields partly
        // updated.
        try {
            // Zero or negative counts clear the tip; positive counts show as "(n)".
            if (tabTwoCount < 1) {
                tabTextTwoNum = 0
                tabTextTwoTips = ""
            }else{
                tabTextTwoNum = tabTwoCount
                tabTextTwoTips = "(${tabTwoCount})"
            }
            if (tabThreeCount < 1) {
                tabTextThreeNum = 0
                tabTextThreeTips = ""
            }else{
                tabTextThreeNum = tabThreeCount
                tabTextThreeTips = "(${tabThreeCount})"
            }

            findViewById<TextView>(R.id.tab_text_two_tips).text = tabTextTwoTips
            findViewById<TextView>(R.id.tab_text_three_tips).text = tabTextThreeTips

            // Widths are recomputed each call, so new counts shift the second and third groups.
            tabTextOneWidth = getTextWidth(tabPaint, stringArray!![0])
            tabTextTwoWidth = getTextWidth(tabPaint, stringArray!![1]) + getTextWidth(tipsPaint,tabTextTwoTips)
            tabTextThreeWidth = getTextWidth(tabPaint, stringArray!![2]) + getTextWidth(tipsPaint,tabTextThreeTips)

            // Example: mWidth 1080 with widths 200, 300 and 280 gives interval (1080 - 780) / 2 =
            // 150, twoLayoutX 350 and threeLayoutX 800; tab one stays at x 0.
            interval = (mWidth - tabTextOneWidth - tabTextTwoWidth - tabTextThreeWidth) / 2
            twoLayoutX = tabTextOneWidth + interval
            threeLayoutX = mWidth - tabTextThreeWidth

            findViewById<LinearLayout>(R.id.tab_text_two_layout).x = twoLayoutX

            findViewById<LinearLayout>(R.id.tab_text_three_layout).x = threeLayoutX

            findViewById<View>(R.id.tab_line)?.let{
                // Puts the underline on the bottom edge of the view.
                it.y = mHeight - lineHeight
            }

            // During a swipe or settle, the scroll callbacks own the underline, so it is only
            // snapped to the current tab when idle.
            if(!isSwitching){
                tabLineWidth = getSelectedLineWidth(currentPosition)
                lineX = getSelectedLineX(currentPosition)
                setTabLine()
            }

        }catch (e:Exception){

        }
    }

    private fun getTextWidth(paint :Paint,text:String) = paint.measureText(text)

    /**
     * Handles a forward drag from currentPosition, where positionOffset runs from 0 to 1. Example:
     * from tab 0 at offset 0.5, with twoLayoutX 350 and widths 200 and 300, lineX is 175 and the
     * width is 250.
     */
    private fun lastScroll(positionOffset:Float){
        when (currentPosition) {
            0 -> {
                lineX = positionOffset * twoLayoutX
                tabLineWidth = positionOffset * (tabTextTwoWidth - tabTextOneWidth) + tabTextOneWidth
            }
            1 -> {
                lineX = positionOffset * (threeLayoutX-twoLayoutX) + twoLayoutX
                tabLineWidth = positionOffset * (tabTextThreeWidth - tabTextTwoWidth) + tabTextTwoWidth
            }
            else -> {

            }
        }
        setTabLine()
        // Past halfway, the label highlight moves to the next tab. seleced also sets tabLineWidth,
        // but the next scroll frame overwrites it.
        if (positionOffset > 0.5f) {
            seleced(currentPosition + 1)
        }
    }

    /**
     * ViewPager reports a backward drag as the left page with an offset falling from 1 toward 0,
     * so the same formulas as the forward case apply. Example: at currentPosition 1, offset 0.25
     * gives lineX 87.5 and width 225.
     */
    private fun priorScroll(positionOffset:Float){
        when (currentPosition) {
            1 -> {
                lineX = positionOffset * twoLayoutX
                tabLineWidth = positionOffset * (tabTextTwoWidth - tabTextOneWidth) + tabTextOneWidth
            }
            2 -> {
                lineX = positionOffset * (threeLayoutX-twoLayoutX) + twoLayoutX
                tabLineWidth = positionOffset * (tabTextThreeWidth - tabTextTwoWidth) + tabTextTwoWidth
            }
            else -> {

            }
        }
        setTabLine()
        // Below halfway, the highlight moves back to the previous tab.
        if (positionOffset < 0.5f) {
            seleced(currentPosition - 1)
        }
    }

    /**
     * Resets all labels, then highlights one tab and sets tabLineWidth without touching lineX or
     * redrawing. Positions other than 0 to 2 leave every label unhighlighted and the width
     * unchanged.
     */
    private fun seleced(position: Int) {
        findViewById<TextView>(R.id.tab_text_one).setTextColor(tabTextDefaultColor)
        findViewById<TextView>(R.id.tab_text_two).setTextColor(tabTextDefaultColor)
        findViewById<TextView>(R.id.tab_text_two_tips).setTextColor(tabTextDefaultColor)
        findViewById<TextView>(R.id.tab_text_three).setTextColor(tabTextDefaultColor)
        findViewById<TextView>(R.id.tab_text_three_tips).setTextColor(tabTextDefaultColor)
        when (position) {
            0 -> {
                findViewById<TextView>(R.id.tab_text_one).setTextColor(tabTextSelectColor)
                tabLineWidth = tabTextOneWidth
            }
            1 -> {
                findViewById<TextView>(R.id.tab_text_two).setTextColor(tabTextSelectColor)
                findViewById<TextView>(R.id.tab_text_two_tips).setTextColor(tabTextSelectColor)
                tabLineWidth = tabTextTwoWidth
            }
            2 -> {
                findViewById<TextView>(R.id.tab_text_three).setTextColor(tabTextSelectColor)
                findViewById<TextView>(R.id.tab_text_three_tips).setTextColor(tabTextSelectColor)
                tabLineWidth = tabTextThreeWidth
            }
        }
    }

    /**
     * Each call creates a new Handler on the calling thread's looper and adds another page
     * listener to the pager.
     */
    fun setViewPagerListener(viewPager :ViewPager){
        this.viewPager = viewPager
        // Each message runs one frame; that frame posts the next, so the chain ends when its frame
        // count reaches zero.
        mHandler = Handler(Handler.Callback { message ->
            if (message.what == SELECTED_LAST) {
                mHandler?.let { sendSelectedLast(it, message.arg1,message.arg2) }
            } else if (message.what == SELECTED_PRIOR) {
                mHandler?.let { sendSelectedPrior(it, message.arg1,message.arg2)  }
            }
            true
        })
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            // True only from drag start to idle, so tab taps and setCurrentItem calls take the
            // onPageSelected animation path instead of the drag path.
            var isTouch = false

            // Last page reported by onPageScrolled, which is used as the settled page at idle.
            var position = 0

            var state = 0

            override fun onPageScrollStateChanged(state: Int) {
                this.state = state
                Timber.d("addOnPageChangeListener onPageScrollStateChanged  state = $state     position = $position")
                when (state) {
                    //空闲时，把下划线定位到当前页
                    ViewPager.SCROLL_STATE_IDLE -> {
                        isSwitching = false
                        isTouch = false
                        seleced(position)
                        if(!anmiHaveInHand) {
                            tabLineWidth = getSelectedLineWidth(position)
                            lineX = getSelectedLineX(position)
                            setTabLine()
                        }
                        currentPosition = position
                    }
                    //手指拖拽时触发
                    ViewPager.SCROLL_STATE_DRAGGING -> {
                        isSwitching = true
                        isTouch = true
                    }
                    //放手时触发
                    ViewPager.SCROLL_STATE_SETTLING -> {
                        isSwitching = true
                    }
                    else -> {
                    }
                }
            }

            // Only drags move the underline here. Offsets for positions beyond currentPosition
            // reach neither branch.
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                /**
                 * 记录滚动位置，拖拽中让下划线跟随移动
                 */
                this.position = position
                //如果是拖拽状态
                if(isTouch){
                    if (position == currentPosition) {
                        // 拖拽位置未停止并且是向后的
                        lastScroll(positionOffset)
                    } else if(position < currentPosition){
                        //往前拖的时候处理
                        priorScroll(positionOffset)
                    }
                    Timber.d("addOnPageChangeListener onPageScrolled  position = $position    positionOffset = $positionOffset    positionOffsetPixels = $positionOffsetPixels")
                }

            }

            //每次切换完毕时触发。
            override fun onPageSelected(position: Int) {
                Timber.d("addOnPageChangeListener onPageSelected  position = $position")
                // During a drag the scroll callbacks already moved the underline, so only non-drag
                // changes are animated.
                if (!isTouch){
                    mHandler?.let { handler ->
                        //动画帧数 = 动画总时长 / 每帧间隔 + 1
                        val frequency = animTime/ animTimeInterval +1
                        // Per-frame steps. Example: tab 0 to tab 2 with widths 200 and 280 and
                        // threeLayoutX 800 gives a width step of 10 and an x step of 800 / 8 =
                        // 100.
                        animWidth = Math.abs(tabLineWidth-getSelectedLineWidth(position)) / frequency
                        animLineXInterval = getLineXInterval(position) / frequency
                        anmiHaveInHand = true
                        // The first frame runs at once; the Handler posts the remaining frames 16
                        // ms apart.
                        if(position>currentPosition){

                            //当前要抵达的位置大于现在的位置时，如0->1
                            sendSelectedLast(handler, position,frequency.toInt())

                        }else if(position<currentPosition){

                            //如2->0
                            sendSelectedPrior(handler, position,frequency.toInt())
                        }
                    }

                }
            }

        })
    }

    /**
     * Replaces the underline's layout params with a new width each call, which triggers a new
     * layout. Exceptions are swallowed.
     */
    private fun setTabLine(){
        if(!onPause){
            try {
                findViewById<View>(R.id.tab_line)?.let{
                    it.layoutParams = RelativeLayout.LayoutParams(tabLineWidth.toInt(),lineHeight.toInt())
                }
                findViewById<View>(R.id.tab_line)?.let{
                    it.x = lineX
                }
            }catch (e:Exception){

            }
        }
    }

    fun onResume(){
        onPause = false
    }

    fun onPause(){
        onPause = true
    }

    private var mHandler :Handler?= null

    /**
     * One backward animation frame: it shrinks the width and moves x left, then clamps both at the
     * target so rounding cannot overshoot. Target 0 stops at x 0, and target 1 stops at
     * twoLayoutX.
     */
    private fun sendSelectedPrior(handler:Handler,selectedPosition:Int,frequency:Int){
        tabLineWidth -= animWidth
            lineX -= animLineXInterval
            when(selectedPosition){
                0->{
                    if(tabLineWidth<tabTextOneWidth){
                        tabLineWidth = tabTextOneWidth
                    }
                    if(lineX<0){
                        lineX = 0f
                    }
                }
                1->{
                    if(tabLineWidth<tabTextTwoWidth){
                        tabLineWidth = tabTextTwoWidth
                    }
                    if(lineX<twoLayoutX){
                        lineX = twoLayoutX
                    }
                }
            }

            setTabLine()
            // frequency counts the frames left; 8 frames mean one immediate frame plus 7 delayed
            // ones, about 112 ms.
            val frequencyNow = frequency-1
            if(frequencyNow!=0){
                val message = Message.obtain()
                message.what = SELECTED_PRIOR
                message.arg1 = selectedPosition
                message.arg2 = frequencyNow
                handler.sendMessageDelayed(message, animTimeInterval.toLong())
            }else{
                // The last frame clears the flag, so a later idle callback may snap the underline
                // again.
                anmiHaveInHand = false
            }

    }

    /**
     * One forward animation frame: it grows the width and moves x right, capped at the target
     * tab's width and x.
     */
    private fun sendSelectedLast(handler:Handler,selectedPosition:Int,frequency:Int){
            tabLineWidth += animWidth
            lineX += animLineXInterval
            when(selectedPosition){
                1->{
                    if(tabLineWidth>tabTextTwoWidth){
                        tabLineWidth = tabTextTwoWidth
                    }
                    if(lineX>twoLayoutX){
                        lineX = twoLayoutX
                    }
                }
                2->{
                    if(tabLineWidth>tabTextThreeWidth){
                        tabLineWidth = tabTextThreeWidth
                    }
                    if(lineX>threeLayoutX){
                        lineX = threeLayoutX
                    }
                }
            }

            setTabLine()
            val frequencyNow = frequency-1
            if(frequencyNow!=0){
                val message = Message.obtain()
                message.what = SELECTED_LAST
                message.arg1 = selectedPosition
                message.arg2 = frequencyNow
                handler.sendMessageDelayed(message, animTimeInterval.toLong())
            }else{
                anmiHaveInHand = false
            }

    }

    /**
     * Width the underline has when the tab is selected; unknown positions give 0.
     */
    private fun getSelectedLineWidth(position: Int) :Float {
        return when(position){
            0-> tabTextOneWidth
            1->tabTextTwoWidth
            2->tabTextThreeWidth
            else ->0f
        }
    }

    /**
     * Tab one and any unknown position give x 0.
     */
    private fun getSelectedLineX(position: Int):Float{
        var lineX = 0f
        when(position){
            1->{
                lineX = twoLayoutX
            }
            2->{
                lineX = threeLayoutX
            }
        }
        return lineX
    }

    /**
     * Distance the underline x must travel to reach position; onPageSelected divides it by the
     * frame count. Example: from tab 0 to tab 2 it is threeLayoutX, and from tab 2 to tab 1 it is
     * threeLayoutX - twoLayoutX.
     */
    private fun getLineXInterval(position: Int) :Float{
        return if(position==0){
            //需要从lineX 到0
            lineX
        }else if(position==1){
            /**
             * 会由两种可能
             * 0时要从0开始
             * 其它要从 threeLayoutX 位置开始
             */
            when (currentPosition) {
                // Coming from tab one, the underline starts at x 0.
                0 -> {
                    //需要从0到twoLayoutX
                    twoLayoutX
                }
                else -> {
                    //需要从threeLayoutX 到twoLayoutX
                    threeLayoutX-twoLayoutX
                }
            }
        }else if(position==2){
            /**
             * 会由两种可能
             * 0时要从0开始
             * 其它要从 twoLayoutX 位置开始
             */
            when (currentPosition) {
                // From tab one, the whole distance to threeLayoutX is travelled.
                0 -> {
                    //需要从0到threeLayoutX
                    threeLayoutX
                }
                else -> {
                    //需要从twoLayoutX 到threeLayoutX
                    threeLayoutX-twoLayoutX
                }
            }
        }else{
            // Unknown positions produce no x movement.
            0f
        }
    }

}
