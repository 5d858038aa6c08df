/*
 * Serves as the common base for the app's screens. It handles screen-size adaptation, locale
 * wrapping, status bar styling, lifecycle state tracking and a per-activity coroutine scope. On a
 * configuration change, the display size is measured into the shared GlobalValue.point and stored
 * as JSON in Preferences. getPoint then reads it back and picks the design width, and AutoSize
 * reapplies density through getSizeInDp. When an activity is recreated from saved state, onCreate
 * sends the user back through the splash screen. The coroutine scope is cancelled in onDestroy.
 */
package com.zenbeto.ngdes.base

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.EditText

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders

import com.google.gson.Gson
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.defaultErrorAction
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.experimental.animPushWith
import com.zenbeto.ngdes.experimental.flag
import com.zenbeto.ngdes.experimental.intent
import com.zenbeto.ngdes.i18n.NgdesContextWrapper
import com.zenbeto.ngdes.model.service.HttpService
import com.zenbeto.ngdes.ui.activity.SplashActivity
import com.zenbeto.ngdes.utils.Coroutines
import com.zenbeto.ngdes.utils.Preferences
import com.zenbeto.ngdes.utils.SingleSchedulerManger
import com.zenbeto.ngdes.utils.StatusBarHeightTool
import com.zenbeto.ngdes.utils.StatusBarUtils
import com.zenbeto.ngdes.utils.execute
import com.zenbeto.ngdes.utils.getPreferenceLanguage
import com.zenbeto.ngdes.utils.subscribeBy
import com.zenbeto.ngdes.utils.toast
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel

import me.jessyan.autosize.AutoSize
import me.jessyan.autosize.internal.CustomAdapt

import timber.log.Timber

/**
 * Each instance gets its own Default-dispatcher coroutine scope, and any job launched on it is
 * cancelled in onDestroy. CustomAdapt is satisfied by isBaseOnWidth and getSizeInDp.
 */
open class BaseActivity : AppCompatActivity(), CoroutineScope by CoroutineScope(Dispatchers.Default),CustomAdapt {
  /**
   * Subclasses may override this to return true; the base version always returns false.
   */
  open val needVerifyGesture: () -> Boolean = { false }
  /**
   * Lazy, so the provider is only built on the first validateToken call, and the subscription is
   * disposed at the matching lifecycle end event.
   */
  private val scopeProvider: AndroidLifecycleScopeProvider by lazy { AndroidLifecycleScopeProvider.from(this) }
  /**
   * Stays -1 until onCreate runs. There is no stop value, so after onStop the field still reads
   * ACTIVITY_ON_PAUSE.
   */
  var activityState = -1
  val ACTIVITY_ON_CREATE = 1
  val ACTIVITY_ON_START = 2
  val ACTIVITY_ON_RESUME = 3
  val ACTIVITY_ON_PAUSE = 4
  val ACTIVITY_ON_DESTROY = 5

  override fun isBaseOnWidth() = true // 是否按照宽度进行等比例适配

  /**
   * Reads the shared value that getPoint sets to 1400 or 750.
   */
  override fun getSizeInDp() =GlobalValue.sizeInDp

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    if (window != null) {
      // getSize fills the shared GlobalValue.point in place before it is serialized, stored and
      // read back by getPoint.
      window.windowManager.getDefaultDisplay().getSize(GlobalValue.point)
      val jsonPointString:String=Gson().toJson(GlobalValue.point)
      Preferences.point =jsonPointString
      getPoint()
    }

    // Runs after getPoint so AutoSize picks up the updated sizeInDp.
    AutoSize.autoConvertDensityOfCustomAdapt(this, this)

  }

  /**
   * Gson yields null for a missing stored value, and a non-positive width leaves GlobalValue
   * untouched. For example, 1080x1920 gives 0.5625 and selects 750, while 1920x1080 gives about
   * 1.78 and selects 1400.
   */
  fun getPoint(){
    val jsonPoint=Preferences.point
    val point=Gson().fromJson<Point>(jsonPoint,Point::class.java)
    if(point!=null&&point.x>0){
      // wider aspect ratios use the larger design width
      val t_product:Float=point.x/point.y.toFloat()
      GlobalValue.sizeInDp =if (t_product>0.7) 1400f else 750f
      GlobalValue.point.x=point.x
      GlobalValue.point.y=point.y
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    // Each lifecycle override records its state before calling super.
    this.activityState = ACTIVITY_ON_CREATE
    super.onCreate(savedInstanceState)
    lightStatusBar()
    // A non-null bundle means the activity is being recreated, so the app restarts from the splash
    // screen.
    if (savedInstanceState != null) {
      refreshApplication()
    }
  }

  override fun onStart() {
    this.activityState = ACTIVITY_ON_START
    super.onStart()
  }

  override fun onResume() {
    this.activityState = ACTIVITY_ON_RESUME
    super.onResume()
  }

  override fun onPause() {
    this.activityState = ACTIVITY_ON_PAUSE
    super.onPause()
  }

  override fun onDestroy() {
    this.activityState = ACTIVITY_ON_DESTROY
    super.onDestroy()
    // Called after super, this cancels every coroutine still running in this activity's scope.
    cancel()
  }

  override fun attachBaseContext(newBase: Context?) {
    // The `!!` throws if the system passes null. The language read from preferences decides which
    // locale the wrapped context uses.
    super.attachBaseContext(NgdesContextWrapper.wrap(newBase!!, newBase.getPreferenceLanguage()))
  }

  fun tellUserError(resId: Int, view: EditText) {
    toast(resId)
    view.requestFocus()
  }

  fun tellUserError(resId: Int) = toast(resId)

  /**
   * Observes with the activity as lifecycle owner, and empty messages are skipped.
   */
  fun <T : BaseViewModel> T.toastMessage() {
    message.observe(this@BaseActivity, Observer { if (it.isNotEmpty()) toast(it) })
  }

  fun <T : BaseViewModel> T.toastResourceId() {
    // -1 means no message to show.
    resourceId.observe(this@BaseActivity, Observer { if (it != -1) toast(it) })
  }

  private fun validateToken(block: () -> Unit) {
    // The request runs on the io scheduler and the result arrives on the main thread. block runs
    // only when the response reports success; otherwise its message is logged, and stream errors
    // go to defaultErrorAction.
    val single=HttpService.mHttpApi.getAccountInfoNew(emptyMap())
            .compose(SingleSchedulerManger(Schedulers.io(), AndroidSchedulers.mainThread()))
    val oDisposable=single.`as`(AutoDispose.autoDisposable(scopeProvider))
    oDisposable.subscribeBy(defaultErrorAction) { if (it.success()) block() else Timber.e(it.message) }
  }

  protected fun lightStatusBar() {
    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      val decorView = window.decorView
      // Gives dark status bar icons and lets content draw behind the status bar, on API 23 and up
      // only.
      decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    }
  }

  fun setStatusBarLightMode(dark: Boolean) {
    StatusBarUtils.setLightStatusBar(this, dark)
  }

  fun blackStatusBar() {
    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
      window.statusBarColor = Color.BLACK
      val decorView = window.decorView
      // Resetting to 0 also drops the light-status-bar flag, so icons turn light on the black bar.
      decorView.systemUiVisibility = 0
    } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // On API 21–22 only a translucent status bar is set, and below 21 nothing changes.
      translucent()
    }
  }

  fun blueStatusBar() {
    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
      window.statusBarColor = resources.getColor(R.color.colorBlue, null)
      val decorView = window.decorView
      decorView.systemUiVisibility = 0
    } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      translucent()
    }
  }

  protected fun fullScreenStatusBar() {
    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
      window.statusBarColor = resources.getColor(R.color.colorWhite, null)
      val decorView = window.decorView
      // Hides the status bar while the layout stays stable and extends beneath it.
      decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_FULLSCREEN
    }
    // Checked separately from the API 23 block, so on P and above content can extend into the
    // display cutout.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      val lp = window.attributes
      lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
      window.attributes = lp
    }
  }

  private fun translucent() {
    window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
  }

  // restarts the app from the splash screen in a fresh task
  fun refreshApplication() {
    // Waits 500 ms. NEW_TASK together with CLEAR_TASK drops the current back stack before the
    // splash screen opens.
    Coroutines.delay(500L).execute {
      intent(SplashActivity::class.java).flag(Intent.FLAG_ACTIVITY_NEW_TASK).flag(Intent.FLAG_ACTIVITY_CLEAR_TASK).animPushWith(this@BaseActivity)
    }
  }

  protected fun getStatusBarHeight(): Int {
    // A zero value triggers StatusBarHeightTool(this) before GlobalValue.statusBarHeight is read,
    // and if the value stays 0 every call repeats that step.
    if (GlobalValue.statusBarHeight == 0) {
      StatusBarHeightTool(this)
    }
    return GlobalValue.statusBarHeight
  }

  fun <T : ViewModel> getViewModel(activity: FragmentActivity, viewModelClass: Class<T>): T {
    // Returns the same instance for the same owner and class, so it survives configuration
    // changes.
    return ViewModelProviders.of(activity).get(viewModelClass)
  }

  fun <T : ViewModel> getViewModel(fragment: Fragment, viewModelClass: Class<T>): T {
    // Scoped to the fragment rather than its host activity.
    return ViewModelProviders.of(fragment).get(viewModelClass)
  }
}
