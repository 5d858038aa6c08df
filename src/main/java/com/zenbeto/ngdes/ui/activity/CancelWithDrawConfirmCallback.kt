/*
 * Turns a boolean dialog answer into a call of block, made only when the answer is true.
 */
package com.zenbeto.ngdes.ui.activity

/**
 * 确认取消提币弹窗的回调
 */
internal class CancelWithDrawConfirmCallback(private val block: () -> Unit):(Boolean) -> Unit{
    override fun invoke(cancel : Boolean){
        if (cancel) {
            block.invoke() // 确定取消
        }
    }

}
