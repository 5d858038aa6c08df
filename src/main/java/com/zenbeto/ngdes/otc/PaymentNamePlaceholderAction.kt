package com.zenbeto.ngdes.otc

/**
 * A stateless no-op, so one shared instance serves every caller.
 */
object PaymentNamePlaceholderAction : () -> Unit {

    override fun invoke() {
        // Intentionally does nothing.
    }
}
