/*
 * Runnable that calls doSomething on a MyInterface it holds only weakly, so once the target has
 * been garbage-collected, running it does nothing.
 */
package com.zenbeto.ngdes.views.handicapView

import java.lang.ref.WeakReference

/**
 * 用于显示不持有强引用，防止出现内存泄漏
 */
class MyRunable(mInterface: MyInterface) : Runnable {
    private var mInterface: WeakReference<MyInterface>? = null

    init {
        this.mInterface = WeakReference(mInterface)
    }

    override fun run() {
        if (mInterface != null) {
            val myInterface = mInterface!!.get()
            if (myInterface != null)
                myInterface.doSomething()
        }
    }
}
