/*
 * Single-method callback that MyRunable invokes through a weak reference.
 */
package com.zenbeto.ngdes.views.handicapView

/**
 * 接口，发出回调
 */
interface MyInterface {
    fun doSomething()
}
