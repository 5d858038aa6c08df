/*
 * Shows the success page after registering or resetting a password and closes it by itself after a
 * countdown. init loads the image, wires the back and confirm buttons to finish, picks the message
 * from the COME_IN_FLAG extra and starts the timer. Each tick updates the remaining seconds, and
 * completion finishes the page. onDestroy disposes the timer so that no tick or finish runs
 * afterward.
 */
package com.zenbeto.ngdes.ui.activity

import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.base.SkinBaseActivity
import com.zenbeto.ngdes.defaultErrorAction
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.utils.ObservableSchedulerManger
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class SuccessActvity : SkinBaseActivity() {

    companion object {
        val COME_IN_FLAG = "COME_IN_FLAG"
        val RESETPASSWORD_FLAG = "RESETPASSWORD_FLAG"
        val REGISTER_FLAG = "REGISTER_FLAG"
    }

    private var tips: String? = null
    private var disposable: Disposable? = null
    private val CLOSE_COUNTDOWN_SECONDS = 6L
    var time = CLOSE_COUNTDOWN_SECONDS

    //注册、重置密码成功页面。
    override fun setLayout(): Int {
        setStatusBarLightMode(false)
        // isNight must be set by now, since !! throws on null. Night mode picks the night
        // background, otherwise the page is blue.
        setBackgroundColor(if (GlobalValue.isNight!!) R.color.background_ffffff_night else R.color.colorBlue)
        return R.layout.success_layout
    }

    override fun init() {
        findViewById<ImageView>(R.id.success_iv)?.also { Glide.with(it).load(R.mipmap.success_img).into(it) }
        widgetListener()
        intent.getStringExtra(COME_IN_FLAG)?.also {
            // RESETPASSWORD_FLAG gives the reset text and any other value gives the register text.
            // With no extra, tips stays null and the label is empty.
            tips = when (it) {
                RESETPASSWORD_FLAG -> getString(R.string.tips_password_success_reset)
                else -> getString(R.string.tips_success_register)
            }
        }
        findViewById<TextView>(R.id.success_content).text = tips ?: ""
        countdown()
    }

    override fun onDestroy() {
        super.onDestroy()
        stopCountdown()
    }

    private fun widgetListener() {
        findViewById<LinearLayout>(R.id.success_back).onTap { finish() }//返回
        findViewById<Button>(R.id.success_confirm_btn).onTap { finish() }//确定
    }

    private fun stopCountdown() {
        disposable?.also {
            if (!it.isDisposed) {
                it.dispose()
                disposable = null
            }
        }
    }

    private fun countdown() {
        var tv = findViewById<TextView>(R.id.success_time)
        time = CLOSE_COUNTDOWN_SECONDS
        disposable = Observable.intervalRange(0, time, 0, 1, TimeUnit.SECONDS)
                .compose(ObservableSchedulerManger(Schedulers.io(), AndroidSchedulers.mainThread()))
                .subscribeBy(defaultErrorAction,
                        { finish() },
                        {
                            // With time at 6, six ticks come at 0 to 5 seconds and show 5 down to
                            // 0, then completion calls finish.
                            time--
                            tv.text = getString(R.string.countdown_go_login, time)
                        })
    }


}
