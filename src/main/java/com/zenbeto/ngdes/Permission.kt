/*
 * Wraps RxPermissions so a BaseActivity can request read and write external storage in one call.
 * Both functions send the same request and pass one flag to the callback, true only if every
 * permission is granted. Errors go to defaultErrorAction. The returned Disposable lets the caller
 * cancel the subscription.
 */
package com.zenbeto.ngdes

import android.Manifest

import com.zenbeto.ngdes.base.BaseActivity
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy

/**
 * Requests the same two storage permissions as requestStoragePermissions below.
 */
fun requestAllPermissions(activity: BaseActivity, foo: (Boolean) -> Unit): Disposable =
    RxPermissions(activity)
        .request(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        .subscribeBy(onError = defaultErrorAction, onNext = { foo(it) })

fun requestStoragePermissions(activity: BaseActivity, foo: (Boolean) -> Unit): Disposable =
    RxPermissions(activity)
        .request(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        .subscribeBy(onError = defaultErrorAction, onNext = { foo(it) })
