/*
 * Screen for adding an internal transfer account. The user types an account and a remark, and the
 * OK button is enabled only while both fields are non-empty. Tapping OK opens a password dialog,
 * and the entered password goes with the trimmed field texts to addTransferInternalAccount on the
 * view model. The view model's isLoading drives the progress indicator. When addSuccessRefreshData
 * emits true, the screen sets RESULT_OK and closes so the caller can react.
 */
package com.zenbeto.ngdes.ui.activity

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.base.SkinBaseActivity
import com.zenbeto.ngdes.dialogs.VerifyOfPassDialog
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.model.AssetTransferInternalAccountListViewModel
import com.zenbeto.ngdes.utils.blankAreNotAdmittedFilter

class AssetTransferInternalAccountAddActivity : SkinBaseActivity() {

    /**
     * Lazily fetched and scoped to this activity, so it outlives configuration changes. Every
     * observer and the dialog callback registered in init share this one instance.
     */
    internal val assetViewModle: AssetTransferInternalAccountListViewModel by lazy {
        ViewModelProviders.of(this).get(AssetTransferInternalAccountListViewModel::class.java)
    }

    override fun init() {
        // Using this activity as lifecycle owner means updates arrive only while it is started,
        // and the observer is removed on destroy.
        assetViewModle.isLoading.observe(this, Observer {
            if (it) progressShow() else progressDismis()
        })
        findViewById<LinearLayout>(R.id.common_title_back).onTap {
            onBackPressed()
        }
        findViewById<Button>(R.id.asset_transfer_internal_ok_bt).onTap {
            // The lambda runs once the password is entered. Account and remark are read and
            // trimmed at that moment, not when OK was tapped.
            val dialog = VerifyOfPassDialog.newInstance { pass ->
                assetViewModle.addTransferInternalAccount(
                    findViewById<EditText>(R.id.asset_transfer_internal_account_account_et).text.toString()
                        .trim(),
                    findViewById<EditText>(R.id.asset_transfer_internal_account_mark_et).text.toString()
                        .trim(),
                    pass
                )
            }
            dialog.show(supportFragmentManager)
        }
        findViewById<EditText>(R.id.asset_transfer_internal_account_account_et).apply {
            this.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // The button is enabled only if this field and the remark field both hold
                    // text. For example, account "abc" with an empty remark gives false. The
                    // matching watcher on the remark field applies the same rule, whichever field
                    // changes last.
                    this@AssetTransferInternalAccountAddActivity.findViewById<Button>(R.id.asset_transfer_internal_ok_bt).isEnabled =
                        if (s.isNullOrEmpty() || this@AssetTransferInternalAccountAddActivity.findViewById<EditText>(R.id.asset_transfer_internal_account_mark_et).text.isNullOrEmpty()) false else true

                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }
            })
            // Assigning the array replaces any filters already on the field, so only
            // blankAreNotAdmittedFilter stays.
            this.filters = arrayOf(blankAreNotAdmittedFilter())
        }
        findViewById<EditText>(R.id.asset_transfer_internal_account_mark_et).apply {
            this.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Mirror of the account watcher, so clearing the remark also disables the
                    // button.
                    this@AssetTransferInternalAccountAddActivity.findViewById<Button>(R.id.asset_transfer_internal_ok_bt).isEnabled =
                        if (s.isNullOrEmpty() || this@AssetTransferInternalAccountAddActivity.findViewById<EditText>(R.id.asset_transfer_internal_account_account_et).text.isNullOrEmpty()) false else true

                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }
            })
            this.filters = arrayOf(blankAreNotAdmittedFilter())
        }
        // Registered after the listeners. Any true value already held by addSuccessRefreshData is
        // delivered once the activity starts.
        subscribeSuccess()
    }

    private fun subscribeSuccess() {
        assetViewModle.addSuccessRefreshData.observe(this, Observer {
            if (it) onAddSuccess()
        })
    }

    private fun onAddSuccess() {
        // The empty intent carries no data; the caller only learns that the result was RESULT_OK.
        val intent = Intent()
        setResult(Activity.RESULT_OK, intent)
        // The result is set before leaving, because it must be in place before the activity
        // finishes to reach the caller.
        onBackPressed()
    }

    override fun setLayout(): Int {
        return R.layout.activity_asset_transfer_account_add
    }
}
