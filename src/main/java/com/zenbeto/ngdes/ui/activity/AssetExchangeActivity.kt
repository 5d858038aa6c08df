/*
 * Screen that shows the asset exchange layout and does no setup.
 */
package com.zenbeto.ngdes.ui.activity

import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.base.SkinBaseActivity

class AssetExchangeActivity : SkinBaseActivity() {

  override fun setLayout() = R.layout.activity_asset_transfer_exchange

  override fun init() {}
}
