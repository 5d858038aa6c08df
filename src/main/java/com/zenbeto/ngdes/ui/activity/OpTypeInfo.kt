/*
 * Holds an immutable opType string alongside a mutable typeName string.
 */
package com.zenbeto.ngdes.ui.activity

class OpTypeInfo(val opType:String,var typeName:String)
