/*
 * View and listener helpers: RxBinding click handlers, a refresh listener, a checkbox listener and
 * block runners in the style of scope functions. clicks and onTapReturnView only throttle each
 * view's own click stream. onTap also checks the shared oldClickTime against a fixed 500 ms,
 * whatever timeGap is, so a tap on one view that comes within 500 ms of an accepted tap on any
 * other view is dropped. Errors from the click streams go to defaultErrorAction.
 */
package com.zenbeto.ngdes.experimental

import android.view.View
import android.widget.CheckBox

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.jakewharton.rxbinding2.view.RxView
import com.zenbeto.ngdes.defaultErrorAction

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy

import java.util.concurrent.TimeUnit

/**
 * Time in milliseconds of the last tap that onTap accepted. It is written only after that tap's
 * block has run.
 */
var oldClickTime: Long = 0
fun clicks(view: View, block: () -> Unit) {
  RxView.clicks(view)
      .throttleFirst(500, TimeUnit.MILLISECONDS)
      .subscribeOn(AndroidSchedulers.mainThread()).subscribeBy(
          onNext = { block() }, onError = defaultErrorAction
      )

}

inline fun SwipeRefreshLayout.onRefresh(crossinline f: () -> Unit) {
  this.setOnRefreshListener { f() }
}

/**
 * Runs block with the receiver as this and returns the block's result, whereas decorate returns
 * Unit.
 */
inline fun <T> T.init(block: T.() -> Unit) = block()

inline fun <T> T.decorate(block: T.() -> Unit) {
  block()
}

inline fun <T : View> T.onTap(timeGap: Long = 500, crossinline block: () -> Unit) {
  RxView.clicks(this)
      .throttleFirst(timeGap, TimeUnit.MILLISECONDS)
      .subscribeOn(AndroidSchedulers.mainThread())
      .subscribeBy(
          onNext = {
            // debounce shared by all views tapped through onTap
            val currentTime = System.currentTimeMillis()
            if (currentTime - oldClickTime > 500) {
              block()
              oldClickTime = currentTime
            }
          }, onError = defaultErrorAction
      )
}

inline fun <T : View> T.onTapReturnView(timeGap: Long = 500, crossinline block: (View) -> Unit) {
  RxView.clicks(this)
      .throttleFirst(timeGap, TimeUnit.MILLISECONDS)
      .subscribeOn(AndroidSchedulers.mainThread())
      .subscribeBy(
          onNext = { block(this) }, onError = defaultErrorAction
      )
}

inline fun <T : CheckBox> T.onCheckedChange(crossinline block: (Boolean) -> Unit) {
  this.setOnCheckedChangeListener { _, isChecked ->
    block(isChecked)
  }
}
