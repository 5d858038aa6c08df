/*
 * Wraps each subclass screen in a shared frame that adds a progress overlay and an optional top
 * tips banner. onCreate sets the shared layout and inflates the layout from setLayout() into a
 * ViewStub. It then calls init() and init(savedInstanceState), and finally starts watching
 * BaseViewModel.outLogin. Every launch that reaches startActivityForResult goes through
 * checkDoubleClick, which drops repeated jumps inside a short time window. titleTipsShow schedules
 * the banner's hide on mHandler, and onDestroy clears that handler.
 */
package com.zenbeto.ngdes.base

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.annotation.LayoutRes
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.ui.activity.LoginActivity
import com.zenbeto.ngdes.ui.activity.SettingCapitalPasswordActivity
import com.zenbeto.ngdes.utils.onClick
import com.zenbeto.ngdes.views.TitleTipsLayout

/**
 *
 * Activity基类
 */
abstract class BaseActivityHaveProgress : BaseActivity() {
    /**
     * Handler of the most recent titleTipsShow call; it carries the delayed hide message and is
     * cleared in onDestroy.
     */
    private var mHandler: Handler? = null
    /**
     * 活动Activity跳转记录
     */
    private var mActivityJumpTag: String? = null

    /**
     * 最近一次点击的时间
     */
    private var mClickTime: Long = 0

    /**
     * Canonical class names that are blocked for 0.8 s after any allowed jump, even when the
     * previous target was a different class.
     */
    private val whitelisting = arrayOf(
        LoginActivity::class.java.canonicalName,
        SettingCapitalPasswordActivity::class.java.canonicalName
    )
    private val baseViewModel: BaseViewModel by lazy {
        getViewModel(this, BaseViewModel::class.java)
    }

    /**
     * 顶部提示布局是否已加载
     */
    private var initTipsTitle = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Light status bar icons are used only when not in night mode.
        setStatusBarLightMode(!GlobalValue.isNight()!!)
        setContentView(R.layout.base_activity_have_progress)
        setBackgroundColor()
        val stubView = findViewById<ViewStub>(R.id.root_vs)
        // layoutResource must be set before inflate(); the stub then replaces itself with the
        // subclass layout, so this works once per content view.
        stubView.layoutResource = setLayout()
        findViewById<ViewStub>(R.id.root_vs).inflate()
        // The loading image is optional in subclass layouts, so a missing view just skips the
        // Glide load.
        val view = findViewById<ImageView>(R.id.loadingView)
        if (view != null)
            Glide.with(view).load(R.drawable.loading_blue).into(view)
        // Runs after the subclass layout is inflated, so subclasses can look up their own views in
        // init().
        init()
        init(savedInstanceState)

        findViewById<LinearLayout>(R.id.progress).onClick { }

        baseViewModel()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any pending banner hide so it cannot run against a destroyed activity.
        mHandler?.removeCallbacksAndMessages(null)
        progressDismis()
    }

    /**
     * 设置Activity的布局
     *
     * @return
     */
    @LayoutRes
    abstract fun setLayout(): Int

    /**
     * 设置完布局后的一系列操作
     */
    abstract fun init()

    /**
     * 设置完布局后的一系列操作
     */
    open fun init(savedInstanceState: Bundle?) {

    }

    /**
     * A null intent launches nothing; a launch that checkDoubleClick rejects is silently dropped.
     */
    override fun startActivityForResult(intent: Intent?, requestCode: Int, options: Bundle?) {
        intent?.let {
            if (checkDoubleClick(it)) {
                super.startActivityForResult(it, requestCode, options)
            }
        }
    }

    protected fun setBackgroundColor(color: Int? = R.color.colorWhite) {
        findViewById<RelativeLayout>(R.id.root_layout).setBackgroundResource(color!!)
    }

    fun progressShow() {
        findViewById<LinearLayout>(R.id.progress).visibility = View.VISIBLE
    }

    fun progressDismis() {
        findViewById<LinearLayout>(R.id.progress).visibility = View.GONE
    }

    fun progressIsShowin(): Boolean {
        return findViewById<LinearLayout>(R.id.progress).visibility == View.VISIBLE
    }


    /**
     * Returns true when the launch may go ahead. For example, DetailActivity allowed at t=10000
     * and requested again at t=11000 gives 10000 >= 9500, so it is blocked. A third request at
     * t=11600 gives 10000 >= 10100, which is false, so it is allowed, because blocked attempts
     * never refresh mClickTime.
     */
    protected open fun checkDoubleClick(intent: Intent): Boolean {
        var isDoubleClick = true
        val nowActivityJumpTag: String = if (intent.component != null)
            intent.component!!.className
        else {
            if (intent.action == null) {
                // Intents with neither a component nor an action are always allowed and leave the
                // recorded state untouched.
                return true
            }
            intent.action ?: ""
        }
        // 白名单内的类间隔在0.8s内，或上次类和这次类的路径一样并且时间间隔在1.5s内，视为重复跳转
        if (nowActivityJumpTag in whitelisting && mClickTime >= SystemClock.uptimeMillis() - 800
            || nowActivityJumpTag == mActivityJumpTag && mClickTime >= SystemClock.uptimeMillis() - 1500
        ) {
            isDoubleClick = false
        } else {
            mClickTime = SystemClock.uptimeMillis()
        }
        // The tag is recorded even for blocked launches.
        mActivityJumpTag = nowActivityJumpTag
        return isDoubleClick
    }

    private fun baseViewModel() {
        baseViewModel.outLogin.observe(this, Observer {
            // False values are ignored; only true triggers outLogin().
            if (it) outLogin()
        })
    }

    /**
     * Does nothing here; subclasses override it to react to the logout signal.
     */
    open fun outLogin() {
    }

    /**
     * 显示顶部提示，time 毫秒后隐藏并恢复状态栏模式
     */
    fun titleTipsShow(
        dark: Boolean,
        darkRecovery: Boolean,
        str: String,
        time: Long? = 2000L
    ) {
        val stubView = findViewById<ViewStub>(R.id.tips_title_layout_vs)
        // After inflation the stub is gone from the hierarchy, so the flag and the null check keep
        // inflation to the first call.
        if (stubView != null && !initTipsTitle) {
            initTipsTitle = true
            stubView.layoutResource = R.layout.tips_root_title_layout
            stubView.inflate()
        }
        findViewById<TitleTipsLayout>(R.id.tips_title_layout)?.apply {
            this.show(str)
            setStatusBarLightMode(dark)
            // The callback hides the banner and restores the status bar to darkRecovery.
            mHandler = Handler(Looper.getMainLooper()) {

                findViewById<TitleTipsLayout>(R.id.tips_title_layout)?.apply {
                    mHandler?.removeCallbacksAndMessages(null)
                    this.dismis()
                    setStatusBarLightMode(darkRecovery)
                }
                true
            }.apply {
                // This runs before the assignment to mHandler, so it cancels the previous
                // handler's pending hide. Shown at t=0 and again at t=1000 with 2000 ms, the
                // banner hides at t=3000.
                mHandler?.removeCallbacksAndMessages(null)
                this.sendMessageDelayed(Message.obtain(), time!!)
            }

        }
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        // While the overlay is visible, Back only hides it and consumes the event, so the activity
        // is not finished.
        return if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP && progressIsShowin()) {
            progressDismis()
            true
        } else {
            super.onKeyUp(keyCode, event)
        }
    }

    /**
     * Goes through the same double-launch check as other launches.
     */
    fun goToActivity(c: Class<*>) {
        startActivity(Intent(this, c))
    }
}
