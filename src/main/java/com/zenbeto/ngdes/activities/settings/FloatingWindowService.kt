/*
 * Shows an overlay window through the WindowManager and lets other parts of the app hide, show or
 * redisplay it by sending a local broadcast with an integer flag. onCreate builds the layout
 * parameters, adds the view and only then registers the receiver, and onDestroy unregisters it. A
 * ServiceLifecycleDispatcher is told of each service event before the matching super call, which
 * lets the service act as a LifecycleOwner.
 */
package com.zenbeto.ngdes.activities.settings

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.PixelFormat
import android.os.Build
import android.os.IBinder
import android.view.Gravity
import android.view.WindowManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ServiceLifecycleDispatcher
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.zenbeto.ngdes.R
import timber.log.Timber

class FloatingWindowService : Service(), LifecycleOwner {

    companion object {
        /**
         * Static flag set in onCreate so callers can check it without an instance.
         */
        @JvmStatic
        var isFloatingServiceStarted = false
        /**
         * The receiver filters on this action, and the broadcast must also carry
         * EXTRA_FLAG_FLOATING_WINDOW as an Int.
         */
        const val ACTION_FLOATING_WINDOW = "ACTION_DISMISS_FLOATING_WINDOW"
        const val EXTRA_FLAG_FLOATING_WINDOW = "EXTRA_FLAG_FLOATING_WINDOW"
        const val TAG_WEB_SOCKET = "TAG_WEB_SOCKET"
    }


    //layout to be displayed
    private var viewRoot: RecyclerView? = null
    private var windowManager: WindowManager? = null
    private var layoutParams: WindowManager.LayoutParams? = null

    override fun onBind(intent: Intent?): IBinder? {
        // Reports the bind event to the lifecycle, and returning null means clients cannot bind to
        // this service.
        mDispatcher.onServicePreSuperOnBind()
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        unregisterBroadcastReceiver()
        // The receiver is removed first so that no further toggle broadcasts reach the window code
        // during teardown.
        mDispatcher.onServicePreSuperOnDestroy()
        super.onDestroy()
    }

    override fun onCreate() {
        mDispatcher.onServicePreSuperOnCreate()
        super.onCreate()

        // Order matters here. The window manager and layout params must exist before
        // displayFloatingWindow adds the view with them. The receiver is registered last so that
        // no broadcast arrives before the window is set up.
        setServiceFlag()
        initWindowManager()
        initFloatingWindowLayoutParams()
        displayFloatingWindow()
        registerBroadcastReceiver()
    }


    //open or close the floating window: 0 hides, 1 shows, 2 updates
    private fun toggleFloatingWindow(flag: Int) {
        // Exceptions from hide or update, such as removing a view that is not attached, are logged
        // instead of crashing the service. Any other flag, including the -1 default, does nothing.
        try {
            when (flag) {
                0 -> hideFloatingWindow()
                1 -> displayFloatingWindow()
                2 -> updateFloatingWindow()
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    //update the floating window
    private fun updateFloatingWindow() {
        // The view is removed before it is added, since adding a view that is already attached
        // throws.
        hideFloatingWindow()

        displayFloatingWindow()
    }


    private fun setServiceFlag() {
        isFloatingServiceStarted = true
    }


    //init the windowManager
    private fun initWindowManager() {
        windowManager = getSystemService(WINDOW_SERVICE) as WindowManager
    }

    //set the layout params of the floating window
    private fun initFloatingWindowLayoutParams() {
        layoutParams = WindowManager.LayoutParams()
        // API 26 and up require TYPE_APPLICATION_OVERLAY to draw over other apps, and older
        // versions use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams?.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            layoutParams?.type = WindowManager.LayoutParams.TYPE_PHONE
        }
        layoutParams?.format = PixelFormat.RGBA_8888

        //place the floating view in the upper left corner
        layoutParams?.gravity = Gravity.START or Gravity.TOP
        //don't take focus and let touches outside the window pass through
        layoutParams?.flags =
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        layoutParams?.width = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams?.height = WindowManager.LayoutParams.WRAP_CONTENT
        // x and y are pixel offsets from the top-left corner set by the gravity above.
        layoutParams?.x = resources.getDimensionPixelOffset(R.dimen.loose)
        //offset from the top
        layoutParams?.y = resources.getDimensionPixelOffset(R.dimen.floating_window_padding_top)
    }

    //broadcast receiver
    private fun registerBroadcastReceiver() {
        val intentFilter = IntentFilter(ACTION_FLOATING_WINDOW)
        localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter)
    }

    private fun unregisterBroadcastReceiver() {
        localBroadcastManager.unregisterReceiver(broadcastReceiver)
    }

    /**
     * Created on first use, which happens in registerBroadcastReceiver from onCreate.
     */
    private val localBroadcastManager: LocalBroadcastManager by lazy {
        LocalBroadcastManager.getInstance(this)
    }

    //show the floating window
    private fun displayFloatingWindow() {
        try {
            // Called from onCreate and for flag 1, and failures are logged so the service keeps
            // running.
            windowManager?.addView(viewRoot, layoutParams)
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    //hide the floating window
    private fun hideFloatingWindow() {
        // Has no try block of its own and relies on the catch in toggleFloatingWindow.
        windowManager?.removeView(viewRoot)
    }

    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (intent?.action == ACTION_FLOATING_WINDOW) {
                val flag = intent.getIntExtra(EXTRA_FLAG_FLOATING_WINDOW, -1)
                toggleFloatingWindow(flag)
            }
        }
    }


    /**
     * Built at construction so that onCreate and onBind can post events right away.
     */
    private val mDispatcher = ServiceLifecycleDispatcher(this)

    override fun getLifecycle(): Lifecycle {
        return mDispatcher.lifecycle
    }


}
