/*
 * Shows a confirmation dialog for an order before the host submits it. newInstance stores a
 * PlaceAnOrderDialogData and a flag in the fragment arguments. onActivityCreated reads them back,
 * fills the summary views and attaches the button listeners. The host must call
 * setOnClickListener, because confirming only forwards the stop prices and the checkbox state to
 * that callback. The host then calls progressShow and progressDismis around its request, and
 * checkProgress holds back further actions while the request is in progress.
 */
package com.zenbeto.ngdes.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.base.BaseGravityDialogNew
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.utils.PriceDecimalsUtil
import com.zenbeto.ngdes.utils.ToastUtil
import com.zenbeto.ngdes.utils.formatDecimalNoComma
import com.zenbeto.ngdes.utils.textColor
import java.io.Serializable

class PlaceAnOrderDialog : BaseGravityDialogNew() {

    companion object {
        const val TAG_BEAN = "TAG_BEAN"
        const val TAG_BOOLEAN = "TAG_BOOLEAN"
        /**
         * Values go into the arguments Bundle, which the framework restores when it recreates the
         * fragment, so PlaceAnOrderDialogData must stay Serializable.
         */
        fun newInstance(data: PlaceAnOrderDialogData, isHaveOrder: Boolean): PlaceAnOrderDialog {
            val dialog = PlaceAnOrderDialog()
            val bundle = Bundle()
            bundle.putSerializable(TAG_BEAN, data)
            bundle.putBoolean(TAG_BOOLEAN, isHaveOrder)
            dialog.arguments = bundle
            return dialog
        }
    }

    private var data: PlaceAnOrderDialogData? = null
    private var isHaveOrder: Boolean? = null
    private var marketPrice = "--"

    private var checkBoxState = false

    /**
     * Both callbacks are null until setOnClickListener runs, and each is invoked with ?., so
     * without listeners the dialog still opens and closes but confirming does nothing.
     */
    private var sposllDismisCall: (() -> Unit)? = null
    private var placeAnOrderCallBack: ((String, String, Boolean) -> Unit)? = null
    fun setOnClickListener(
        sposllDismisCall: (() -> Unit),
        placeAnOrderCallBack: (String, String, Boolean) -> Unit
    ) {
        this.sposllDismisCall = sposllDismisCall
        this.placeAnOrderCallBack = placeAnOrderCallBack
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_place_an_order, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // One try covers all the binding, so an exception such as a failed cast or a missing view
        // silently skips the remaining fields, while the listeners below are still attached.
        try {
            arguments?.let {
                val serializableList = it.getSerializable(TAG_BEAN)
                if (serializableList != null)
                    data = serializableList as PlaceAnOrderDialogData
                // A missing key gives false.
                isHaveOrder = it.getBoolean(TAG_BOOLEAN, false)
            }
            data?.let {
                requireView().findViewById<TextView>(R.id.dialog_place_anorder_title).text =
                    it.title

                requireView().findViewById<TextView>(R.id.dialog_place_anorder_title_unit).text =
                    it.titleUnit

                requireView().findViewById<TextView>(R.id.dialog_place_anorder_num).text = it.num

                requireView().findViewById<TextView>(R.id.dialog_place_anorder_value).text =
                    it.priceValue

                requireView().findViewById<TextView>(R.id.dialog_place_anorder_lever).text =
                    it.lever

                // An empty stop price shows as "-- USDT"; otherwise the unit is appended, so
                // "1850.5" becomes "1850.5 USDT".
                requireView().findViewById<TextView>(R.id.dialog_stop_profit_price_tv).text =
                    if (it.stopProfitPrice.isEmpty()) "-- USDT" else it.stopProfitPrice + " USDT"

                requireView().findViewById<TextView>(R.id.dialog_stop_loss_price_tv).text =
                    if (it.stopLossPrice.isEmpty()) "-- USDT" else it.stopLossPrice + " USDT"

                // The text is built from the raw estimateStrongEvaluation before
                // formatEstimateStrongEvaluation rewrites that field, so the later rewrite does
                // not change what is shown here.
                requireView().findViewById<TextView>(R.id.dialog_place_anorder_estimate_strong_evaluation).text =
                    getEstimateStrongEvaluationText()

                formatEstimateStrongEvaluation()

                val priceTv = requireView().findViewById<TextView>(R.id.dialog_place_anorder_price)
                priceTv?.apply {
                    // Limit orders show the entered price and market orders show the localized
                    // market-price label. orderType true colours the text positive, and false
                    // colours it negative.
                    text = if (it.isLimit) "${it.price} USDT" else "${getString(R.string.labe_market_price)} USDT"
                    textColor(
                        this,
                        if (it.orderType) R.color.colorPositive else R.color.colorNegative
                    )
                }
            }
        } catch (e: Exception) {

        }
        requireView().findViewById<TextView>(R.id.dialog_lever_cancel_btn).onTap {
            dismiss()
        }
        requireView().findViewById<Button>(R.id.dialog_place_anorder_confirm_btn).onTap {
            confirmBtnClick()
        }
        requireView().findViewById<LinearLayout>(R.id.dialog_place_anorder_root_layout).onTap {

        }
        // The checked state is copied into checkBoxState, which confirmBtnClick reads.
        requireView().findViewById<CheckBox>(R.id.dialog_place_anorder_check_box)
            .setOnCheckedChangeListener { _, isChecked ->
                setCheckBoxState(isChecked)
            }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The host hears about the close here, whether it came from cancel, from onPause or from
        // any other dismissal.
        sposllDismisCall?.invoke()
    }

    override fun onPause() {
        super.onPause()
        // Any pause, for example sending the app to the background, closes the dialog.
        dismiss()
    }

    /**
     * Rewrites the field in place: empty, "--" or non-positive values become "0", and any other
     * value is formatted to the decimal count that mapPriceDecimals gives for marketId. A
     * non-numeric string or a market missing from the map throws, and the catch also stores "0",
     * so "-3" and "abc" both end as "0".
     */
    private fun formatEstimateStrongEvaluation() {
        try {
            data?.let {
                it.estimateStrongEvaluation =
                    if (it.estimateStrongEvaluation.isEmpty() || it.estimateStrongEvaluation == "--" || it.estimateStrongEvaluation.toDouble() <= 0) "0" else formatDecimalNoComma(
                        it.estimateStrongEvaluation,
                        PriceDecimalsUtil.mapPriceDecimals[it.marketId]!!
                    )
            }
        } catch (e: Exception) {
            data?.estimateStrongEvaluation = "0"
        }
    }

    /**
     * Follows the same rules but returns display text and keeps "--" for an empty or "--" value. A
     * parse failure or an unknown market is caught and also leaves "--". A value of "-3" yields "0
     * USDT".
     */
    private fun getEstimateStrongEvaluationText(): String {
        var text = "--"
        try {
            if (data!!.estimateStrongEvaluation.isEmpty() || data!!.estimateStrongEvaluation == "--") {

            } else {
                text = if (data!!.estimateStrongEvaluation.toDouble() <= 0)
                    "0 USDT"
                else "${
                    formatDecimalNoComma(
                        data!!.estimateStrongEvaluation,
                        PriceDecimalsUtil.mapPriceDecimals[data!!.marketId]!!
                    )
                } USDT"
            }
        } catch (e: Exception) {
        }
        return text
    }

    fun getCheckBoxState(): Boolean = checkBoxState
    fun setCheckBoxState(isChecked: Boolean) {
        this.checkBoxState = isChecked
    }

    /**
     * Fires only when data was read. The stop prices come from data, not from the views.
     */
    private fun confirmBtnClick() {
        data?.let {
            placeAnOrderCallBack?.invoke(it.stopProfitPrice, it.stopLossPrice, checkBoxState)
        }
    }

    private var progressIsShowing = false
    /**
     * Setting the flag first makes checkProgress refuse new actions. The confirm button is
     * disabled and its label is swapped for an animated drawable loaded through Glide, so it
     * cannot be tapped twice.
     */
    fun progressShow() {
        progressIsShowing = true
        val iv = requireView().findViewById<ImageView>(R.id.dialog_place_anorder_confirm_iv)
        iv?.let {
            Glide.with(it).load(R.drawable.btn_progress).into(it)
            iv.visibility = View.VISIBLE
        }
        requireView().findViewById<Button>(R.id.dialog_place_anorder_confirm_btn).isEnabled = false
        requireView().findViewById<Button>(R.id.dialog_place_anorder_confirm_btn).text = ""
    }

    /**
     * Undoes progressShow, restoring the label to R.string.ok and clearing the flag last.
     */
    fun progressDismis() {
        val iv = requireView().findViewById<ImageView>(R.id.dialog_place_anorder_confirm_iv)
        iv?.let {
            iv.visibility = View.GONE
        }
        requireView().findViewById<Button>(R.id.dialog_place_anorder_confirm_btn).isEnabled = true
        requireView().findViewById<Button>(R.id.dialog_place_anorder_confirm_btn).text =
            getString(R.string.ok)
        progressIsShowing = false
    }

    /**
     * Runs the action only when no progress is showing; otherwise it shows a toast instead.
     */
    fun checkProgress(foo: (() -> Unit)) {
        if (progressIsShowing)
            ToastUtil.showMessage(getString(R.string.tips_progressing))
        else
            foo.invoke()
    }

    fun setMarketPrice(marketPriceNew: String) {
        marketPrice = marketPriceNew
    }

    /**
     * estimateStrongEvaluation is a var because formatEstimateStrongEvaluation overwrites it after
     * binding.
     */
    class PlaceAnOrderDialogData(
        val marketId: String,
        val stopProfitPrice: String,
        val stopLossPrice: String,
        val title: String,
        val titleUnit: String,
        val price: String,
        val num: String,
        val priceValue: String,
        val lever: String,
        val orderType: Boolean,
        val isLimit: Boolean,
        var estimateStrongEvaluation: String
    ) : Serializable
}
