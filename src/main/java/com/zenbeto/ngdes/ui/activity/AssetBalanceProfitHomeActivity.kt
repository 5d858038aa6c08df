/*
 * Shows the balance-interest account screen and keeps it in step with AssetBalanceProfitModel.
 * Taps open the apply, redemption and records screens, or ask the view model for rate-trend data.
 * Account data is requested on every resume and on swipe-to-refresh. The results come back through
 * LiveData observers registered at the end of init: account fields fill the labels, needRefresh
 * opens the trend dialog, resourceId shows a toast, and isLoading ends both progress indicators.
 */
package com.zenbeto.ngdes.ui.activity

import android.content.Intent

import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.bumptech.glide.Glide
import com.zenbeto.ngdes.NgdesApplication
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.activities.assets.AssetBalanceProfitModel
import com.zenbeto.ngdes.adapter.AssetBalanceQAAdapter
import com.zenbeto.ngdes.base.SkinBaseActivity
import com.zenbeto.ngdes.dialogs.AssetBalanceProfitApplyConfirmDialog
import com.zenbeto.ngdes.dialogs.AssetBalanceProfitTrendDialog
import com.zenbeto.ngdes.experimental.onRefresh
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.utils.formatDecimalNoComma
import com.zenbeto.ngdes.utils.formatPercentage
import com.zenbeto.ngdes.utils.toast

import kotlinx.android.synthetic.main.activity_asset_balance_profit_home.*

import java.math.BigDecimal

/**
 * 余额生息-主界面
 */
class AssetBalanceProfitHomeActivity : SkinBaseActivity() {

    /**
     * Lazy, so the ViewModel is fetched on first use, once the activity exists. ViewModelProviders
     * returns the same instance across configuration changes.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(this).get(AssetBalanceProfitModel::class.java)
    }

    override fun setLayout(): Int {
        blueStatusBar()
        return R.layout.activity_asset_balance_profit_home
    }

    override fun init() {
        //申购按钮
        buttonApply.onTap {
            // Apply and redemption open the same activity. Only the TAG_PURCHASE_TYPE extra tells
            // them apart.
            val intent = Intent(NgdesApplication.instance,AssetBalanceProfitApplyActivity::class.java)
            intent.putExtra("TAG_PURCHASE_TYPE",AssetBalanceProfitApplyConfirmDialog.PURCHASE_TYPE_APPLY)
            startActivity(intent)
        }
        //赎回按钮
        buttonRedemption.onTap {
            val intent = Intent(NgdesApplication.instance,AssetBalanceProfitApplyActivity::class.java)
            intent.putExtra("TAG_PURCHASE_TYPE",AssetBalanceProfitApplyConfirmDialog.PURCHASE_TYPE_REDEMPTION)
            startActivity(intent)
        }
        //趋势图按钮
        asset_balance_profit_trend_iv.onTap {
            // This progress indicator is dismissed by the isLoading observer once loading turns
            // false.
            progressShow()
            viewModel.getRateStatementData()
        }
        //返回按钮
        common_title_back.onTap {
            onBackPressed()
        }
        //弹窗按钮---记录
        common_title_menu.onTap {
            val intent = Intent(this,AssetBalanceProfitRecordsActivity::class.java)
            startActivity(intent)
        }
        //滑动监听
        scroll_view.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            //上滑
            if (scrollY > oldScrollY) {
                // The title appears while scrollY grows and clears when it shrinks. Equal values
                // leave the text unchanged.
                common_title_midtitle_tv.text = getString(R.string.labelAssetBalanceProfit)
            }
            //下滑
            if (scrollY < oldScrollY) {
                common_title_midtitle_tv.text = ""
            }
            v.getChildAt(0).measuredHeight
            v.measuredHeight
        })

        //刷新监听
        swipeRefreshLayout.onRefresh {
            refreshData()
        }
        //利率分类
        asset_balance_profit_rate_last_title_tv.text =
            getString(R.string.label_asset_balance_profit_rate_last,getString(R.string.msg_default_content))
        // The safe call skips the Glide load when the synthetic view is null.
        asset_balance_bg?.let {
            Glide.with(it).load(R.mipmap.bg_asset_balance_top).into(it)
        }

        setQaData()
        subscribData()
    }

    private fun setQaData() {
        val titles = resources.getStringArray(R.array.asset_balance_qa).toList()
        // The adapter receives the question titles straight from the string-array resource.
        asset_balance_qa_list.adapter = AssetBalanceQAAdapter(titles)
    }

    private fun refreshData() {
        viewModel.getBalanceProfitAccountData()
    }

    override fun onResume() {
        super.onResume()
        // Reloads each time the screen returns to the foreground, so balances are current after
        // coming back from apply or redemption.
        refreshData()
    }

    private fun subscribData() {
        viewModel.assetSavingData.observe(this, Observer {
            // Each field passes through a safe-call chain. A null field yields null, and
            // setText(null) shows empty text. A null showDate also replaces the default title set
            // in init.
            it?.let { savings ->
                //年化收益率
                asset_balance_profit_rate_year_tv.text = savings.rate?.formatDecimalNoComma(4)?.toDouble()?.formatPercentage(2)
                //昨日收益率
                asset_balance_profit_rate_last_tv.text = savings.lastRate?.formatDecimalNoComma(4)?.toDouble()?.formatPercentage(2)
                //累计收益
                asset_balance_profit_earn_tv.text = savings.earnedInterest?.formatDecimalNoComma(4)
                //总额
                balance_profit_total_cash_tv.text = savings.amount?.formatDecimalNoComma(4)
                //计息中
                balance_profit_computing_tv.text =
                    savings.accruingInterest?.formatDecimalNoComma(4)
                //利率
                balance_profit_rate_last_tv.text = savings.lastRate?.formatDecimalNoComma(4)?.toDouble()?.formatPercentage(2)
                //昨日收益
                balance_profit_last_cash_tv.text = savings.lastInterest?.formatDecimalNoComma(4)

                //利率分类 上个交易日收益率
                asset_balance_profit_rate_last_title_tv.text =  savings.showDate?.let { showDate ->
                    getString(R.string.label_asset_balance_profit_rate_last,
                        showDate
                    )
                }
                // Redemption is enabled only when the amount, formatted to 4 decimals, is above
                // zero; a formatted "0.0000" disables it. A null amount leaves the button state as
                // it was.
                savings.amount?.let { amount ->
                    buttonRedemption.isEnabled =
                        amount.formatDecimalNoComma(4).toBigDecimal() > BigDecimal.ZERO
                }
            }
        })

        viewModel.needRefresh.observe(this, Observer {
            if (it) {
                // The dialog opens only when rateSource holds at least one entry.
                viewModel.rateSource?.let { rateStatementBeans ->
                    if (rateStatementBeans.size > 0) {
                        val dialog = AssetBalanceProfitTrendDialog.instance(rateStatementBeans)
                        dialog.show(supportFragmentManager)
                    }
                }
                // Resetting the flag stops the dialog reopening when LiveData re-delivers its last
                // value to a new observer, for example after rotation.
                viewModel.needRefresh.value = false
            }
        })

        viewModel.resourceId.observe(this, Observer {
            // Only positive ids are toasted, so 0 or below means no message.
            if (it > 0) {
                toast(it)
            }
        })

        viewModel.isLoading.observe(this, Observer {
            // Only the false transition matters here. It stops both the progress dialog and the
            // swipe spinner, which the trend request and the refresh share.
            if (!it) {
                progressDismis()
                swipeRefreshLayout.isRefreshing = false
            }
        })
    }
}
