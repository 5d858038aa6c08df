/*
 * RecyclerView view holder that keeps the data binding of its item view, with inflate building one
 * from a layout resource. The layout is inflated against parent to get its layout params but is
 * not attached, because RecyclerView adds item views itself.
 */
package com.zenbeto.ngdes.experimental

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.annotation.LayoutRes
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

class OntradeViewHolder<T : ViewDataBinding>(val binding: T) : RecyclerView.ViewHolder(binding.root) {
  companion object {
    inline fun <reified T : ViewDataBinding> inflate(
        parent: ViewGroup,
        @LayoutRes layoutIdRes: Int
    ): OntradeViewHolder<T> {
      val binding = DataBindingUtil.inflate<T>(
          LayoutInflater.from(
              parent.context
          ), layoutIdRes, parent, false
      )
      return OntradeViewHolder(binding)
    }
  }
}
