/*
 * Shows the asset accounts of one TransferAccountType in a RecyclerView and opens a flow-records
 * screen when a row is tapped. The account type comes from the fragment arguments in onCreate, and
 * the adapter is created in onActivityCreated. Account data arrives from outside through
 * setDataRefresh, so calls made before the adapter exists have no effect. A tap first goes through
 * a login check, and only then is the records activity started with a numeric account-type extra.
 */
package com.zenbeto.ngdes.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.zenbeto.ngdes.NgdesApplication
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.activities.assets.adapter.AssetAccountAdapter
import com.zenbeto.ngdes.activities.assets.coin.transfer.TransferAccountType
import com.zenbeto.ngdes.bean.AssetBean
import com.zenbeto.ngdes.bean.AssetInfoBean
import com.zenbeto.ngdes.ui.activity.AssetFlowRecordsActivity
import com.zenbeto.ngdes.utils.checkLoginState
import com.zenbeto.ngdes.utils.signin

class AssetAccountChildFragment : androidx.fragment.app.Fragment() {

    companion object {
        /**
         * Argument key under which callers store a serializable TransferAccountType.
         */
        const val ASSET_ACCOUNT_TYPE = "ASSET_ACCOUNT_TYPE"
    }

    /**
     * Stays WALLET when the fragment is created without arguments.
     */
    private var accountType: TransferAccountType = TransferAccountType.WALLET
    /**
     * Null until initData runs, so setDataRefresh does nothing before onActivityCreated.
     */
    private var mAdapter: com.zenbeto.ngdes.activities.assets.adapter.AssetAccountAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.recycler_view, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // If a bundle is present but lacks this key, the cast of null to a non-null type
            // throws.
            accountType = it.getSerializable(ASSET_ACCOUNT_TYPE) as TransferAccountType
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initData()
    }

    private fun initData() {
        mAdapter = com.zenbeto.ngdes.activities.assets.adapter.AssetAccountAdapter(accountType, arrayListOf(), ::onAccountItemClick)
        // requireView succeeds here because onActivityCreated runs after onCreateView has returned
        // the inflated layout.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
    }

    fun setDataRefresh(data: AssetBean?) {
        try {
            mAdapter?.apply {
                if (data != null) {
                    // Each type other than WALLET and PERPETUAL, FIAT for example, reads otcList.
                    val accountList = when (accountType) {
                        TransferAccountType.WALLET -> data.walletList
                        TransferAccountType.PERPETUAL -> data.perpetualList
                        else -> data.otcList
                    }
                    // An empty list is shown as a single blank item
                    val list = if (accountList.isNullOrEmpty()) {
                        arrayListOf(AssetInfoBean())
                    } else {
                        accountList
                    }
                    setData(list)
                } else if (itemCount == 0) {
                    setData(arrayListOf(AssetInfoBean()))
                }
                // Runs in both branches, even when null data changed nothing.
                notifyDataSetChanged()

            }
        } catch (e: Exception) {
        }

    }


    private var refreshCall:(()->Unit)?=null
    fun setRefreshCall(refrshCall:()->Unit){
        refreshCall = refrshCall
    }

    /**
     * If not logged in, signin is called, and otherwise the records activity opens.
     */
    private fun onAccountItemClick(bean: AssetInfoBean) {
        checkLoginState(
            login = {
                signin()
            },
            foo = {
                val intent = Intent(NgdesApplication.instance, AssetFlowRecordsActivity::class.java)
                when (accountType) {
                    // Extra values by branch are FIAT 2, PERPETUAL with assetType "present" 3,
                    // other PERPETUAL 1, and any other type 0.
                    TransferAccountType.FIAT -> {
                        intent.putExtra("EXTRA_ACCOUNT_TYPE", 2)
                    }
                    TransferAccountType.PERPETUAL -> {
                        if (bean.assetType == "present") {
                            intent.putExtra("EXTRA_ACCOUNT_TYPE", 3)
                        } else {
                            intent.putExtra("EXTRA_ACCOUNT_TYPE", 1)
                        }
                    }
                    else -> {
                        intent.putExtra("EXTRA_ACCOUNT_TYPE", 0)
                    }
                }
                startActivity(intent)
            }
        )


    }
}
