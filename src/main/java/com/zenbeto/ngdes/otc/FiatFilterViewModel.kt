/*
 * Holds the filter choices for an order list and turns them into an OrderCondition. clear swaps in
 * fresh LiveData objects instead of resetting values, so observers of the old objects must observe
 * again; clearFlag announces the reset.
 */
package com.zenbeto.ngdes.otc

import androidx.lifecycle.MutableLiveData
import com.zenbeto.ngdes.base.BaseViewModel
import java.math.BigDecimal

class FiatFilterViewModel : BaseViewModel() {
    var tradeDirection: Int = 0
    var legalCurrency: MutableLiveData<String> = MutableLiveData()
    var payments: MutableLiveData<String> = MutableLiveData()
    var amount: MutableLiveData<String> = MutableLiveData()
    var filterFlag: MutableLiveData<Boolean> = MutableLiveData(false)
    var clearFlag: MutableLiveData<Boolean> = MutableLiveData(false)

    fun clear() {
        legalCurrency = MutableLiveData()
        payments = MutableLiveData()
        amount = MutableLiveData()
        clearFlag.value = true
    }

    /**
     * A non-empty payment array wins, and its first entry replaces payments. For amount, "100.5"
     * becomes BigDecimal 100.5, while null or "" gives null.
     */
    fun toCondition(coin: String, direction: String, payment: Array<String>): OrderCondition {
        return OrderCondition(
            coin,
            direction,
            legalCurrency.value,
            if (payment.isNotEmpty()) payment[0] else payments.value,
            amount.value?.run {
                // BigDecimal throws NumberFormatException for text that is not a number.
                if (isNotEmpty()) BigDecimal(this) else null
            }
        )
    }

    fun startFilter() {
        filterFlag.value = true
    }

    fun stopFilter() {
        filterFlag.value = false
    }


}
