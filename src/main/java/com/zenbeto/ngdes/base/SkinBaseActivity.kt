/*
 * Keeps BaseActivityHaveProgress behavior while supplying SkinAppCompatDelegateImpl as the
 * activity's AppCompat delegate.
 */
package com.zenbeto.ngdes.base

import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.app.SkinAppCompatDelegateImpl

abstract class SkinBaseActivity:BaseActivityHaveProgress(){
    override fun getDelegate(): AppCompatDelegate {
        return SkinAppCompatDelegateImpl.get(this,this)
    }
}
