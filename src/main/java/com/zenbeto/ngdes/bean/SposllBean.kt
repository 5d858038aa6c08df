/*
 * Immutable data holder with two checks derived from coded fields.
 */
package com.zenbeto.ngdes.bean

data class SposllBean(val id: Long, val instrumentId: String, val index: Int, val stopPrice: String, val triggerVolume: String, val isShowTips: Boolean, val triggerType: Int, val direction: String, val notifyMsg: String, val cantTriggerTag: Int, val isInvalid: Boolean){
    val isAll: Boolean
        get() = triggerType == 2

    /**
     * Only the exact string "1" counts as buy; anything else returns false.
     */
    fun isBuy(): Boolean {
        return direction == "1"
    }

}
