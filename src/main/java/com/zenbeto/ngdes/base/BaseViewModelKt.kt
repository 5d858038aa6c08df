/*
 * Provides a null-tolerant dispose and a factory builder for ViewModels that take one constructor
 * argument.
 */
package com.zenbeto.ngdes.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import io.reactivex.disposables.Disposable

/**
 * Applies only to nullable receivers, because Disposable's own dispose() wins on non-null ones.
 * Disposal happens only when the receiver is non-null and not yet disposed.
 */
fun Disposable?.dispose() {
    if (this?.isDisposed == false) {
        this.dispose()
    }
}

fun <T : ViewModel, A> singleArgViewModelFactory(constructor: (A) -> T): (A) -> ViewModelProvider.NewInstanceFactory {
    return { arg ->
        object : ViewModelProvider.NewInstanceFactory() {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // modelClass is ignored; the factory always builds from constructor(arg) and casts
                // the result.
                return constructor(arg) as T
            }
        }
    }
}
