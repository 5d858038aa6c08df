/*
 * Holds the splash screen until four things are done: onCreate, a short countdown, the storage
 * permission request, and the first window focus. Each path sets its own flag and then calls
 * delayToMainPage. That method opens NewMainActivity only when all four flags are true, so
 * whichever finishes last triggers the jump. isRun stops a second jump, and onResume clears it.
 * Along the way it loads the splash image, restores saved login data into GlobalValue and saves
 * the screen size as JSON.
 */
package com.zenbeto.ngdes.ui.activity

import android.Manifest
import android.os.Bundle
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.NgdesApplication
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.base.BaseActivity
import com.zenbeto.ngdes.defaultErrorAction
import com.zenbeto.ngdes.experimental.pop
import com.zenbeto.ngdes.utils.ObservableSchedulerManger
import com.zenbeto.ngdes.utils.Preferences
import com.tbruyelle.rxpermissions2.RxPermissions
import com.umeng.commonsdk.UMConfigure
import com.ut.device.UTDevice
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

// put app logo
// open main page
class SplashActivity : BaseActivity() {
    private var onCreateSuccess = false//create生命周期执行完毕
    private var permissionSuccess = false//权限请求成功
    private var countDownSuccess = false//倒计时完毕
    private var windowFocusSuccess = false//获得焦点完毕，获得状态栏高度
    private var isRun = false//防止下次阅读复制时再次进入main页面
    private var time = 2L//延时时长
    /**
     * Taken when the instance is built, before onCreate, so countDown can subtract startup time
     * from the splash delay.
     */
    private val oldTime = System.currentTimeMillis()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fullScreenStatusBar()//沉侵状态栏
        setContentView(R.layout.activity_splash)
        init()
        onCreateSuccess = true
        // The callbacks started in init may already have set their flags while onCreateSuccess was
        // still false, so this call lets them through.
        delayToMainPage()
    }

    //阅读复制时，从从后台进入前台，方法执行顺序：onResume、onWindowFocusChanged
    override fun onResume() {
        super.onResume()
        // Clearing isRun here lets a later focus change open the main page again after this page
        // comes back to the front.
        isRun = false
    }


    //onWindowFocusChanged在所有生命周期方法执行完毕后执行,此时onCreate、onResume方法已经执行完毕
    //onWindowFocusChanged方法执行完毕后，这时此Activity可以和用户进行交互
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        //获得状态栏高度
        getStatusBarHeight()
        // Fills GlobalValue.point with the display size, and only when a window exists, stores
        // that point in Preferences as JSON.
        window?.also { window -> window.windowManager.defaultDisplay.getSize(GlobalValue.point) }
                ?.also {
                    val point = Gson().toJson(GlobalValue.point)
                    Preferences.point = point
                }
        getPoint()
        windowFocusSuccess = true
        delayToMainPage()
    }

    private fun init() {
        //进入页面
        findViewById<ImageView>(R.id.splash_icon)?.also {
            Glide.with(it).load(R.mipmap.splash_icon).into(it)//加载启动图
        }
        //初始化utdid
        if (GlobalValue.utdid.isEmpty()) GlobalValue.utdid = UTDevice.getUtdid(applicationContext)
        (application as NgdesApplication).activityInit()
        countDown()
        initUserInfo()
        requestPermissions()
        initUM()
    }

    private fun initUM() {
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "unknown",
            2, null)
        UMConfigure.setLogEnabled(false)
    }

    //控制进入Main页面的时间
    private fun countDown() {
        // Elapsed milliseconds plus 700, divided by 1000, rounds startup time up to whole seconds
        // once 300 ms have passed. For example, 400 ms gives 1 and leaves time at 1, while 1400 ms
        // gives 2 and skips the timer. intervalRange then emits time ticks one second apart, the
        // first at once, and its completion sets the flag.
        time -= (System.currentTimeMillis() - oldTime + 700) / 1000
        if (time <= 0) {
            countDownSuccess = true
            delayToMainPage()
        } else {
            Observable.intervalRange(0, time, 0, 1, TimeUnit.SECONDS)
                    .compose(ObservableSchedulerManger(Schedulers.io(), AndroidSchedulers.mainThread()))
                    .subscribeBy(defaultErrorAction,
                            { countDownSuccess = true;delayToMainPage() }, { time-- })
        }

    }

    private fun initUserInfo() {
        Preferences.loginBean?.also {
            GlobalValue.loginBean = it
            GlobalValue.token = it.token ?: ""
            GlobalValue.recommendCode = it.recommendCode ?: ""
            GlobalValue.recommendUrl = it.recommendUrl ?: ""
            // Only fills an empty stored token, so a token already in Preferences is kept.
            if (GlobalValue.token.isNotEmpty() && Preferences.token.isEmpty()) {
                Preferences.token = GlobalValue.token
            }
        }
    }

    //请求读写权限
    private fun requestPermissions(): Disposable = RxPermissions(this)
            .request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .subscribeBy(defaultErrorAction, onNext = { permissionSuccess = true;delayToMainPage() })


    //延时跳转
    private fun delayToMainPage() {
        if (permissionSuccess && countDownSuccess && windowFocusSuccess && onCreateSuccess && !isRun) {
            // Set before pop so that repeated calls from the other callbacks cannot open the main
            // page twice.
            isRun = true
            pop(NewMainActivity::class.java)
        }
    }
}
