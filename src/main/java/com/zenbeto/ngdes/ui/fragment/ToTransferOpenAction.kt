/*
 * Opens AssetTransferWalletActivity with the wallet as transfer source, through
 * GlobalValue.checkOpenAccount.
 */
package com.zenbeto.ngdes.ui.fragment

import android.content.Intent

import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.NgdesApplication
import com.zenbeto.ngdes.activities.assets.coin.transfer.TransferAccountType
import com.zenbeto.ngdes.ui.activity.AssetTransferWalletActivity
import com.zenbeto.ngdes.utils.openAccountDialog

internal class ToTransferOpenAction(private val fragment: PerpetualTradeFragment) : (() -> Unit) {
    override fun invoke() {
        // The fragment's openAccountDialog goes in as the first argument, and the navigation goes
        // in as the trailing block.
        GlobalValue.checkOpenAccount(fragment::openAccountDialog) {
        fragment.setDefaultDataHandicapview {
            val intent =
                Intent(NgdesApplication.instance, AssetTransferWalletActivity::class.java)
            // The source is passed under the literal "EXTRA_SOURCE" key as
            // TransferAccountType.WALLET.
            intent.putExtra("EXTRA_SOURCE", TransferAccountType.WALLET)
            fragment.startActivity(intent)
        }


        }
    }
}
