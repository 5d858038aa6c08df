/*
 * Lists the view model's payment names in a single-choice dialog and passes the picked entry's
 * paymentType to choosePayment.
 */
package com.zenbeto.ngdes.otc

import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.dialogs.SingleChoiceDialog

class PaymentNameChooseAction(val activity: FiatOrderRecordDetailActivity) : () -> Unit {

    override fun invoke() {
        val names = arrayListOf<String>()
        val tempPayments = activity.detailViewModel.payments
        // Names are added in list order, so a dialog position indexes tempPayments directly; a
        // null paymentName throws.
        for (name in tempPayments) {
            names.add(name.paymentName!!)
        }
        SingleChoiceDialog
            .newInstance(activity.getString(R.string.titleChangePaymentWay), names, object : SingleChoiceDialog.OnSelectedListener {
                override fun selected(position: Int) {
                    //修改订单支付方式
                    val tempPaymentType = tempPayments[position].paymentType!!
                    activity.choosePayment(tempPaymentType)
                }
            })
            .show(activity.supportFragmentManager, "TAG_REC_TYPES_DIALOG")
    }
}
