/*
 * Runs a face liveness check for the person being verified and hands the outcome back to the
 * activity that launched it. init reads the id number, name, identity type and country from the
 * launching intent and shows the name and id masked. It also raises screen brightness, wires the
 * buttons and starts observing the view model. A tap on the start button first asks the server how
 * many face attempts remain; only with attempts left does it configure AliveDetector on the
 * surface view and start detection. Detector callbacks move a step index through the detector's
 * action sequence and update tips, indicator, animation and voice prompts. A final result either
 * shows the failure screen or sends the token to the view model, whose emissions drive the success
 * screen, the submit and the closing of the activity.
 */
package com.zenbeto.ngdes.ui.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.res.AssetFileDescriptor
import android.media.MediaPlayer
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.netease.nis.alivedetected.ActionType
import com.netease.nis.alivedetected.AliveDetector
import com.netease.nis.alivedetected.DetectedListener
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.apis.Header
import com.zenbeto.ngdes.base.SkinBaseActivity
import com.zenbeto.ngdes.defaultErrorAction
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.model.IdentityAuthenticationExhibitionViewModel
import com.zenbeto.ngdes.model.service.HttpService
import com.zenbeto.ngdes.utils.AccountTool
import com.zenbeto.ngdes.utils.Preferences
import com.zenbeto.ngdes.utils.SingleSchedulerManger
import com.zenbeto.ngdes.utils.subscribeBy
import com.zenbeto.ngdes.utils.textColor
import com.zenbeto.ngdes.utils.toast
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.testing_layout.*
import pl.droidsonroids.gif.GifImageView
import timber.log.Timber
import java.io.IOException
import java.util.HashMap

/**
 * init and setLayout override hooks of SkinBaseActivity, and the synthetic properties such as
 * testing_btn resolve against the testing_layout ids that setLayout returns.
 */
class TestingActivity : SkinBaseActivity() {

    /**
     * 活体检测结果
     */
    private var mToken: String? = null
    /**
     * Set in onDestroy and checked by startTestingSuccess, displayFailInfo and displaySuccessInfo
     * before they post UI work, because detector and network callbacks can still arrive after the
     * activity is destroyed.
     */
    private var isDestroy = false
    /**
     * idNumber, nameStr and countryName come from the launching intent and are later dereferenced
     * with !!, so launching without those extras throws NullPointerException in init or
     * submitForm.
     */
    private var idNumber: String? = null
    private var nameStr: String? = null
    private var identityType: String = "1"
    private var countryName: String? = null
    /**
     * Used here only to mask the name and id number shown at the top of the screen.
     */
    private val accountTool by lazy { AccountTool() }

    /**
     * 当前检测动作序列
     */
    private var mActions: Array<ActionType>? = null
    /**
     * Index into mActions of the action being awaited; startTesting resets it to 0 and
     * onStateTipChanged advances it, never past mActions.size.
     */
    private var mCurrentCheckStepIndex: Int = 0

    /**
     * Ties the remaining-attempts request in checkFaceAuthenticTimes to this activity's lifecycle
     * through AutoDispose, so the subscription is disposed at the matching end event and its
     * callback does not run on a dead screen.
     */
    private val scopeProvider: AndroidLifecycleScopeProvider by lazy {
        AndroidLifecycleScopeProvider.from(this)
    }

    /**
     * Taken from getInstance here and again at each startTesting; onDestroy calls stopDetect on
     * whichever instance it holds then.
     */
    private var mAliveDetector: AliveDetector = AliveDetector.getInstance()

    /**
     * Filled by startTesting from the TIP_ fields; onStateTipChanged reads it with !!, which holds
     * because startTesting fills it before it calls startDetect.
     */
    private val stateTipMap = HashMap<String, String>()

    /**
     * Keys of stateTipMap, one per action whose tip can be customised.
     */
    private val KEY_STRAIGHT_AHEAD = "straight_ahead"
    private val KEY_OPEN_MOUTH = "open_mouth"
    private val KEY_TURN_HEAD_TO_LEFT = "turn_head_to_left"
    private val KEY_TURN_HEAD_TO_RIGHT = "turn_head_to_right"
    private val KEY_BLINK_EYES = "blink_eyes"

    // 与检测返回的错误提示比对
    private val FRONT_ERROR_TIP = "请移动人脸到摄像头视野中间"

    //自定义状态提示
    private var TIP_STRAIGHT_AHEAD = "请正对手机屏幕\n将面部移入框内"
    /**
     * Default tip texts; init replaces every TIP_ field with a string resource, so the resource
     * text is what appears on screen.
     */
    private var TIP_OPEN_MOUTH = "张张嘴"
    private var TIP_TURN_HEAD_TO_LEFT = "慢慢左转头"
    private var TIP_TURN_HEAD_TO_RIGHT = "慢慢右转头"
    private var TIP_BLINK_EYES = "眨眨眼"

    /**
     * 使用自定义状态提示
     */
    private var isUsedCustomStateTip = true

    /**
     * 是否开启语音提示
     */
    private var isOpenVoice = true

    /**
     * Stay null until showViewStub inflates the matching stubs, which is why most uses go through
     * safe calls.
     */
    private var tvStep2: TextView?= null
    private var tvStep3: TextView?= null
    private var tvStep4: TextView?= null
    /**
     * Compared by actionID in onStateTipChanged to decide whether a pass event advances to the
     * next action.
     */
    private var mCurrentActionType = ActionType.ACTION_STRAIGHT_AHEAD


    /**
     * One MediaPlayer is reused for every voice prompt; playSound resets it before each clip, and
     * onDestroy releases it.
     */
    private val mPlayer = MediaPlayer()

    /**
     * Created lazily through getViewModel; it supplies the LiveData observed in
     * subscribeTokenCheck and the checkToken, reduceFaceCount and submitIdentifyAuth calls.
     */
    private val viewModel by lazy { getViewModel(this, IdentityAuthenticationExhibitionViewModel::class.java) }

    /**
     * The first four keys are intent extras read in init; TAG_TOKEN names the token extra in the
     * result intent.
     */
    companion object {
        const val TAG_IDNO = "TAG_IDNO"
        const val TAG_IDENTITY_TYPE = "TAG_IDENTITY_TYPE"
        const val TAG_NAME = "TAG_NAME"
        const val TAG_COUNTRY = "TAG_COUNTRY"
        const val TAG_TOKEN = "TAG_TOKEN"
    }

    override fun init() {
        intent.run {
            idNumber = getStringExtra(TAG_IDNO)
            nameStr = getStringExtra(TAG_NAME)
            identityType = getStringExtra(TAG_IDENTITY_TYPE)
            countryName = getStringExtra(TAG_COUNTRY)
        }

        // Both values go through !!, so a missing name or id extra throws before any view is
        // wired.
        findViewById<TextView>(R.id.testing_name_and_num).text = "${accountTool.maskName(nameStr!!)}、${accountTool.maskIdNo(idNumber!!)}"

        // Overwrite the built-in defaults with localized text before any tip can be shown.
        TIP_STRAIGHT_AHEAD = getString(R.string.tips_identity_authenticate_position_facein)
        TIP_OPEN_MOUTH = getString(R.string.tips_identity_authenticate_position_open_mouth)
        TIP_TURN_HEAD_TO_LEFT = getString(R.string.tips_identity_authenticate_position_turn_left)
        TIP_TURN_HEAD_TO_RIGHT =  getString(R.string.tips_identity_authenticate_position_turn_right)
        TIP_BLINK_EYES = getString(R.string.tips_identity_authenticate_position_blink)
        // A value of 1f is full brightness; onDestroy passes -1f to hand control back to the
        // system setting.
        setWindowBrightness(this, 1f)
        widgetListener()
        // Observers are registered once here, before any test can run, so results from later
        // view-model calls are never missed.
        subscribeTokenCheck()
    }

    /**
     * Back leaves the same way as the back button: RESULT_OK with whatever token has been stored,
     * which can be null.
     */
    override fun onBackPressed() {
        testLiveResult()
    }

    private fun subscribeTokenCheck() {
        viewModel.run {
            // checkResult becomes true after checkToken; success is shown only if getTokenCheck is
            // non-null, reports success and a token from a passing detection is stored.
            checkResult.observe(this@TestingActivity, Observer {
                if (it) {
                    getTokenCheck()?.let {
                        if (it.success) {
                            mToken?.let {
                                displaySuccessInfo(mToken!!)
                            }
                        }
                    }
                }
            })

            // A true submitResult follows submitIdentifyAuth from submitForm and ends the activity
            // with the token.
            submitResult.observe(this@TestingActivity, Observer {
                if (it) {
                    testLiveResult()
                }
            })

            // -1 is treated as "no message"; any other value is shown as a toast.
            resourceId.observe(this@TestingActivity, Observer {
                if (it != -1) {
                    toast(it)
                }
            })

            message.observe(this@TestingActivity, Observer {
                if (it != null) {
                    toast(it)
                }
            })

            // Loading state from the view model drives the same progress indicator that
            // checkFaceAuthenticTimes uses.
            isLoading.observe(this@TestingActivity, Observer {
                if (it) progressShow() else progressDismis()
            })
        }
    }

    /**
     * The result code is RESULT_OK on every path; whether verification passed is told only by the
     * TAG_TOKEN extra, which stays null unless testingResult received a pass.
     */
    private fun testLiveResult() {
        val intent = Intent()
        intent.putExtra(TAG_TOKEN, mToken)
        setResult(Activity.RESULT_OK, intent)
        this.finish()
    }

    /**
     * Submits only when the view model holds a token check, taking the avatar from it; the five
     * empty strings fill the unused form fields.
     */
    private fun submitForm(model: IdentityAuthenticationExhibitionViewModel) {
        model.getTokenCheck()?.let {
            model.submitIdentifyAuth(mToken!!, nameStr!!, identityType, idNumber!!, "", "", "", "", "", it.avatar, countryName!!)
        }
    }

    override fun setLayout() = R.layout.testing_layout

    /**
     * isDestroy is set first so pending callbacks stop touching views; brightness is restored,
     * detection stopped and the player released.
     */
    override fun onDestroy() {
        super.onDestroy()
        isDestroy = true
        setWindowBrightness(this, -1f)
        mAliveDetector.stopDetect()
        mPlayer.release()
    }

    /**
     * The start button's listener is replaced later by displayFailInfo and displaySuccessInfo, so
     * its action depends on the screen's current state.
     */
    private fun widgetListener() {
        testing_back.onTap { testLiveResult() }
        testing_btn.onTap {
            // The server-side attempt count gates every start, and the button is disabled before
            // starting so repeated taps cannot start a second detection.
            checkFaceAuthenticTimes {
                testing_btn.isEnabled = false
                startTesting()
            }
        }
    }

    /**
     * Switches to the detection screen: loads the camera mask for day or night mode, hides the
     * result and name views, shows the live tip and removes the start button.
     */
    private fun startTestingSuccess() {
        if (!isDestroy) {
            runOnUiThread {
                val maskView: ImageView? = testing_surface_mask_view
                if (maskView != null) {
                    Glide.with(maskView)
                            .load(if (GlobalValue.isNight!!) R.drawable.ic_niscamera_preview_background_night else R.drawable.ic_niscamera_preview_background)
                            .into(maskView)
                }
                testing_tipping_layout.visibility = View.INVISIBLE
                testing_result_view.visibility = View.INVISIBLE
                testing_tipping.visibility = View.VISIBLE
                testing_btn.visibility = View.GONE
                testing_name_and_num.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Called from the detector's pass, error and timeout callbacks; every outcome reduces the face
     * count before being handled.
     */
    fun testingResult(isPassed: Boolean, token: String) {
        reduceFaceCount()
        if (isPassed) {
            mToken = token
            // The success screen does not appear here; it waits for the view model's checkResult
            // to emit true.
            checkToken(token)
        } else {
            displayFailInfo()
        }
    }

    private fun checkToken(token: String) {
        viewModel.checkToken(token, "true", "1", "")
    }

    private fun reduceFaceCount() {
        viewModel.reduceFaceCount()
    }

    /**
     * Shows the failure image and texts, then rebinds the button to either a retry or a way out,
     * depending on the stored remaining-attempt count.
     */
    private fun displayFailInfo() {
        if (!isDestroy) {
            runOnUiThread {
                val maskView: ImageView? = findViewById<ImageView>(R.id.testing_result_view)
                if (maskView != null) {
                    testing_tipping.visibility = View.GONE
                    testing_tipping_layout.visibility = View.VISIBLE
                    maskView.visibility = View.VISIBLE
                    Glide.with(maskView)
                            .load(R.mipmap.testing_surface_fail)
                            .into(maskView)
                    testing_btn.visibility = View.VISIBLE
                    testing_btn.isEnabled = true
                    testing_position_tips.text = getString(R.string.label_testing_fail_tips)
                    testing_title.text = getString(R.string.label_testing_fail)
                    testing_title.textColor(R.color.colorNegative)
                    // This count is the one checkFaceAuthenticTimes last stored. With 1 stored, a
                    // retry is offered; the retry tap asks the server again, and if it now reports
                    // 0 the activity ends instead of starting detection.
                    if (Preferences.authenticationLiveTimes > 0) {
                        testing_btn.text = getString(R.string.label_testing_again)
                        testing_btn.onTap {
                            checkFaceAuthenticTimes {
                                testing_btn.isEnabled = false
                                startTesting()
                            }
                        }
                    } else {
                        testing_btn.text = getString(R.string.labelReAuthorize)
                        testing_btn.onTap {
                            this@TestingActivity.testLiveResult()
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the pass image and turns the button into a submit button wired to submitForm; the
     * token argument itself is not read.
     */
    private fun displaySuccessInfo(token: String) {
        if (!isDestroy) {
            runOnUiThread {
                val maskView: ImageView? = findViewById<ImageView>(R.id.testing_result_view)
                testing_tipping.visibility = View.GONE
                testing_tipping_layout.visibility = View.VISIBLE
                if (maskView != null) {
                    maskView.visibility = View.VISIBLE
                    Glide.with(maskView)
                            .load(R.mipmap.testing_surface_pass)
                            .into(maskView)
                }
                testing_btn.visibility = View.VISIBLE
                testing_btn.text = getString(R.string.submit)
                testing_btn.onTap { submitForm(viewModel) }
                testing_btn.isEnabled = true
                testing_title.text = getString(R.string.label_testing_success)
                testing_title.textColor(R.color.colorPositive)
                testing_position_tips.text = getString(R.string.labelSuccess)
            }
        }
    }

    /**
     * Shows progress, runs the request on the io scheduler and delivers the response on the main
     * thread; doFinally hides progress on success, error or disposal. Errors go to
     * defaultErrorAction, and the block does not run.
     */
    private fun checkFaceAuthenticTimes(block: () -> Unit) {
        progressShow()
        HttpService.mHttpApi.getAuthLevelStatus(mapOf(), Header.tokenHeader)
                .compose(SingleSchedulerManger(Schedulers.io(), AndroidSchedulers.mainThread()))
                .doFinally { progressDismis() }
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribeBy(defaultErrorAction) {
                    it?.let {
                        // The server count is stored so displayFailInfo can later choose between
                        // retry and exit.
                        Preferences.authenticationLiveTimes = it.data.remainingFaceCount

                        // The remaining count is toasted on every response, whether or not the
                        // block then runs.
                        toast(getString(R.string.tips_identity_authenticate_live_overtimes, "${it.data.remainingFaceCount}"))

                        // Example: a count of 2 runs the block and starts detection; a count of 0
                        // ends the activity through testLiveResult.
                        if (it.data.remainingFaceCount > 0) {
                            block()
                        }else{
                            testLiveResult()
                        }
                    }
                }
    }

    /**
     * Sets up and starts one detection run; it resets the step state so a retry begins again at
     * the first action.
     */
    private fun startTesting() {
        try {
            startTestingSuccess()
            mCurrentCheckStepIndex = 0
            mCurrentActionType = ActionType.ACTION_STRAIGHT_AHEAD

            stateTipMap[KEY_STRAIGHT_AHEAD] = TIP_STRAIGHT_AHEAD
            stateTipMap[KEY_TURN_HEAD_TO_LEFT] = TIP_TURN_HEAD_TO_LEFT
            stateTipMap[KEY_TURN_HEAD_TO_RIGHT] = TIP_TURN_HEAD_TO_RIGHT
            stateTipMap[KEY_OPEN_MOUTH] = TIP_OPEN_MOUTH
            stateTipMap[KEY_BLINK_EYES] = TIP_BLINK_EYES

            // A fresh instance reference is taken for each run, with init binding it to the
            // surface view before the listener is set.
            mAliveDetector = AliveDetector.getInstance()

            mAliveDetector.setDebugMode(true)
            mAliveDetector.init(this@TestingActivity, testing_surface_view, "YOUR_ALIVE_DETECT_BUSINESS_ID")
            mAliveDetector.setDetectedListener(object : DetectedListener {

                /**
                 * 检测引擎初始化结果回调
                 */
                override fun onReady(isInitSuccess: Boolean) {
                    // The progress dismissed here is the one shown by checkFaceAuthenticTimes. If
                    // the engine fails to start, finish runs without setResult, so the caller
                    // receives RESULT_CANCELED.
                    progressDismis()
                    if (isInitSuccess) {
                        Timber.d("人脸采集引擎初始化完成")
                    } else {
                        Timber.d("人脸采集引擎初始化失败")
                        finish()
                    }
                }

                /**
                 * 获取到动作序列
                 * @param actionCommands
                 */
                override fun onActionCommands(actionCommands: Array<ActionType>) {
                    // The detector's action sequence; onStateTipChanged, updateGif and playSounds
                    // index it with !!, so they rely on this callback having run first.
                    mActions = actionCommands
                }

                /**
                 * 状态提示改变时回调
                 *
                 * @param actionType 动作类型
                 * @param stateTip   状态提示
                 */
                override fun onStateTipChanged(actionType: ActionType, stateTip: String) {
                    // Example with three actions, assuming each pass event's id differs from the
                    // awaited action's: index 0 becomes 1, the indicator, animation and sound move
                    // to action 1, then 2; a third pass makes 3, which is not below 3, so nothing
                    // more changes.
                    if (actionType == ActionType.ACTION_PASSED) {
                        //通过的动作ID与当前等待检测的动作ID不同时,进入下一个动作
                        if (actionType.actionID != mCurrentActionType.actionID) {
                            //当前正等待检测动作的索引
                            mCurrentCheckStepIndex++
                            if (mCurrentCheckStepIndex < mActions!!.size) {
                                //更新指示器
                                updateIndicatorOnUiThread(mCurrentCheckStepIndex)
                                //播放声音
                                if (isOpenVoice) {
                                    playSounds(mCurrentCheckStepIndex)
                                }
                                // The awaited type is updated after the sound starts, so the next
                                // pass is compared against the action just announced.
                                mCurrentActionType = mActions!![mCurrentCheckStepIndex]
                            }
                        }
                    }
                    // When custom tips are off, the detector's own text is shown, marked as an
                    // error only for ACTION_ERROR.
                    if (!isUsedCustomStateTip) {
                        //用户没有使用自定义状态提示,直接显示返回的stateTip
                        var isErrorType = false
                        if (actionType == ActionType.ACTION_ERROR) {
                            isErrorType = true
                        }
                        setTipText(stateTip, isErrorType)
                        return
                    }

                    when (actionType) {
                        // The empty tip is ignored by setTipText, so the text already on screen
                        // stays.
                        ActionType.ACTION_STRAIGHT_AHEAD -> setTipText("", false)
                        ActionType.ACTION_OPEN_MOUTH -> setTipText(stateTipMap[KEY_OPEN_MOUTH]!!, false)
                        ActionType.ACTION_TURN_HEAD_TO_LEFT -> setTipText(stateTipMap[KEY_TURN_HEAD_TO_LEFT]!!, false)
                        ActionType.ACTION_TURN_HEAD_TO_RIGHT -> setTipText(stateTipMap[KEY_TURN_HEAD_TO_RIGHT]!!, false)
                        ActionType.ACTION_BLINK_EYES -> setTipText(stateTipMap[KEY_BLINK_EYES]!!, false)
                        // Errors keep the detector's text, except FRONT_ERROR_TIP, which
                        // setTipText swaps for TIP_STRAIGHT_AHEAD.
                        ActionType.ACTION_ERROR -> setTipText(stateTip, true)
                        else -> {
                        }
                    }
                }

                /**
                 * 检测结果回调
                 *
                 * @param isPassed true 代表检测成功 false 代表检测失败
                 * @param token
                 */
                override fun onPassed(isPassed: Boolean, token: String) {
                    testingResult(isPassed, token)
                }

                /**
                 * 检测出错回调
                 *
                 * @param code
                 * @param msg
                 */
                override fun onError(code: Int, msg: String, token: String) {
                    Timber.d("listener [onError]" + " 人脸采集出错,原因:" + msg)
                    // Detector errors count as a failed attempt but still pass along whatever
                    // token the detector gave.
                    testingResult(false, token)
                }

                override fun onOverTime() {
                    // A timeout counts as a failed attempt with an empty token.
                    testingResult(false, "")
                }
            })

            mAliveDetector.setSensitivity(1)
            // The timeout is in milliseconds: 15000L is 15 seconds.
            mAliveDetector.setTimeOut(15000L)
            mAliveDetector.startDetect()
        } catch (e: Exception) {
        }
    }

    /**
     * Puts the indicator back to step 1 with the other steps unlabelled and light blue; the !! on
     * tvStep2 to tvStep4 require all three to have been inflated by showViewStub.
     */
    private fun resetIndicator() {
        mCurrentCheckStepIndex = 0
        mCurrentActionType = ActionType.ACTION_STRAIGHT_AHEAD

        val step1TextView = findViewById<TextView>(R.id.testing_tv_step_1)
        step1TextView.text = "1"
        tvStep2!!.text = ""
        tvStep3!!.text = ""
        tvStep4!!.text = ""

        tvStep2?.setBackgroundResource(R.drawable.background_circle_blue_light)
        tvStep3?.setBackgroundResource(R.drawable.background_circle_blue_light)
        tvStep4?.setBackgroundResource(R.drawable.background_circle_blue_light)
    }

    /**
     * Shows the front-facing picture in the animation view, on the UI thread.
     */
    private fun resetGif() {
        runOnUiThread {
            val view = findViewById<GifImageView>(R.id.testing_gif_action)
            view.setImageResource(R.mipmap.pic_front_2x)
        }
    }

    /**
     * Inflates the step stubs and then reveals them, both on the UI thread, so the fields are set
     * before showIndicator reads them.
     */
    private fun showIndicatorOnUiThread(commandLength: Int) {
        runOnUiThread {
            showViewStub(commandLength)
            showIndicator(commandLength)
        }
    }

    /**
     * A count of 2, 3 or 4 reveals that many step markers, with step 1 always in the layout; any
     * other count changes nothing.
     */
    private fun showIndicator(commandLength: Int) {
        when (commandLength) {
            2 -> {
                val step2ViewStub: ViewStub = findViewById<ViewStub>(R.id.testing_vs_step_2)
                step2ViewStub.visibility = View.VISIBLE
                tvStep2?.visibility = View.VISIBLE
            }
            3 -> {
                tvStep2?.visibility = View.VISIBLE
                tvStep3?.visibility = View.VISIBLE
            }
            4 -> {
                tvStep2?.visibility = View.VISIBLE
                tvStep3?.visibility = View.VISIBLE
                tvStep4?.visibility = View.VISIBLE
            }
            else -> {
            }
        }
    }

    /**
     * Making a ViewStub visible inflates it and removes the stub from the tree. A second call
     * finds null, the null check throws, and the catch keeps the TextViews found earlier.
     */
    private fun showViewStub(commandLength: Int) {
        // For 3 or 4 every earlier stub is inflated as well, so a count of 4 inflates stubs 2, 3
        // and 4 and sets all three TextView fields.
        try {
            when (commandLength) {
                2 -> {
                    val step2ViewStub: ViewStub = findViewById<ViewStub>(R.id.testing_vs_step_2)
                    step2ViewStub.visibility = View.VISIBLE
                    tvStep2 = findViewById<TextView>(R.id.tv_step_2) as TextView
                }
                3 -> {
                    val step2ViewStub: ViewStub = findViewById<ViewStub>(R.id.testing_vs_step_2)
                    step2ViewStub.visibility = View.VISIBLE
                    tvStep2 = findViewById<TextView>(R.id.tv_step_2) as TextView

                    val step3ViewStub: ViewStub = findViewById<ViewStub>(R.id.testing_vs_step_3)
                    step3ViewStub.visibility = View.VISIBLE
                    tvStep3 = findViewById<TextView>(R.id.tv_step_3) as TextView
                }
                4 -> {
                    val step2ViewStub: ViewStub = findViewById<ViewStub>(R.id.testing_vs_step_2)
                    step2ViewStub.visibility = View.VISIBLE
                    tvStep2 = findViewById<TextView>(R.id.tv_step_2) as TextView

                    val step3ViewStub: ViewStub = findViewById<ViewStub>(R.id.testing_vs_step_3)
                    step3ViewStub.visibility = View.VISIBLE
                    tvStep3 = findViewById<TextView>(R.id.tv_step_3) as TextView

                    val step4ViewStub: ViewStub = findViewById<ViewStub>(R.id.testing_vs_step_4)
                    step4ViewStub.visibility = View.VISIBLE
                    tvStep4 = findViewById<TextView>(R.id.tv_step_4) as TextView
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * 根据当前通过的动作个数，  更新步骤指示
     *
     * @param currentActionPassedCount
     */
    private fun updateIndicator(currentActionPassedCount: Int) {
        // A value of 2 labels tvStep2 "2" and marks it selected, likewise 3 and 4; any other value
        // leaves the indicator unchanged.
        when (currentActionPassedCount) {
            2 -> {
                tvStep2?.text = "2"
                setTextViewFocus(tvStep2)
            }
            3 -> {
                tvStep3?.text = "3"
                setTextViewFocus(tvStep3)
            }
            4 -> {
                tvStep4?.text = "4"
                setTextViewFocus(tvStep4)
            }
            else -> {
            }
        }
    }

    /**
     * 步骤指示的选中状态
     *
     * @param tv
     */
    private fun setTextViewFocus(tv: TextView?) {
        // The dark-blue circle marks a step as reached; resetIndicator restores the light-blue
        // one.
        tv?.setBackgroundResource(R.drawable.background_circle_blue)
    }

    /**
     * Indicator and animation updates are posted to the UI thread with the same index, so both
     * show the same action.
     */
    private fun updateIndicatorOnUiThread(currentActionIndex: Int) {
        runOnUiThread {
            updateIndicator(currentActionIndex)
            updateGif(currentActionIndex)
        }
    }

    /**
     * Builds and shows a two-button alert dialog on the given activity's UI thread.
     */
    private fun showDialog(activity: Activity, title: String, message: String, posText: String, negText: String, posListener: DialogInterface.OnClickListener, negListener: DialogInterface.OnClickListener) {
        activity.runOnUiThread {
            AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(posText, posListener).setNegativeButton(negText, negListener).show()
        }
    }

    /**
     * Posts to the UI thread. Empty tips are ignored, text equal to what is shown is not set
     * again, and an error equal to FRONT_ERROR_TIP is replaced by TIP_STRAIGHT_AHEAD.
     */
    private fun setTipText(tip: String, isErrorType: Boolean) {
        runOnUiThread {
            Timber.d("---setTipText     $tip      $isErrorType")
            if (tip.isNotEmpty()) {
                val tipText: TextView = this@TestingActivity.testing_tipping
                if (tipText.text != tip) {
                    if (isErrorType) {
                        if (FRONT_ERROR_TIP == tip) {
                            //人脸不在视野中间时改为提示正对屏幕
                            val tipText: TextView = this@TestingActivity.testing_tipping
                            tipText.text = TIP_STRAIGHT_AHEAD
                        } else {
                            val tipText: TextView = this@TestingActivity.testing_tipping
                            tipText.text = tip
                        }
                    } else {
                        val tipText: TextView = this@TestingActivity.testing_tipping
                        tipText.text = tip
                    }
                }
            }
        }
    }

    /**
     * Shows the animation for the action at this index of mActions; straight ahead and any other
     * type leave the current image.
     */
    private fun updateGif(currentActionIndex: Int) {
        val actionType = mActions!![currentActionIndex]
        when (actionType) {
            ActionType.ACTION_TURN_HEAD_TO_LEFT -> {
                val view = findViewById<GifImageView>(R.id.testing_gif_action)
                view.setImageResource(R.drawable.turn_left)
            }
            ActionType.ACTION_TURN_HEAD_TO_RIGHT -> {
                val view = findViewById<GifImageView>(R.id.testing_gif_action)
                view.setImageResource(R.drawable.turn_right)
            }
            ActionType.ACTION_OPEN_MOUTH -> {
                val view = findViewById<GifImageView>(R.id.testing_gif_action)
                view.setImageResource(R.drawable.open_mouth)
            }
            ActionType.ACTION_BLINK_EYES -> {
                val view = findViewById<GifImageView>(R.id.testing_gif_action)
                view.setImageResource(R.drawable.open_eyes)
            }
            else -> {
            }
        }
    }

    /**
     * Joins each action's actionID in sequence order with no separator.
     */
    fun buildActionCommand(actionCommands: Array<ActionType>): String {
        val builder = StringBuilder()
        for (action in actionCommands) {
            builder.append(action.actionID)
        }
        return builder.toString()
    }

    /**
     * Plays the asset clip for the action at this index; the !! throws if the asset cannot be
     * opened, and types without a clip play nothing.
     */
    private fun playSounds(currentActionIndex: Int) {
        val actionType = mActions!![currentActionIndex]
        when (actionType) {
            ActionType.ACTION_TURN_HEAD_TO_LEFT -> {
                val afd = getAssetFileDescriptor("turn_head_to_left.wav")
                playSound(afd!!)
            }
            ActionType.ACTION_TURN_HEAD_TO_RIGHT -> {
                val afd = getAssetFileDescriptor("turn_head_to_right.wav")
                playSound(afd!!)
            }
            ActionType.ACTION_OPEN_MOUTH -> {
                val afd = getAssetFileDescriptor("open_mouth.wav")
                playSound(afd!!)
            }
            ActionType.ACTION_BLINK_EYES -> {
                val afd = getAssetFileDescriptor("blink_eyes.wav")
                playSound(afd!!)
            }
            else -> {
            }
        }
    }

    /**
     * Returns null when the asset cannot be opened; the IOException is logged, not rethrown.
     */
    private fun getAssetFileDescriptor(assetName: String): AssetFileDescriptor? {
        var afd: AssetFileDescriptor? = null
        try {
            afd = application.assets.openFd(assetName)
        } catch (e: IOException) {
            e.printStackTrace()
            Timber.d("getAssetFileDescriptor error$e")
        }

        return afd
    }

    /**
     * reset lets the one shared player take a new source even mid-clip; prepare is synchronous,
     * and the descriptor is closed in finally on success and failure alike.
     */
    private fun playSound(afd: AssetFileDescriptor) {
        try {
            mPlayer.reset()
            mPlayer.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
            mPlayer.prepare()
            mPlayer.start()
        } catch (e: IOException) {
            e.printStackTrace()
            Timber.d("playSound error$e")
        } finally {
            try {
                afd.close()
            } catch (e: IOException) {
                Timber.d("playSound close error$e")
            }
        }

    }

    /**
     * Sets the window's screen brightness override: 1f is full, and a negative value such as -1f
     * removes the override so the system setting applies.
     */
    fun setWindowBrightness(context: Activity, brightness: Float) {
        val window = context.window
        val lp = window.attributes
        lp.screenBrightness = brightness
        window.attributes = lp
    }
}
