package com.zenbeto.ngdes.model

import androidx.lifecycle.MutableLiveData
import com.ourbit.market.v3.proto.MarketProto

/**
 * 资金费率数据
 */
fun FundingRateFactory(): MutableLiveData<MarketProto.FundingRateResp?> = MutableLiveData(null)
