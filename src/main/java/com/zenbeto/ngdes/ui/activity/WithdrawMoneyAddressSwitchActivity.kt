/*
 * Lists the saved withdrawal addresses for one chain type, and lets the user return one to the
 * caller, add a new one, or swipe-delete one after a password dialog. init reads the chain type
 * from the intent and wires up the click listeners and LiveData observers. Each resume and each
 * pull-to-refresh asks the view model for the list, and the view model's signal then fills the
 * adapter from viewModel.addreses. A delete first records the row position, and the delete
 * observer later removes that same row. The empty-state layout and the list swap visibility
 * according to the item count.
 */
package com.zenbeto.ngdes.ui.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.LinearLayout

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.NgdesApplication
import com.zenbeto.ngdes.adapter.WithdrawMoneyAddressSwitchAdapter
import com.zenbeto.ngdes.base.SkinBaseActivity
import com.zenbeto.ngdes.bean.AccountInfoBean
import com.zenbeto.ngdes.bean.AssetOutCoinAddressBean
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.model.WithdrawMoneyAddressSwitchViewModel
import com.zenbeto.ngdes.dialogs.VerifyOfPassDialog
import com.yanzhenjie.recyclerview.SwipeMenu
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import kotlinx.android.synthetic.main.withdraw_money_address_switch_layout.*

import java.io.Serializable

class WithdrawMoneyAddressSwitchActivity : SkinBaseActivity() {
    override fun setLayout(): Int {
        return R.layout.withdraw_money_address_switch_layout
    }

    companion object {
        const val CHAIN_TYPE = "CHAIN_TYPE"
        const val ACCOUNTINFO = "ACCOUNTINFO"
    }

    private val viewModel by lazy { getViewModel(this, WithdrawMoneyAddressSwitchViewModel::class.java) }
    /**
     * Starts empty, and a tap on any row is routed to onItemClickListener.
     */
    private val adapter by lazy { WithdrawMoneyAddressSwitchAdapter(arrayListOf(), ::onItemClickListener) }
    /**
     * Passed as the chain argument of every address request, and stays "ERC20" only when the
     * activity has no intent.
     */
    var chainType = "ERC20"
    var accountinfo :AccountInfoBean?=null
    /**
     * Set only inside the password callback and read by the deleteAddressUpadata observer to know
     * which row to drop, so it links a delete request to its result.
     */
    var deleteAdapterPosition = -1

    override fun init() {
        intent?.let {
            chainType = it.getStringExtra(CHAIN_TYPE)
        }
        widgetListener()
        initSwipeRecyclerView()
        initSwipeRefreshLayout()
        subscribeViewModel()
        dataListener()
        accountinfo =intent.getSerializableExtra(ACCOUNTINFO) as AccountInfoBean?
    }

    private fun subscribeViewModel() {
        viewModel.isLoading.observe(this, {
            if (it) {
                progressShow()
            } else {
                progressDismis()
            }
        })
    }

    /**
     * Reloading on every resume makes an address created in AddWithdrawMoneyAddressActivity show
     * up when the user comes back.
     */
    override fun onResume() {
        super.onResume()
        initData()
    }

    private fun widgetListener() {
        findViewById<Button>(R.id.switch_address_no_data_icon_btn).onTap {
            addAddress()
        }
        findViewById<Button>(R.id.switch_address_add_address_btn).onTap {
            addAddress()
        }
        findViewById<LinearLayout>(R.id.switch_address_back_layout).onTap {
            finish()
        }
        findViewById<SwipeRecyclerView>(R.id.switch_address_list).setOnItemMenuClickListener { constructionMenuBridge, adapterPosition ->
            constructionMenuBridge.closeMenu()
            // The delete request is sent only after a password is entered, and the password is
            // forwarded with the address id.
            VerifyOfPassDialog.newInstance { pass ->
                deleteAdapterPosition = adapterPosition
                val bean = adapter.getData()[adapterPosition]
                progressShow()
                bean.outCoinAddressId?.let {
                    viewModel.deleteAddress(
                        it,
                        pass
                    )
                }
            }.show(supportFragmentManager)
        }
    }

    private fun addAddress() {
        val intent = Intent(NgdesApplication.instance, AddWithdrawMoneyAddressActivity::class.java)
        intent.putExtra(ACCOUNTINFO, accountinfo as Serializable?)
        startActivity(intent)
    }

    /**
     * Hands the tapped address back to the activity that started this one, then closes the screen.
     */
    private fun onItemClickListener(bean: AssetOutCoinAddressBean) {
        // The caller reads the address under "ADDRESS_RESULT".
        setResult(Activity.RESULT_OK, Intent().apply {
            putExtra("ADDRESS_RESULT", bean as Serializable)
        })
        finish()
    }

    private fun initSwipeRefreshLayout() {
        swipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                initData()
                // The spinner is stopped right away, and the progress dialog started by initData
                // shows loading instead.
                swipeRefreshLayout.isRefreshing = false
            }
        })
    }

    private fun initData() {
        progressShow()
        viewModel.getOutCoinsAddr(chainType, "USDT")
    }

    private fun initSwipeRecyclerView() {
        val mSwipeMenuCreator =
            SwipeMenuCreator { leftMenu: SwipeMenu, rightMenu: SwipeMenu, position: Int ->
                val deleteItem = SwipeMenuItem(this)
                deleteItem.setBackground(R.color.colorRed)
                deleteItem.setText(R.string.labelRemove)
                deleteItem.textSize = 16
                deleteItem.setTextColorResource(R.color.colorWhite)
                // -1 is the Android MATCH_PARENT value, so the delete button fills the row height.
                deleteItem.height = -1
                // 154 of 750 units, scaled to the screen width
                deleteItem.width = (GlobalValue.point.x / 750.0f * 154).toInt()
                // On a 1080-pixel-wide screen the width is 1080 / 750 * 154 = 221.76, truncated to
                // 221 pixels, and the button goes on the right side of each row.
                rightMenu.addMenuItem(deleteItem)
            }
        switch_address_list.setSwipeMenuCreator(mSwipeMenuCreator)
        switch_address_list.adapter = adapter
    }

    private fun setContentIsGone(isCheck: Boolean) {
        // true means there are no addresses, so the placeholder with its add button replaces the
        // list.
        switch_address_no_data_layout.visibility = if (isCheck) View.VISIBLE else View.GONE
        swipeRefreshLayout.visibility = if (isCheck) View.GONE else View.VISIBLE
    }

    private fun dataListener() {
        viewModel.getOutCoinsAddrUpadata.observe(this, {
            progressDismis()
            // On a false result only the progress dialog is dismissed and the previously shown
            // list stays.
            if (it) {
                adapter.setData(viewModel.addreses)
                setContentIsGone(viewModel.addreses.size == 0)
            }
        })
        viewModel.deleteAddressUpadata.observe(this, {
            progressDismis()
            if (it) {
                val arrayList = adapter.getData()
                // Edits the list that adapter.getData() returns and notifies only that one
                // removal, so the other rows are not rebound. An emptied list then switches to the
                // placeholder.
                arrayList.removeAt(deleteAdapterPosition)
                adapter.notifyItemRemoved(deleteAdapterPosition)
                setContentIsGone(arrayList.size == 0)
            }
        })
    }
}
