/*
 * A full-height dialog docked on the left that lists trading markets through
 * FutureChooserAdapterNew2 and reports which one the user picked. The caller sets its callbacks
 * with setClickListener, fills rows with setData and opens it through show(fm, width), which
 * stores 80% of the given width for onActivityCreated to lay out the window. A row tap, or
 * releasing the back key, passes the market (or null, null for back) to onClicked through
 * GlobalValue.checkHaveNet and then dismisses. onDestroy fires sposllDismisCall. isNight must be
 * set before the view is set up to pick the colours, and the no-network banner is re-checked on
 * each resume.
 */
package com.zenbeto.ngdes.dialogs

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.adapter.FutureChooserAdapterNew2
import com.zenbeto.ngdes.base.BaseDialogNew
import com.zenbeto.ngdes.bean.TransformMarketBean
import com.zenbeto.ngdes.utils.onClick
import com.zenbeto.ngdes.utils.textColor
import java.util.ArrayList

/**
 * 选择交易市场dialog
 */
class SidebarDialog : BaseDialogNew() {

  var isNight = false

  /**
   * Window width in pixels, written only by show(fm, width); if the one-argument show is used
   * instead, it is still 0 when the window is laid out.
   */
  private var width = 0f

  ///////////////////////////////////////////////////////////////////////////
  // 交易所 列表适配器
  ///////////////////////////////////////////////////////////////////////////
  private val adapterInstance: FutureChooserAdapterNew2 by lazy {
    // Built once, on the first getAdapter call; the lambda reads onClicked at tap time, so a
    // listener set after creation still applies.
    FutureChooserAdapterNew2({ marketResponse: TransformMarketBean, position: Int ->
      GlobalValue.checkHaveNet({
        onClicked?.invoke(
          marketResponse,
          position
        )
        dismissAllowingStateLoss()
      })
    })
  }
  private val TAG_SHOW_CONFIRM = "TAG_SELECT_MARKET_DIALOG"
  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ) = inflater.inflate(R.layout.dialog_sidebar_layout, container, false)

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    dialog?.window?.apply {
      // requestFeature has to run before the dialog's content is set, which
      // super.onActivityCreated does, so this call must stay ahead of it.
      requestFeature(Window.FEATURE_NO_TITLE)
      super@SidebarDialog.onActivityCreated(savedInstanceState)
      setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
      // With Gravity.LEFT below, the panel fills the screen height and takes the stored width from
      // the left edge.
      setLayout(
        width.toInt(),
        ViewGroup.LayoutParams.MATCH_PARENT
      )
      setWindowAnimations(R.style.sidebarAnim) // 添加动画
      setGravity(Gravity.LEFT)
    }
    initRecyclerView()
    // isNight is read only here, so changing it after the view is set up does not recolour the
    // dialog or the adapter.
    when {
      isNight -> {
        setNightColor()
      }
      else -> {
        setDefaultColor()
      }
    }
    getAdapter().setColor(isNight)
    // Releasing back reports (null, null) instead of a market. Returning true for back stops
    // the dialog's default back handling.
    dialog?.setOnKeyListener { _, keyCode, event ->
      if (keyCode != KeyEvent.KEYCODE_BACK) return@setOnKeyListener false
      if (event.action == KeyEvent.ACTION_UP) GlobalValue.checkHaveNet({
        onClicked?.invoke(
          null,
          null
        )
        dismissAllowingStateLoss()
      })
      true
    }
    requireView().findViewById<LinearLayout>(R.id.sidebar_no_net_layout).onClick {
    }
  }

  override fun onResume() {
    super.onResume()
    setNoNetLayoutIsShow()
  }

  override fun onPause() {
    super.onPause()
    if (isVisible) {
      dismissAllowingStateLoss()
    }
    dismiss()
  }

  override fun onDestroy() {
    super.onDestroy()
    sposllDismisCall?.invoke()
  }

  ///////////////////////////////////////////////////////////////////////////
  // init
  ///////////////////////////////////////////////////////////////////////////
  private var sposllDismisCall: (() -> Unit)? = null

  ///////////////////////////////////////////////////////////////////////////
  // event
  ///////////////////////////////////////////////////////////////////////////
  private var onClicked: ((TransformMarketBean?, Int?) -> Unit)? = null

  fun setClickListener(
    sposllDismisCall: () -> Unit,
    onClicked: (TransformMarketBean?, Int?) -> Unit
  ) {
    this.sposllDismisCall = sposllDismisCall
    this.onClicked = onClicked
  }

  // 设置白天模式
  private fun setDefaultColor() {
    // Day palette, the counterpart of setNightColor; both style the same four views.
    requireView().findViewById<TextView>(R.id.sidebar_title).textColor(R.color.text_color_black)
    requireView().findViewById<LinearLayout>(R.id.select_market_dialog_layout).setBackgroundResource(
        R.color.colorWhite
    )
    requireView().findViewById<LinearLayout>(R.id.sidebar_no_net_layout).setBackgroundResource(
        R.color.colorWhite
    )
    requireView().findViewById<TextView>(R.id.sidebar_no_net_text).textColor(R.color.text_color_hint1)
  }

  // 设置夜间模式
  private fun setNightColor() {
    requireView().findViewById<TextView>(R.id.sidebar_title).textColor(R.color.night_text_white_color)
    requireView().findViewById<LinearLayout>(R.id.select_market_dialog_layout).setBackgroundResource(
        R.color.k_line_night_backgroundColor
    )
    requireView().findViewById<LinearLayout>(R.id.sidebar_no_net_layout).setBackgroundResource(
        R.color.k_line_night_backgroundColor
    )
    requireView().findViewById<TextView>(R.id.sidebar_no_net_text).textColor(R.color.night_text_white_color)
  }

  // 显示是否有网 提示
  fun setNoNetLayoutIsShow() {
    // requireView throws while no view exists, such as before onCreateView or after destroy; the
    // catch turns the call into a no-op then.
    try {
      val layout = requireView().findViewById<LinearLayout>(R.id.sidebar_no_net_layout)
      if (layout != null) {
        // Visibility is written only when it differs from the current value.
        if (GlobalValue.isNetAvailable) {
          if (layout.visibility != View.GONE) {
            layout.visibility = View.GONE
          }
        } else {
          if (layout.visibility != View.VISIBLE) {
            layout.visibility = View.VISIBLE
          }
        }
      }
    } catch (e: Exception) {
    }
  }

  // 填充交易所列表
  fun setData(responseMarket: ArrayList<TransformMarketBean>) {
    // An empty list is ignored, so the adapter keeps whatever rows it already had.
    if (responseMarket.size > 0) {
      getAdapter().setDatas(responseMarket)
    }
  }

  // 按位置替换交易所市场项, 沿用原有的选中状态
  fun setData(
    itemIndex: Int,
    responseMarket: TransformMarketBean
  ) {
    try {
      // Keeps the selection of the row being replaced: old true or false is copied onto the new
      // bean, e.g. an old row with select=true makes the incoming one select=true. If the old
      // select is null, only the old bean is set to false and the new bean keeps its own value.
      // Any exception, such as an index the adapter list lacks, is swallowed and the row is left
      // unchanged.
      val market: TransformMarketBean? = getAdapter().marketResponse[itemIndex]
      if (market != null) {
        if (market.select == null) {
          market.select = false
        } else {
          if (market.select!!) {
            responseMarket.select = true
          } else {
            responseMarket.select = false
          }
        }
      }
      getAdapter().marketResponse[itemIndex] = responseMarket
      // Only this row rebinds, and with change animations turned off in initRecyclerView it
      // updates without a cross-fade.
      getAdapter().notifyItemChanged(itemIndex)
    } catch (e: Exception) {
    }
  }

  ///////////////////////////////////////////////////////////////////////////
  // initial view
  ///////////////////////////////////////////////////////////////////////////
  private fun initRecyclerView() {
    requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
      (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

    }

    requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {

      adapter = this@SidebarDialog.getAdapter()
    }
  }

  fun show(
    fm: FragmentManager,
    width: Int
  ) {
    // Keeps 80% of the width passed in, e.g. 1080 becomes 864.0 and is truncated to 864 in
    // setLayout.
    this.width = width * 0.8F             // alter the width
    show(fm)
  }

  fun getAdapter(): FutureChooserAdapterNew2 = adapterInstance
}
