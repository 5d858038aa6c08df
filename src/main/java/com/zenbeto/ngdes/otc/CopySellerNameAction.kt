/*
 * Copies the given text through the activity, labelled with R.string.labelName.
 */
package com.zenbeto.ngdes.otc

import com.zenbeto.ngdes.R

class CopySellerNameAction(val text: String, val activity: FiatOrderRecordDetailActivity) : () -> Unit {

    override fun invoke() {
        activity.copy(R.string.labelName, text)
    }
}
