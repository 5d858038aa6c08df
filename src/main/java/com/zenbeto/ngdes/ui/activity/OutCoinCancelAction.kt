/*
 * Withdrawal-cancel action. When invoked it first asks for confirmation, and only after confirming
 * does it call cancelOutCoins with businessNo.
 */
package com.zenbeto.ngdes.ui.activity

/**
 * 取消提币
 *
 */
internal class OutCoinCancelAction(private val activity: AssetFlowRecordsDetailActivity,private val state: String,private val businessNo : String):() -> Unit{
    override fun invoke() {
        activity.cancelWithDrawConfirm {
            //取消
            activity.assetViewModel.cancelOutCoins(businessNo)
        }
    }
}
