/*
 * Holds a shared intent extra key and its two integer mode values, and JvmName fixes the facade
 * class name that Java callers see.
 */
@file:JvmName("AddPaymentActivityKt")

package com.zenbeto.ngdes.otc

// Intent extras
const val EXTRA_MODE = "EXTRA_MODE"
const val MODE_DEFAULT = 0
const val MODE_EDIT = 1
