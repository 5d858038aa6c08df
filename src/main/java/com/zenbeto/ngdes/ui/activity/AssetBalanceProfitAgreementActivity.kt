/*
 * Shows a balance-profit account agreement screen backed by a lazily created, activity-scoped
 * AssetBalanceProfitModel. On init it wires the back, checkbox and confirm controls, attaches
 * observers to the model's agreement and openAccount data, and only then asks the model to load
 * the agreement. Confirming with the box checked calls openSavingAccount, and an openAccount value
 * of 1 moves on to AssetBalanceProfitHomeActivity and closes this screen.
 */
package com.zenbeto.ngdes.ui.activity

import android.content.Intent
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProviders

import com.zenbeto.ngdes.NgdesApplication
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.activities.assets.AssetBalanceProfitModel
import com.zenbeto.ngdes.base.SkinBaseActivity
import com.zenbeto.ngdes.experimental.onCheckedChange
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.utils.ToastUtil

class AssetBalanceProfitAgreementActivity :
    SkinBaseActivity(){

    private val assetsFragmentModel by lazy {
        ViewModelProviders.of(this).get(AssetBalanceProfitModel::class.java)
    }

    override fun setLayout(): Int {
        return R.layout.activity_asset_balance_profit_agreement
    }

    override fun init(){
        findViewById<LinearLayout>(R.id.common_title_back).onTap {
            onBackPressed()
        }

        findViewById<CheckBox>(R.id.balance_profit_agree_cb).onCheckedChange { isChecked ->
            findViewById<Button>(R.id.buttonConfirm).isEnabled = isChecked
        }

        // The whole row toggles the checkbox, so tapping its text also flips agreement and the
        // confirm button's enabled state.
        findViewById<LinearLayout>(R.id.balance_profit_agree_ll_cb).onTap {
            findViewById<CheckBox>(R.id.balance_profit_agree_cb).isChecked = !
            findViewById<CheckBox>(R.id.balance_profit_agree_cb).isChecked
        }

        findViewById<Button>(R.id.buttonConfirm).onTap {
            // Checks the box again on tap rather than trusting the button's enabled state, showing
            // an error toast when unchecked.
            if(findViewById<CheckBox>(R.id.balance_profit_agree_cb).isChecked){
                assetsFragmentModel.openSavingAccount()
            }else{
                ToastUtil.showMessage(R.string.errorAgreement)
            }
        }
        subscribData()
        assetsFragmentModel.getBalanceProfitAccountAgreement()
    }

    private fun subscribData(){
        assetsFragmentModel.getAccountAgreement().observe(this,{ bean ->
            findViewById<TextView>(R.id.common_title_midtitle_tv).text=bean.title
            // Only the exact string "1" presets the box as checked; any other value, null
            // included, leaves it unchecked.
            findViewById<CheckBox>(R.id.balance_profit_agree_cb).isChecked=bean.open=="1"
            findViewById<AppCompatTextView>(R.id.balance_agreement_agree_tv).text=bean.describe
            findViewById<AppCompatTextView>(R.id.balance_agreement_clause_tv).text=bean.content
        })
        assetsFragmentModel.openAccount.observe(this,{
            // Ignores null and every value except 1, so this screen stays open when opening the
            // account does not succeed.
            if(it != null && it==1){
                val intent = Intent(NgdesApplication.instance, AssetBalanceProfitHomeActivity::class.java)
                startActivity(intent)
                finish()
            }
        })
    }
}
