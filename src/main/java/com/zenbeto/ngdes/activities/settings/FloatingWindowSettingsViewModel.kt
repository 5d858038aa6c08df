/*
 * Publishes how many floating markets are saved in Preferences. getFloatingMarketsSize must be
 * called to fill or refresh the value.
 */
package com.zenbeto.ngdes.activities.settings

import androidx.lifecycle.MutableLiveData
import com.zenbeto.ngdes.base.BaseViewModel
import com.zenbeto.ngdes.utils.Preferences

class FloatingWindowSettingsViewModel : BaseViewModel() {

    val floatingMarketSize = MutableLiveData<Int>()

    fun getFloatingMarketsSize() {
        floatingMarketSize.value = Preferences.floatingMarkets.size
    }

}
