package com.zenbeto.ngdes.model

import androidx.lifecycle.MutableLiveData

/**
 * 进度条待更新初始化
 */
internal object ProgressUpdateInit : () -> MutableLiveData<Boolean> {
    /**
     * Starts at false, so no progress is shown until something posts true.
     */
    override fun invoke(): MutableLiveData<Boolean> = MutableLiveData(false)
}
