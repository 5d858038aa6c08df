/*
 * Sets up the application process. First attachBaseContext installs multidex and tries, by
 * reflection, to stop the runtime's finalizer watchdog. Then onCreate stores the instance in the
 * companion object and applies the saved language. Socket, crash reporting, screen adaptation,
 * analytics and skin setup run only when the current process name equals the package name, so
 * other processes of the app skip them. Lifecycle tracking, the RxJava error handler and customer
 * service setup run in every process. Network state registration waits until a caller invokes
 * activityInit.
 */
package com.zenbeto.ngdes

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.graphics.Color
import android.os.Looper

import androidx.multidex.MultiDex

import com.zenbeto.ngdes.apis.network.netState.NetStateReceiver
import com.zenbeto.ngdes.socket.socket.SocketUtil
import com.zenbeto.ngdes.utils.CrashTool
import com.zenbeto.ngdes.utils.setPreferenceLanguage
import com.zenbeto.ngdes.utils.qiyu.DemoCache
import com.zenbeto.ngdes.utils.qiyu.GlideImageLoader
import com.qiyukf.nimlib.sdk.StatusBarNotificationConfig
import com.qiyukf.unicorn.api.UICustomization
import com.qiyukf.unicorn.api.Unicorn
import com.qiyukf.unicorn.api.YSFOptions
import com.tencent.bugly.crashreport.CrashReport
import com.umeng.commonsdk.UMConfigure

import io.reactivex.plugins.RxJavaPlugins

import timber.log.Timber

import me.jessyan.autosize.AutoSizeConfig
import me.jessyan.autosize.unit.Subunits

import skin.support.SkinCompatManager
import skin.support.app.SkinAppCompatViewInflater
import skin.support.app.SkinCardViewInflater
import skin.support.constraint.app.SkinConstraintViewInflater
import skin.support.design.app.SkinMaterialViewInflater

class NgdesApplication : Application() {

    companion object {
        /**
         * Both values read instance lazily, so touching them before onCreate assigns it throws.
         * externalCacheDir is null when the system reports no external cache directory.
         */
        val externalCacheDir by lazy { instance.externalCacheDir?.absolutePath }
        val myPackageName by lazy { instance.packageName }

        /**
         * Assigned in onCreate. Because the property is lateinit, reading it before then throws.
         */
        lateinit var instance: NgdesApplication

        /**
         * The same instance, for callers that ask in the getter form.
         */
        @JvmName("instanceOf")
        fun getInstance() = instance
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Runs before onCreate so that classes in secondary dex files can load during the rest of
        // startup.
        MultiDex.install(this)
        fixTimeoutException()
    }

    /**
     * True only when called on the thread that owns the main looper.
     */
    fun isMainThread(): Boolean {
        return Thread.currentThread() == Looper.getMainLooper().thread
    }
    
    override fun onCreate() {
        super.onCreate()
        // Set first so that the companion's lazy values and the init steps below that read
        // instance see this object.
        instance = this
        setPreferenceLanguage(this)

        // getProcessName returns null when no process matches the pid. Null never equals the
        // package name, so the main-process setup is skipped.
        if (getProcessName(android.os.Process.myPid()) == NgdesApplication.instance.packageName) {
            initSocket()
            initBugly()
            initAutoSize()
            initUM()
            initSkin()
        }
        applicationInit()
    }

    private fun initSkin() {
        // Registers an inflater for each widget family so those views can follow the skin. The
        // status bar follows the skin, but the window background does not.
        SkinCompatManager.withoutActivity(this)
            .addInflater(SkinAppCompatViewInflater())             // 基础控件换肤初始化
            .addInflater(SkinMaterialViewInflater())              // material design 控件换肤初始化
            .addInflater(SkinConstraintViewInflater())            // ConstraintLayout 控件换肤初始化[可选]
            .addInflater(SkinCardViewInflater())                  // CardView v7 控件换肤初始化[可选]
            .setSkinStatusBarColorEnable(true)                    // 开启状态栏换肤[可选]
            .setSkinWindowBackgroundEnable(false)                 // 关闭windowBackground换肤[可选]
            .loadSkin()
    }

    /**
     * 应用变量初始化
     */
    private fun applicationInit() {
        Log.enableLog(false)
        registerActivityLifecycleCallbacks(NgdesLifecycleHandler())
        // RxJava errors that cannot reach a subscriber are logged through Timber and do not go to
        // RxJava's default handler.
        RxJavaPlugins.setErrorHandler { Timber.e(it) }
        initCustomerService()
    }

    fun activityInit() {
        setartBroadcastReceiver()
    }

    /**
     * Bugly
     */
    private fun initBugly() {
        CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", false);
    }

    /**
     * 友盟
     */
    private fun initUM() {
        UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", "unknown")
    }

    /**
     * 捕获未处理的异常
     */
    private fun exceptionHandler() {
        Thread.setDefaultUncaughtExceptionHandler(CrashTool())
    }

    /**
     * Reached only through activityInit. It registers NetStateReceiver against this application.
     */
    private fun setartBroadcastReceiver() {
        NetStateReceiver.registerNetworkStateReceiver(this)

    }

    /**
     * 设置解析度
     */
    private fun initAutoSize() {
        // With dp and sp support off, AutoSize adapts only millimetre subunits.
        val unitsManager = AutoSizeConfig.getInstance().unitsManager
        unitsManager.setSupportDP(false)
        unitsManager.setSupportSP(false)
        unitsManager.setSupportSubunits(Subunits.MM)
    }

    private fun initSocket() {
        SocketUtil.init()
    }
    
    
    // 获取当前进程全名
    private fun getProcessName(pid: Int): String? {
        // Scans the running processes for the given pid. It returns null if the list is null or
        // has no match.
        val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val runningApps = manager.runningAppProcesses
        if (runningApps != null) {
            for (procInfo in runningApps) {
                if (procInfo.pid == pid) {
                    return procInfo.processName
                }
            }
        }
        return null
    }

    private fun initCustomerService() {
        try {
            // Changes the shared DemoCache options object in place before passing it to
            // Unicorn.init. Any exception is caught and ignored, which leaves customer service
            // uninitialised.
            var options: YSFOptions = DemoCache.ysfOptions
            options.statusBarNotificationConfig = StatusBarNotificationConfig()
            val customization = UICustomization().apply {
                inputTextColor = Color.parseColor("#000000")
            }
            options.uiCustomization = customization
            Unicorn.init(this, "YOUR_QIYU_APP_KEY", options
                , GlideImageLoader(instance))
        } catch (e: Exception) {
        }

    }
    
    private fun fixTimeoutException() {
        try {
            // Looks up the finalizer watchdog singleton by reflection. If the class or field is
            // missing, the outer catch logs the error and the method returns.
            val cls = Class.forName("java.lang.Daemons\$FinalizerWatchdogDaemon")
            val field = cls.getDeclaredField("INSTANCE")
            field.isAccessible = true
            val watchdog = field.get(null)

            try {
                // First tries to null the thread field declared in the watchdog's superclass. If
                // that throws, it falls back to calling the superclass stop method. Each failure
                // is only logged.
                val thread = cls.superclass!!.getDeclaredField("thread")
                thread.isAccessible = true
                thread.set(watchdog, null)
            } catch (ex: Throwable) {
                android.util.Log.e("fixTimeoutException", "stopWatchDog, set null occur error:$ex")
                ex.printStackTrace()

                try {
                    val method = cls.superclass!!.getDeclaredMethod("stop")
                    method.isAccessible = true
                    method.invoke(watchdog)
                } catch (ex2: Throwable) {
                    android.util.Log.e("fixTimeoutException", "stopWatchDog, stop occur error:$ex2")
                    ex2.printStackTrace()
                }

            }

        } catch (ex: Throwable) {
            android.util.Log.e("fixTimeoutException", "stopWatchDog, get object occur error:$ex")
            ex.printStackTrace()
        }

    }

}
