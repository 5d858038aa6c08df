package com.zenbeto.ngdes.model

import androidx.lifecycle.MutableLiveData

/**
 * 资金费率获取出错状态
 */
fun FundingRateErrorUpdateFactory(): MutableLiveData<Boolean> = MutableLiveData(false)
