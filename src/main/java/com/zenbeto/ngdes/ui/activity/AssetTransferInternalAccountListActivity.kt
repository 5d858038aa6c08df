/*
 * Shows the user's internal transfer accounts from a view model and lets them pick one to return
 * to the calling screen, add new ones through another screen, or swipe an entry to delete it after
 * entering a password. init wires the click listeners, builds the swipe list and its adapter over
 * the view model's dataSource, subscribes to its LiveData and only then requests the list. The
 * refresh and delete observers both redraw the adapter, switch the empty view and dismiss the
 * progress indicator. Returning from any started activity reloads the list.
 */
package com.zenbeto.ngdes.ui.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.NgdesApplication
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.adapter.TransferInternalAccountAdapter
import com.zenbeto.ngdes.base.SkinBaseActivity
import com.zenbeto.ngdes.bean.InternalAccountBean
import com.zenbeto.ngdes.experimental.addDivider
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.model.AssetTransferInternalAccountListViewModel
import com.zenbeto.ngdes.dialogs.VerifyOfPassDialog
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem

import kotlinx.android.synthetic.main.activity_asset_transfer_account_list.*

import java.io.Serializable

class AssetTransferInternalAccountListActivity :SkinBaseActivity(){

    /**
     * ViewModelProviders.of(this) scopes the view model to this activity, so it outlives
     * configuration changes.
     */
    private val assetViewModle:AssetTransferInternalAccountListViewModel by lazy {
        ViewModelProviders.of(this).get(AssetTransferInternalAccountListViewModel::class.java)
    }

    companion object {
        /**
         * Used as the request code for startActivityForResult, although onActivityResult never
         * checks it.
         */
        const val ADD_ADDRESS_RESULT_CODE=10002   //添加账户
        /**
         * Extra key under which the chosen account is handed back to the caller.
         */
        const val ACCOUNT_INFO="ACCOUNT_INFO"
    }
    override fun setLayout() = R.layout.activity_asset_transfer_account_list

    override fun init() {
        widgetListener()
        initSwipeRecyclerView()
        subscribeNeedRefreshState()
        subscribeDelSuccessState()
        getAccountList()
    }

    private fun getAccountList(){
        assetViewModle.getTransferInternalAccountList()
    }

    /**
     * The adapter holds the view model's dataSource list itself, so notifyDataSetChanged redraws
     * whatever the view model has put into that list.
     */
    private fun buildAdapter()= TransferInternalAccountAdapter(assetViewModle.dataSource){
        chooseAccount(it)
    }

    private fun chooseAccount(it: InternalAccountBean){
        val intent=Intent()
        // The cast throws ClassCastException unless InternalAccountBean implements Serializable.
        intent.putExtra(ACCOUNT_INFO,it as Serializable)
        setResult(Activity.RESULT_OK,intent)
        // Leaves the screen after setResult, so the caller receives RESULT_OK with the account.
        onBackPressed()
    }

    private fun subscribeNeedRefreshState(){
        assetViewModle.needRefreshData.observe(this, Observer { need->
            if(need) {
                recyclerView.adapter?.notifyDataSetChanged()
                if(assetViewModle.dataSource.isEmpty()){
                    asset_transfer_account_list_empty.visibility=View.VISIBLE
                }else{
                    asset_transfer_account_list_empty.visibility=View.GONE
                }
                progressDismis()
            }
        })
        // Loading state drives the progress indicator separately from the data updates.
        assetViewModle.isLoading.observe(this, Observer { loading->
            if (loading) progressShow() else progressDismis()
        })
    }

    private fun subscribeDelSuccessState(){
        assetViewModle.delSuccessData.observe(this, Observer { del->
            if(del){
                recyclerView.adapter?.notifyDataSetChanged()
                if(assetViewModle.dataSource.isEmpty()){
                    asset_transfer_account_list_empty.visibility=View.VISIBLE
                }else{
                    asset_transfer_account_list_empty.visibility=View.GONE
                }
                progressDismis()
            }

        })
    }


    private fun initSwipeRecyclerView(){
        val mSwipeMenuCreator: SwipeMenuCreator =  SwipeMenuCreator { leftMenu, rightMenu, viewType ->
            val deleteItem = SwipeMenuItem(this).apply {
                setBackground(R.color.colorRed)
                setText(R.string.labelRemove)
                setTextSize(16)
                setTextColorResource(R.color.colorWhite)
                height = ViewGroup.LayoutParams.MATCH_PARENT
                // Scales 154 units of a 750-unit-wide design to the screen width: on a 1080 px
                // screen, 1080/750*154 = 221.76, truncated to 221 px.
                width=(GlobalValue.point.x/750f*154).toInt()
            }
            rightMenu.addMenuItem(deleteItem)
        }
        recyclerView.setSwipeMenuCreator(mSwipeMenuCreator)
        recyclerView.adapter=buildAdapter()
        recyclerView.addDivider()
    }

    private fun widgetListener(){
        common_title_back.onTap { onBackPressed() }
        asset_transfer_account_add_bt.onTap { startActivityForResult(Intent(NgdesApplication.instance,AssetTransferInternalAccountAddActivity::class.java), ADD_ADDRESS_RESULT_CODE) }
        asset_transfer_account_empty_add_bt.onTap { startActivityForResult(Intent(NgdesApplication.instance,AssetTransferInternalAccountAddActivity::class.java), ADD_ADDRESS_RESULT_CODE) }

        // i is the adapter position and is used directly as an index into dataSource.
        recyclerView.setOnItemMenuClickListener { menuBridge, i ->
            menuBridge.closeMenu()
            //弹框
            VerifyOfPassDialog.newInstance { pass ->
                assetViewModle.dataSource[i]?.id?.let {
                    assetViewModle.delTransferInternalAccount(it,i,pass)
                }
            }.show(supportFragmentManager)
        }

    }

    /**
     * Refetches for any request or result code, so even cancelling the add screen reloads the
     * list.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //更新列表
        assetViewModle.getTransferInternalAccountList()
    }

}
