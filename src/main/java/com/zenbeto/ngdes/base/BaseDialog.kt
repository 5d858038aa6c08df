/*
 * Gives DialogFragments a self-dismiss on pause and state-loss-tolerant dismiss and show. The
 * dialog window is styled without a title, with a transparent background and full width. show
 * commits immediately under the class's canonical name. On failure it removes the fragment if it
 * was added and retries once, and a second failure is only logged.
 */
package com.zenbeto.ngdes.base

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import timber.log.Timber

open class BaseDialog : DialogFragment() {
    /**
     * Used only as a log prefix.
     */
    val mTag = "asdfrtafb"

    override fun onPause() {
        super.onPause()
        // Closes the dialog whenever the host pauses, so it never survives backgrounding.
        if (isVisible) {
            dismiss()
        }
    }

    override fun dismiss() {
        dismissAllowingStateLoss()
    }

    open fun show(manager: FragmentManager) {
        try {
            manager.beginTransaction().add(this, javaClass.canonicalName).commitNowAllowingStateLoss()
        } catch (e: Exception) {
            try {
                Timber.d("$mTag  show   Exception")
                if (isAdded) {
                    manager.beginTransaction().remove(this).commitNowAllowingStateLoss()
                }
                manager.beginTransaction().add(this, javaClass.canonicalName)
                    .commitNowAllowingStateLoss()
            } catch (e: Exception) {
                Timber.d("$mTag  show   二二二Exception  ")
            }
        }

    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        dialog?.window?.apply {
            // Must come before super, which sets the dialog's content; after that the window
            // feature can no longer be requested.
            requestFeature(Window.FEATURE_NO_TITLE)
            super.onActivityCreated(savedInstanceState)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        } ?: return
    }
}
