/*
 * Runs a screen where the user files an appeal against a fiat OTC order. It reads the order id
 * from the launching intent, lets the user pick a reason from a five-item dialog, and takes a
 * typed comment. On Submit it hands the reason and comment to FiatAppealViewModel. The Submit
 * button stays enabled only while a reason code is set and the comment is not blank. The view
 * model's loading, message and completion LiveData drive the progress indicator, toasts and
 * closing the screen.
 */
package com.zenbeto.ngdes.otc

import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.base.SkinBaseActivity
import com.zenbeto.ngdes.dialogs.SingleChoiceDialog
import com.zenbeto.ngdes.utils.onClick
import com.zenbeto.ngdes.utils.toast

class FiatAppealActivity : SkinBaseActivity() {
    companion object {
        const val EXTRA_ORDER_ID = "EXTRA_ORDER_ID"
    }

    /**
     * Holds -1 when the intent carries no order id.
     */
    private var otcOrderId: Long? = null
    /**
     * Lazy, so the activity-scoped view model is fetched on first use and outlives configuration
     * changes.
     */
    private val viewModel: FiatAppealViewModel by lazy {
        ViewModelProviders.of(this).get(FiatAppealViewModel::class.java)
    }

    override fun setLayout(): Int {
        return R.layout.activity_fiat_appeal
    }

    /**
     * The order id is pushed into the view model before any listener can trigger a submit.
     */
    override fun init() {
        initOtcOrderId()
        subscribeImageViewBack()
        subscribeTextViewChooseReason()
        subscribeButtonSubmit()
        subscribeState()
        subscribeMessage()
        subscribeEditWatcher()
    }

    private fun subscribeEditWatcher() {
        val editTextReason = findViewById<EditText>(R.id.editTextReason)
        // Only afterTextChanged acts, so the Submit state is rechecked after every edit to the
        // comment.
        editTextReason.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                checkSubmitAvaliable()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
    }

    private fun subscribeState() {
        viewModel.isLoading.observe(this, Observer {
            if (it) {
                progressShow()
            } else {
                progressDismis()
            }
        })
    }

    private fun subscribeMessage() {
        viewModel.message.observe(this, Observer {
            it?.let {
                toast(it)
            }
        })
        viewModel.resourceId.observe(this, Observer {
            if (it == null || it != -1) {
                toast(it!!)
            }
        })
        // Once the view model reports completion, the screen closes itself.
        viewModel.isDone.observe(this, Observer {
            if (it)
                finish()
        })
    }

    private fun subscribeButtonSubmit() {
        val buttonSubmit = findViewById<Button>(R.id.buttonSubmit)
        buttonSubmit.onClick {
            val editTextReason = findViewById<EditText>(R.id.editTextReason)
            // The comment reaches the view model only at click time, not while typing.
            viewModel.ticketComment.value = editTextReason.text.toString()
            viewModel.proposeOrderTicket()
        }
    }

    private fun initOtcOrderId() {
        // A missing extra yields the -1 default from getLongExtra, and a null intent also falls
        // back to -1.
        otcOrderId = intent?.getLongExtra(EXTRA_ORDER_ID, -1) ?: -1
        if (otcOrderId == null || otcOrderId != -1L) {
            viewModel.otcOrderId.value = otcOrderId
        }
    }

    private fun subscribeTextViewChooseReason() {
        val textViewChooseReason = findViewById<TextView>(R.id.textViewChooseReason)
        textViewChooseReason.onClick {
            showDialog()
        }
    }

    private fun showDialog() {
        val list = ArrayList<String>()
        list.add(getString(R.string.labelFiatReason01))
        list.add(getString(R.string.labelFiatReason02))
        list.add(getString(R.string.labelFiatReason03))
        list.add(getString(R.string.labelFiatReason04))
        list.add(getString(R.string.labelFiatReason00))
        // The dialog has an empty title, and its items appear in the order added above.
        SingleChoiceDialog.newInstance("", list, object : SingleChoiceDialog.OnSelectedListener {
            override fun selected(position: Int) {
                // Pairs the shown label with the ticket type code sent to the server
                val value = when (position) {
                    0 -> getString(R.string.labelFiatReason01) to "01"
                    1 -> getString(R.string.labelFiatReason02) to "02"
                    2 -> getString(R.string.labelFiatReason03) to "03"
                    3 -> getString(R.string.labelFiatReason04) to "04"
                    4 -> getString(R.string.labelFiatReason00) to "00"
                    else -> "" to ""
                }
                val textViewChooseReason = findViewById<TextView>(R.id.textViewChooseReason)
                textViewChooseReason.text = value.first
                viewModel.ticketType.value = value.second
                // Rechecked here because choosing a reason can complete the requirements for
                // submitting.
                checkSubmitAvaliable()
            }
        }).show(supportFragmentManager)
    }

    private fun checkSubmitAvaliable() {
        val buttonSubmit = findViewById<Button>(R.id.buttonSubmit)
        // The comment is trimmed first. With type "02" and a comment of only spaces, the button
        // stays disabled.
        buttonSubmit.isEnabled = !viewModel.ticketType.value.isNullOrEmpty() && this.findViewById<EditText>(R.id.editTextReason).text?.trim().toString().isNotEmpty()
    }

    private fun subscribeImageViewBack() {
        // The back control is a LinearLayout, and tapping it acts like the system back button.
        val imageViewBack = findViewById<LinearLayout>(R.id.common_title_back)
        imageViewBack.onClick {
            onBackPressed()
        }
    }
}
