package com.zenbeto.ngdes.model

import androidx.lifecycle.MutableLiveData

/**
 *  清空仓位信息
 */
fun ClearPositionDataUpdataFactory(): MutableLiveData<Boolean> = MutableLiveData(false)
