package com.zenbeto.ngdes.ui.activity

import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.adapter.ExchangeRateAdapter
import com.zenbeto.ngdes.base.SkinBaseActivity
import com.zenbeto.ngdes.bean.SimpleBean
import com.zenbeto.ngdes.experimental.onTap

/**
 * 法币汇率: the fiat currency prices are shown in. The app converts to CNY only (labelCNYAround,
 * labelHowManyCNY), so that is the one row, already chosen.
 */
class ExchangeRateActivity : SkinBaseActivity() {

    override fun setLayout() = R.layout.language_layout

    override fun init() {
        findViewById<LinearLayout>(R.id.back).onTap { finish() }
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = false
        val cny = SimpleBean().apply {
            content = "CNY"
            state = true
        }
        // The adapter ignores taps on the chosen row, so the callback is never reached.
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@ExchangeRateActivity)
            adapter = ExchangeRateAdapter(arrayListOf(cny)) { _, _ -> }
        }
    }
}
