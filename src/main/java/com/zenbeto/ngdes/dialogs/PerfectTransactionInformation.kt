/*
 * Shows a list of TransactionInformation rows in a dialog and passes an Int from the list's
 * adapter back to the caller. newInstance puts the rows in the arguments as a Serializable
 * ArrayList and takes the gravity, which defaults to bottom. onCreate reads the rows back into
 * dataSource before onActivityCreated builds the adapter from them. The cancel text closes the
 * dialog through the ordinary dismiss().
 */
package com.zenbeto.ngdes.dialogs

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.base.BaseGravityDialog
import com.zenbeto.ngdes.dialogs.adapter.PerfectTransactionInformationAdapter
import com.zenbeto.ngdes.views.MaxHeigthRecyclerView
import java.io.Serializable

class PerfectTransactionInformation(private val foo: (Int) -> Unit,gravity: Int) : BaseGravityDialog(gravity) {
    /**
     * Starts empty, so the list shows no rows when there are no arguments.
     */
    private var dataSource = arrayListOf<TransactionInformation>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            // The cast is unchecked. newInstance always stores an
            // ArrayList<TransactionInformation> under this key.
            dataSource = getSerializable(TAG_SERIALIZABLE_INFO) as ArrayList<TransactionInformation>
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_perfect_transaction_information, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        requireView().findViewById<TextView>(R.id.cancel).setOnClickListener {dismiss()}

        requireView().findViewById<MaxHeigthRecyclerView>(R.id.recycleView).apply {
            adapter = buildAdapter()
        }

        requireView().findViewById<TextView>(R.id.titleTv).apply {
            text = getString(R.string.pleaseImproveTheTransactionInformation)
        }
    }

    /**
     * The adapter gets dataSource as it stands after onCreate. Each Int it reports goes to foo
     * unchanged.
     */
    private fun buildAdapter(): PerfectTransactionInformationAdapter {
        return PerfectTransactionInformationAdapter(dataSource){
            foo(it)
        }
    }

    /**
     * Serializable so a list of these can be stored in the Bundle. nameId is a string resource id,
     * and kycState is optional.
     */
    class TransactionInformation(
        val name:String,
        val state: Boolean,
        @StringRes val nameId:Int,
        val kycState : String? = null
    ): Serializable

    companion object {
        const val TAG_SERIALIZABLE_INFO = "TAG_SERIALIZABLE_INFO"
        const val TAG_SHOW_CONFIRM = "TAG_SHOW_CONFIRM"


        /**
         * The list goes into the arguments, and foo is passed to the constructor.
         */
        fun newInstance(dataSource : ArrayList<TransactionInformation>,gravity: Int = Gravity.BOTTOM,foo: (Int) -> Unit) : PerfectTransactionInformation{
            val frag = PerfectTransactionInformation(foo,gravity)
            val bd = Bundle()
            bd.putSerializable (TAG_SERIALIZABLE_INFO, dataSource)
            frag.arguments = bd
            return frag
        }
    }
}
