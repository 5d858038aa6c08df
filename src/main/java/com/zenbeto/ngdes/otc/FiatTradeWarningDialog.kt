/*
 * Shows a centred warning dialog with two buttons. Continue runs the callback given to getInstance
 * and closes the dialog. Transfer runs a login check through the host activity's
 * AccountInfoViewModel, whose second lambda opens AssetTransferWalletActivity with the wallet as
 * source, and then closes the dialog. Callers create the dialog with getInstance and display it
 * with show(manager).
 */
package com.zenbeto.ngdes.otc

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProviders
import com.zenbeto.ngdes.NgdesApplication
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.activities.assets.coin.transfer.TransferAccountType
import com.zenbeto.ngdes.base.BaseGravityDialog
import com.zenbeto.ngdes.model.AccountInfoViewModel
import com.zenbeto.ngdes.ui.activity.AssetTransferWalletActivity
import com.zenbeto.ngdes.utils.onClick
import com.zenbeto.ngdes.utils.signin
import kotlinx.android.synthetic.main.dialog_fiat_trade_warning.view.*

/**
 * Description : 法币兑换提醒
 */
class FiatTradeWarningDialog : BaseGravityDialog(Gravity.CENTER) {

    // Set only by getInstance; when it is null, the continue button just dismisses.
    private var block: (() -> Unit)? = null

    // Scoped to the host activity, so it shares that activity's instance. It is null when the
    // dialog has no activity, and then toTransfer does nothing.
    private val accountViewModel by lazy {
        activity?.let {
            ViewModelProviders.of(it).get(AccountInfoViewModel::class.java)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_fiat_trade_warning, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The view exists by this point, which the click bindings need because they read
        // requireView().buttonContinue and requireView().buttonTransfer.
        subscribeButtonContinue()
        subscribeButtonTransfer()
    }

    private fun subscribeButtonContinue() {
        onClick(requireView().buttonContinue) {
            block?.invoke()
            dismiss()
        }
    }

    private fun subscribeButtonTransfer() {
        onClick(requireView().buttonTransfer) {
            toTransfer()
            dismiss()
        }
    }

    private fun toTransfer() {
        // Passes signin as the first function and the transfer launch as the second; checkLogin
        // decides which one runs.
        accountViewModel?.checkLogin(this::signin, {
            Intent(NgdesApplication.getInstance(), AssetTransferWalletActivity::class.java).run {
                // Tells the transfer screen that it starts from the wallet account.
                putExtra("EXTRA_SOURCE", TransferAccountType.WALLET)
                startActivity(this)
            }
        })
    }

    override fun show(manager: FragmentManager) {
        // Every instance is added under the same fixed tag.
        show(manager, TAG_TRADE_WARNING)
    }

    companion object {
        private const val TAG_TRADE_WARNING = "TAG_TRADE_WARNING"

        fun getInstance(block: () -> Unit): FiatTradeWarningDialog {
            return FiatTradeWarningDialog().apply {
                this.block = block
            }
        }
    }

}
