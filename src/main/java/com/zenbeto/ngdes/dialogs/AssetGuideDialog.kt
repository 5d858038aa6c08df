/*
 * Shows a centred guide dialog whose title and body text depend on the TransferAccountType stored
 * in its arguments. instance puts the type into a Bundle, onCreateView inflates the layout and
 * turns off dismissal by outside taps, and onActivityCreated reads the type back to pick both
 * strings. The confirm button is the only dismiss wired here.
 */
package com.zenbeto.ngdes.dialogs

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.activities.assets.coin.transfer.TransferAccountType
import com.zenbeto.ngdes.base.BaseGravityDialog
import com.zenbeto.ngdes.utils.onClick
import com.zenbeto.ngdes.views.TextViewTypeface

class AssetGuideDialog : BaseGravityDialog(Gravity.CENTER) {
    companion object {
        const val TAG_WALLET_TYPE = "TAG_FIAT_RISK"
        fun instance(guideType : TransferAccountType) = AssetGuideDialog().also {
            it.arguments = Bundle().apply {
                // Stored as Serializable under TAG_WALLET_TYPE, the same key that
                // onActivityCreated reads back.
                putSerializable(TAG_WALLET_TYPE,guideType)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.setCanceledOnTouchOutside(false)
        return inflater.inflate(R.layout.dialog_asset_guide,container,false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        with (requireView()) {
            this.findViewById<TextViewTypeface>(R.id.asset_guide_dialog_confirm)!!.onClick {
                dismiss()
            }
            // With no arguments the block is skipped and the texts keep the layout's defaults;
            // with arguments that lack the key, the non-null cast throws.
            arguments?.run {
                val transferType = this@run.getSerializable(TAG_WALLET_TYPE) as TransferAccountType
                this@with.findViewById<TextViewTypeface>(R.id.asset_guide_dialog_title)!!.text =
                    when (transferType) {
                        TransferAccountType.PERPETUAL -> {
                            getString(R.string.labelAssetPerpetualGuide)
                        }
                        TransferAccountType.WALLET -> {
                            getString(R.string.labelAssetWalletGuide)
                        }
                        else -> {
                            getString(R.string.labelAssetFiatGuide)
                        }
                    }
                this@with.findViewById<TextView>(R.id.asset_guide_dialog_content)!!.text =  when(transferType) {
                    TransferAccountType.PERPETUAL -> getString(R.string.tips_asset_perpetual_guide)
                    TransferAccountType.WALLET -> getString(R.string.tips_asset_wallet_guide)
                    else -> getString(R.string.tips_asset_fiat_guide)
                }
            }
        }
    }
}
