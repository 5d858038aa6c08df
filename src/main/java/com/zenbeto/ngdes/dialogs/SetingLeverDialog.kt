/*
 * A dialog for choosing an integer `lever` between 0 and a maximum, where a text field and an
 * IndicatorSeekBar both edit the same value. `newInstance` stores the maximum and the starting
 * value in the arguments. `onActivityCreated` reads them back, fills in the labels and wires up
 * both listeners. `isSeekTouch` decides which widget is driving the value at any moment. Confirm
 * hands `lever` to the registered callback unless `progressShow` has marked the dialog busy.
 */
package com.zenbeto.ngdes.dialogs

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.base.BaseGravityDialogNew
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.utils.ToastUtil
import com.zenbeto.ngdes.utils.onClick
import com.warkiz.widget.IndicatorSeekBar
import com.warkiz.widget.OnSeekChangeListener
import com.warkiz.widget.SeekParams
import kotlinx.android.synthetic.main.dialog_seting_lever.*
import timber.log.Timber

class SetingLeverDialog : BaseGravityDialogNew() {

    private var maxLever = 1
    private var lever = 1

    /**
     * True from start to stop of a seek bar drag. The text watcher skips its clamping while this
     * is set, so the text written during a drag is not fed back into the bar.
     */
    var isSeekTouch = false

    private var leverCallBack: ((lever: Int) -> Unit)? = null

    private var slDismisCall: (() -> Unit)? = null

    companion object {
        const val TAG_MAXLEVER = "TAG_MAXLEVER"
        const val TAG_LEVER = "TAG_LEVER"

        /**
         * The values travel in the arguments Bundle, so they are still there if the fragment is
         * recreated. They are read in onActivityCreated.
         */
        fun newInstance(maxLever: Int, lever: Int): SetingLeverDialog {
            val dialog = SetingLeverDialog()
            val bundle = Bundle()
            bundle.putInt(TAG_MAXLEVER, maxLever)
            bundle.putInt(TAG_LEVER, lever)
            dialog.arguments = bundle
            return dialog
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_seting_lever, container, false)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Without arguments, both values keep their default of 1.
        var argument = arguments
        if (argument != null) {
            maxLever = argument.getInt(TAG_MAXLEVER)
            lever = argument.getInt(TAG_LEVER)
        }

        dialog_lever_et.setText(lever.toString())
        dialog_lever_max.text = getString(R.string.label_highest) + maxLever + "X"
        dialog_lever_seek_bar.max = maxLever.toFloat()
        // The ruler labels mark quarter points, truncated to integers. For example, a maximum of
        // 125 gives 31X, 62X, 93X and 125X.
        dialog_lever_ruler2.text = "${(maxLever / 4f).toInt()}X"
        dialog_lever_ruler3.text = "${(maxLever / 2f).toInt()}X"
        dialog_lever_ruler4.text = "${(maxLever / 4f * 3).toInt()}X"
        dialog_lever_ruler5.text = "${maxLever}X"

        dialog_lever_cancel_btn.onClick { dismiss() }

        // Swallows clicks on the content area
        dialog_lever_root_layout.onClick { }

        dialog_lever_confirm_btn.onClick {
            checkProgress {
                leverCallBack?.invoke(lever)
            }
        }
        // Tapping the maximum label jumps to the top value. The setText fires the watcher, which
        // falls into its in-range branch and enables confirm.
        dialog_lever_max.onTap {
            lever = maxLever
            dialog_lever_et.setText(lever.toString())
            dialog_lever_seek_bar.progress = maxLever.toFloat()
            dialog_lever_et.setSelection(lever.toString().length)
        }

        seekChangeListener()
        textChangedListener()
    }

    override fun onResume() {
        super.onResume()
        // The bar is synced from `lever` here, after the views and listeners have been set up.
        dialog_lever_seek_bar.progress = lever.toFloat()
    }

    override fun onDestroy() {
        super.onDestroy()
        slDismisCall?.invoke()
    }


    /**
     * The dialog closes whenever it is paused. Its destruction then runs `slDismisCall` in
     * onDestroy.
     */
    override fun onPause() {
        super.onPause()
            dismiss()
        }

    /**
     * Set only by progressShow and cleared only by progressDismis. While it is true, confirm shows
     * a toast instead of calling back.
     */
    private var progressIsShowing = false

    fun progressShow() {
        progressIsShowing = true
        dialog_lever_confirm_iv?.apply {
            Glide.with(this).load(R.drawable.btn_progress).into(this)
            visibility = View.VISIBLE
        }
        dialog_lever_confirm_btn?.isEnabled = false
        dialog_lever_confirm_btn?.text = ""

    }

    fun progressDismis() {
        dialog_lever_confirm_iv?.visibility = View.GONE
        dialog_lever_confirm_btn?.isEnabled = true
        dialog_lever_confirm_btn?.text = getString(R.string.labelConfirm)

        progressIsShowing = false
    }

    /**
     * Runs `foo` only when no progress is showing. This stops repeated confirms while a request is
     * pending.
     */
    private fun checkProgress(foo: () -> Unit) {
        if (progressIsShowing) {
            ToastUtil.showMessage(getString(R.string.tips_progressing))
        } else {
            foo()
        }
    }

    private fun textChangedListener() {
        dialog_lever_et.run {
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(str: Editable?) {
                    try {
                        if (!isSeekTouch) {
                            val et_str = dialog_lever_et.text.toString().trim()

                            // Empty text stores 0, moves the bar to 0 and disables confirm until a
                            // number is entered.
                            if (et_str.isEmpty()) {

                                dialog_lever_confirm_btn.isSelected=true
                                dialog_lever_confirm_btn.isEnabled=false
                                lever = 0
                                dialog_lever_seek_bar.setProgress(0f)
                            } else if (et_str.toInt() > maxLever) {
                                val input = "$maxLever"
                                lever = maxLever
                                dialog_lever_seek_bar.setProgress(maxLever.toFloat())
                                dialog_lever_et.setText(input)
                                dialog_lever_et.setSelection(input.length)

                                dialog_lever_confirm_btn.isSelected=false
                                dialog_lever_confirm_btn.isEnabled=true
                            } else {
                                dialog_lever_confirm_btn.isSelected=false
                                dialog_lever_confirm_btn.isEnabled=true
                                lever = et_str.toInt()
                                dialog_lever_et.setSelection(et_str.length)
                            }

                            Timber.d("asdtrwe   lever = $lever")
                        }
                    } catch (e: Exception) {

                    }
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }
            })
        }
    }

    private fun seekChangeListener() {
        dialog_lever_seek_bar.setOnSeekChangeListener(object : OnSeekChangeListener {
            override fun onSeeking(seekParams: SeekParams) {
                try {
                    // The text is written from the previous `lever` before the new progress is
                    // stored, so the field trails the bar by one callback. The final value is
                    // written in onStopTrackingTouch. A zero value is shown as empty text.
                    dialog_lever_et.setText(if (lever == 0) "" else lever.toString())
                    lever = seekParams.progress
                } catch (e: Exception) {

                }
            }

            override fun onStartTrackingTouch(seekBar: IndicatorSeekBar) {
                isSeekTouch = true
            }

            override fun onStopTrackingTouch(seekBar: IndicatorSeekBar) {
                try {
                    // The flag is cleared before setText so the watcher handles the final value. A
                    // zero therefore becomes empty text, which disables confirm.
                    isSeekTouch = false
                    dialog_lever_et.setText(if (lever == 0) "" else lever.toString())
                    dialog_lever_et.setSelection(lever.toString().length)
                } catch (e: Exception) {

                }
            }
        })
    }

    /**
     * `leverCallBack` receives `lever` on confirm, and `slDismisCall` runs from onDestroy. Both
     * stay null, and are silently skipped, until this is called.
     */
    fun setOnClickListener(slDismisCall: () -> Unit, leverCallBack: (lever: Int) -> Unit) {
        this.slDismisCall = slDismisCall
        this.leverCallBack = leverCallBack
    }
}
