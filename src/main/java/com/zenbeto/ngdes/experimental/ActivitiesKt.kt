/*
 * Extension helpers on BaseActivity and Intent that shorten data binding setup, activity
 * navigation and intent extras. push starts an activity, and pop starts one and then finishes the
 * caller; the class-based forms build their explicit Intent through intent. extra and extras add
 * typed values and return the same Intent, so the calls can be chained.
 */
package com.zenbeto.ngdes.experimental

import android.content.Intent
import android.graphics.drawable.Drawable

import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding

import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.base.BaseActivity

import io.reactivex.disposables.Disposable

import java.io.Serializable

inline fun <reified T : ViewDataBinding> BaseActivity.dataBind(
    @LayoutRes viewResId: Int
): T = DataBindingUtil.setContentView(this, viewResId)

inline fun BaseActivity.drawable(@DrawableRes resId: Int): Drawable? = getDrawable(resId)

inline fun <reified T : BaseActivity> BaseActivity.push(cls: Class<T>) = startActivity(intent(cls))

inline fun BaseActivity.push(intent: Intent) = startActivity(intent)

inline fun <reified T : BaseActivity> BaseActivity.pop(cls: Class<T>) = push(cls).also {
  finish()
}

inline fun BaseActivity.pop(intent: Intent) = push(intent).also {
  finish()
}

inline fun <reified T : BaseActivity> BaseActivity.intent(cls: Class<T>): Intent = Intent(
    this, cls
)

inline fun Intent.flag(flag: Int) = addFlags(flag)

inline fun <reified T : Any> Intent.extras(data: List<Pair<String, T?>>) = apply {
  data.forEach {
    extra(it)
  }
}

inline fun <reified T : Any> Intent.extra(kv: Pair<String, T?>) = apply {
  val value = kv.second
  // Only Int, String and Serializable values are written, and a null value or any other type adds
  // nothing. A String is also Serializable, but the String branch matches first.
  when (value) {
    is Int -> putExtra(kv.first, value)
    is String -> putExtra(kv.first, value)
    is Serializable -> putExtra(kv.first, value)
  }
}


inline fun <reified T : BaseActivity> Intent.animPushWith(activity: T) {
  activity.startActivity(this)
  activity.overridePendingTransition(R.anim.anim_activity_close_enter, R.anim.anim_activity_close_exit)
}

fun BaseActivity.dispose(disposable: Disposable?) {
  if (disposable != null && !disposable.isDisposed) {
    disposable.dispose()
  }
}
