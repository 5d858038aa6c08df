/*
 * Shows a draggable overlay window, drawn above other apps, that lists up to three market rows fed
 * by socket updates. show() moves the view's own lifecycle to STARTED, attaches the view to the
 * WindowManager and starts observing and subscribing to the market stream; cancel() undoes each of
 * those steps. Each incoming list passes its first three entries to updateInfo, which reuses the
 * row whose tag matches the instrument name or inflates a new one, and updateItem then fills in
 * the name, price, percent and value. Touch handling separates drags from taps:
 * onInterceptTouchEvent records the press, and once the finger moves more than 2 pixels the view
 * takes the gesture and onTouchEvent moves the window through updateViewPosition.
 */
package com.zenbeto.ngdes.views

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Build
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.bean.TransformMarketBean
import com.zenbeto.ngdes.socket.socket.SocketUtil
import com.zenbeto.ngdes.ui.activity.MarketDetailActivity
import com.zenbeto.ngdes.utils.formatDecimalNoComma
import com.zenbeto.ngdes.utils.textColor
import kotlin.math.abs

class FloatingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = -1) :
    LinearLayout(context, attrs, defStyleAttr), LifecycleOwner {
    /**
     * Taken from the application context; the same manager serves show, cancel and
     * updateViewPosition.
     */
    private val windowManager: WindowManager by lazy {
        context.applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    }
    /**
     * Created once and changed in place; x and y hold the window's offset in pixels, which drags
     * rewrite. The format given here is replaced by RGBA_8888 in initView.
     */
    private val windowLayoutParams: WindowManager.LayoutParams by lazy {
        WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, 0, 0, PixelFormat.TRANSPARENT)
    }

    /**
     * Rows created so far, each tagged with its instrument name; rows are only added here and
     * never removed, so this list and the layout's children stay in step.
     */
    private val itemList = arrayListOf<View>()

    /**
     * Set in initView during construction; it moves from CREATED to STARTED in show and to
     * DESTROYED in cancel, and it is the owner passed to the market observer.
     */
    private var lifecycleRegistry: LifecycleRegistry? = null
    override fun getLifecycle(): Lifecycle {
        return lifecycleRegistry!!
    }

    init {
        initView()
    }

    private fun initView() {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL

        removeAllViews()

        lifecycleRegistry = LifecycleRegistry(this)
        lifecycleRegistry!!.currentState = Lifecycle.State.CREATED

        //set WindowManager config
        windowLayoutParams.apply {
            // Not focusable, so key input stays with the windows behind the overlay; the no-limits
            // flag lets the window extend past the screen edges.
            flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS or WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
            // The overlay window type is used from Android O on, and older releases use the phone
            // window type.
            type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            } else {
                WindowManager.LayoutParams.TYPE_PHONE
            }
            // Top-left gravity makes x and y plain offsets from the screen's top-left corner,
            // which the clamping in updateViewPosition relies on.
            gravity = Gravity.TOP or Gravity.LEFT
            x = 0
            y = 0
            format = PixelFormat.RGBA_8888
        }
        setPadding(30, 15, 30, 15)
        setBackgroundResource(R.drawable.background_fillet_black_light)
    }

    fun show() {
        // The lifecycle reaches STARTED before the observer is registered in setSocketListener. A
        // failing addView is only logged, and the socket listener is started either way.
        lifecycleRegistry?.currentState = Lifecycle.State.STARTED
        try {
            windowManager.addView(this, windowLayoutParams)
        } catch (ex: Exception) {
            Log.e("TAG : FloatingView", "show: ", ex)
        }
        setSocketListener(true)
    }

    fun cancel() {
        // The lifecycle is destroyed and the stream dropped before the view is detached; a failing
        // removeView, for example when show never attached it, is only logged.
        lifecycleRegistry?.currentState = Lifecycle.State.DESTROYED
        setSocketListener(false)
        try {
            windowManager.removeView(this)
        } catch (ex: Exception) {
            Log.e("TAG : FloatingView", "cancel: ", ex)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updateInfo(info: TransformMarketBean) {
        // Rows are matched by tag, which is set to the instrument name when a row is created.
        val item = itemList.find {
            it.tag == info.instrumentName
        }
        //如果找不到
        if (item == null) {
            // New rows go in at index 0, so the most recently added instrument appears at the top.
            // The click handler captures this first info's marketId, so later updates to the row
            // do not change which detail screen opens.
            val newItem = inflate(context, R.layout.layout_item_floating, null)
            newItem.setOnClickListener {
                println("----------click")
                val intent = Intent(context, MarketDetailActivity::class.java)
                intent.putExtra("EXTRA_MARKET_ID", info.marketId)
                context.startActivity(intent)
            }
            updateItem(newItem, info)
            newItem.tag = info.instrumentName
            itemList.add(newItem)
            addView(newItem, 0)
        } else {
            updateItem(item, info)
        }
    }

    private fun updateItem(itemView: View, info: TransformMarketBean): View {
        println("------updateItem  ${info.instrumentName}   ${info.close}  ${info.rate}  ${info.rmbValue}")
        val textViewPair = itemView.findViewById<TextView>(R.id.textViewLabelPair)
        val s = info.instrumentName
        if (s != null) {
            // Keeps the name up to and including "USDT", for example "BTCUSDT_SWAP" becomes
            // "BTCUSDT".
            textViewPair.text = s.substring(0, s.indexOf("USDT") + 4)
        }
        val textViewPrice = itemView.findViewById<TextView>(R.id.textViewLabelPrice)
        textViewPrice.text = info.close
        // A null rate counts as 0.0; a NaN rate fails every comparison and falls into the else
        // branch, which is styled the same as zero.
        val rate = info.rate?.toDouble() ?: 0.00
        when {
            rate > 0 -> {
                textViewPrice.textColor(R.color.colorPositive)
            }
            rate == 0.00 -> {
                textViewPrice.textColor(if (GlobalValue.isNight!!)
                    R.color.text_c0c4cc_night else R.color.text_c0c4cc)
            }
            rate < 0 -> {
                textViewPrice.textColor(R.color.colorNegative)
            }
            else -> {
                textViewPrice.textColor(if (GlobalValue.isNight!!)
                    R.color.text_c0c4cc_night else R.color.text_c0c4cc)
            }
        }
        val textViewPercent = itemView.findViewById<TextView>(R.id.textViewLabelPercent)
        // Positive rates get a leading "+", while negative ones already carry "-" from the number;
        // zero and NaN both show "+0.00%".
        when {
            rate > 0.00 -> {
                textViewPercent.text = "+${formatDecimalNoComma(info.rate!!, 2)}%"
                textViewPercent.textColor(R.color.colorPositive)
            }
            rate == 0.00 -> {
                textViewPercent.text = "+0.00%"
                textViewPercent.textColor(if (GlobalValue.isNight!!)
                    R.color.text_c0c4cc_night else R.color.text_c0c4cc)
            }
            rate < 0 -> {
                textViewPercent.text = "${formatDecimalNoComma(info.rate!!, 2)}%"
                textViewPercent.textColor(R.color.colorNegative)
            }
            else -> {
                textViewPercent.text = "+0.00%"
                textViewPercent.textColor(if (GlobalValue.isNight!!)
                    R.color.text_c0c4cc_night else R.color.text_c0c4cc)
            }
        }
        val textViewValue = itemView.findViewById<TextView>(R.id.textViewLabelValue)
        textViewValue.text = info.rmbValue
        return itemView
    }

    /**
     * Computes the new position as the window position at press time plus the finger's travel,
     * then clamps it so the whole view stays on screen. For example, originX 100, startX 50 and
     * moveX 80 give x = 130; on a 1080-pixel-wide screen, a 300-pixel-wide view is capped at x =
     * 780.
     */
    private fun updateViewPosition() {
        //更新浮动窗口位置
        windowLayoutParams.x = originX + (moveX - startX).toInt()

        if (windowLayoutParams.x < 0)
            windowLayoutParams.x = 0
        else if (windowLayoutParams.x > resources.displayMetrics.widthPixels - width)
            windowLayoutParams.x = resources.displayMetrics.widthPixels - width

        windowLayoutParams.y = originY + (moveY - startY).toInt()

        if (windowLayoutParams.y < 0)
            windowLayoutParams.y = 0
        else if (windowLayoutParams.y > resources.displayMetrics.heightPixels - height)
            windowLayoutParams.y = resources.displayMetrics.heightPixels - height

        println("----------updating startX: $startX  moveX: $moveX originX:$originX layoutParams.x:${windowLayoutParams.x} ")

        windowManager.updateViewLayout(this, windowLayoutParams)
    }

    /**
     * true attaches the observer and subscribes to MARKETS under HOME_TAG; false unsubscribes and
     * removes the observer. Exceptions thrown while subscribing are swallowed.
     */
    private fun setSocketListener(status: Boolean) {
        if (status) {
            try {
                SocketUtil.marketsInfo.observe(this, {
                    if (it.size > 0) {
                        // Only the first three entries are shown; an empty list leaves the
                        // existing rows as they are.
                        it.take(3).forEach { dataItem: TransformMarketBean ->
                            updateInfo(dataItem)
                        }
                    }
                })
                SocketUtil.subscribe(arrayListOf(
                    SocketUtil.Info(SocketUtil.MARKETS, SocketUtil.marketsInfo, SocketUtil.HOME_TAG)
                ))
            } catch (msg: Exception) {

            }
        } else {
            SocketUtil.unSubscribe(SocketUtil.HOME_TAG, SocketUtil.MARKETS)
            SocketUtil.marketsInfo.unObserve()
        }
    }

    /**
     * Raw screen coordinates of the latest finger position (move) and of the press (start), plus
     * the window offset at press time (origin); both touch handlers share these.
     */
    private var moveX = 0f
    private var moveY = 0f
    private var startX = 0f
    private var startY = 0f
    private var originX = 0
    private var originY = 0

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        when (event?.action) {
            // Returning true for a press that lands on the container itself keeps the following
            // moves coming to this method.
            MotionEvent.ACTION_DOWN -> {
                startX = event.rawX
                startY = event.rawY
                originX = windowLayoutParams.x
                originY = windowLayoutParams.y

                return true
            }

            MotionEvent.ACTION_MOVE -> {
                moveX = event.rawX
                moveY = event.rawY
                updateViewPosition()
            }
        }

        return super.onTouchEvent(event)
    }

    /**
     * Presses are recorded but passed through so rows can still receive clicks. Once the finger
     * travels more than 2 pixels on either axis, the gesture is taken over, the child receives a
     * cancel, and later moves arrive in onTouchEvent.
     */
    override fun onInterceptTouchEvent(event: MotionEvent?): Boolean {
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                startX = event.rawX
                startY = event.rawY
                originX = windowLayoutParams.x
                originY = windowLayoutParams.y
            }
            MotionEvent.ACTION_MOVE -> {
                moveX = event.rawX
                moveY = event.rawY
                return (abs(moveX - startX) > 2) || (abs(moveY - startY) > 2)
            }
        }
        return false
    }
}
