package com.zenbeto.ngdes.utils

import android.content.Intent
import androidx.fragment.app.Fragment
import com.zenbeto.ngdes.ui.activity.MarketDetailActivity
import com.zenbeto.ngdes.utils.config.ActivityRequestCodeConfig

object IntentUtils {
    /**
     * Opens the K-line page of marketId for a result (request code 108), then runs block.
     */
    fun toKLineActivity(fragment: Fragment, marketId: String, block: () -> Unit) {
        val intent = Intent(fragment.context, MarketDetailActivity::class.java)
        intent.putExtra(MarketDetailActivity.EXTRA_MARKET_ID, marketId)
        fragment.startActivityForResult(intent, ActivityRequestCodeConfig.REQUEST_INSTRUMENT_DETAIL)
        block()
    }
}
