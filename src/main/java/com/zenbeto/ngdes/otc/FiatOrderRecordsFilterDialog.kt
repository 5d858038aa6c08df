/*
 * Shows a top-anchored dialog where the user picks one trade direction and one order status to
 * filter fiat order records. The choices are kept in a FiatOrderRecordsViewModel scoped to the
 * hosting activity. When the activity is created, the dialog reads the stored direction and status
 * to check the matching options, restyles them for night mode, and attaches click listeners. Each
 * tap writes its code string, or null for all, to the view model at once, so Confirm only triggers
 * queryRecords and dismisses. The checked state exists only in the views, and every helper finds
 * them through requireView, so all helpers must run after onCreateView has returned the layout.
 */
package com.zenbeto.ngdes.otc

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatCheckedTextView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProviders
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.base.BaseGravityDialog
import com.zenbeto.ngdes.utils.onClick

/**
 * Passes Gravity.TOP to the base dialog; the show override below fixes the fragment tag.
 */
class FiatOrderRecordsFilterDialog : BaseGravityDialog(Gravity.TOP) {

    companion object {
        const val TAG_FIAT_ORDER_RECORDS_FILTER = "TAG_FIAT_ORDER_RECORDS_FILTER"
        fun getInstance(): FiatOrderRecordsFilterDialog {
            return FiatOrderRecordsFilterDialog()
        }
    }

    /**
     * Fetched from the activity's ViewModel store, so every component of that activity asking for
     * this class gets the same instance. It is resolved once, on first access, and cached by lazy.
     * The safe calls throughout mean that if no activity is attached then, each read yields null
     * and each setter does nothing.
     */
    private val fiatOrderRecordsViewModel: FiatOrderRecordsViewModel? by lazy {
        activity?.run {
            ViewModelProviders.of(this).get(FiatOrderRecordsViewModel::class.java)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.dialog_fiat_order_record_filter, container, false
        )
    }

    /**
     * The two init calls restore the checked state from the view model before any listener exists.
     * Setting isChecked directly does not go through the click handlers, so restoring never
     * re-runs them.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        initTradeDirection()
        initTradeStatus()

        subscribeButtonCancel()
        subscribeButtonConfirm()
        subscribeButtonBack()

        subscribeTextViewDirectionAll()
        subscribeTextViewDirectionBuy()
        subscribeTextViewDirectionSell()

        subscribeTextViewStatusAll()
        subscribeTextViewStatusWaitingPay()
        subscribeTextViewStatusWaitingRelease()
        subscribeTextViewStatusDone()
        subscribeTextViewStatusCancelled()
        subscribeTextViewStatusTimeOut()
        subscribeTextViewStatusAppealing()



        // In night mode, only the non-"All" direction and status options get the night background
        // and checked-state text colors.
        if (GlobalValue.isNight!!) {
            val colorStateList = resources.getColorStateList(
                R.color.text_color_check_text_night
            )

            requireView().findViewById<AppCompatCheckedTextView>(R.id.textViewDirectionBuy).run {
                setBackgroundResource(R.drawable.button_background_grey_night)
                setTextColor(colorStateList)
            }
            requireView().findViewById<AppCompatCheckedTextView>(R.id.textViewDirectionSell).run {
                setBackgroundResource(R.drawable.button_background_grey_night)
                setTextColor(colorStateList)
            }
            requireView().findViewById<AppCompatCheckedTextView>(R.id.textViewStateWaitingPay).run {
                setBackgroundResource(R.drawable.button_background_grey_night)
                setTextColor(colorStateList)
            }
            requireView().findViewById<AppCompatCheckedTextView>(R.id.textViewStateWaitingRelease).run {
                setBackgroundResource(R.drawable.button_background_grey_night)
                setTextColor(colorStateList)
            }
            requireView().findViewById<AppCompatCheckedTextView>(R.id.textViewStateDone).run {
                setBackgroundResource(R.drawable.button_background_grey_night)
                setTextColor(colorStateList)
            }
            requireView().findViewById<AppCompatCheckedTextView>(R.id.textViewStateCancelled).run {
                setBackgroundResource(R.drawable.button_background_grey_night)
                setTextColor(colorStateList)
            }
            requireView().findViewById<AppCompatCheckedTextView>(R.id.textViewStateAppealing).run {
                setBackgroundResource(R.drawable.button_background_grey_night)
                setTextColor(colorStateList)
            }
            requireView().findViewById<AppCompatCheckedTextView>(R.id.textViewStateTimeOut).run {
                setBackgroundResource(R.drawable.button_background_grey_night)
                setTextColor(colorStateList)
            }
        }
    }

    /**
     * Back closes the dialog without calling queryRecords. Any taps made before it have still
     * already been written to the view model.
     */
    private fun subscribeButtonBack() {
        requireView().findViewById<LinearLayout>(R.id.common_title_back).apply {
            onClick {
                dismiss()
            }
        }
        requireView().findViewById<LinearLayout>(R.id.common_title_menu).run {
            visibility = View.VISIBLE
        }
    }

    /**
     * Resets both groups to "All" and clears both view model values to null. It does not query and
     * does not dismiss, so the list is refreshed only when queryRecords is called later, for
     * example by Confirm.
     */
    private fun initOriginData(){
        uncheckedAllStatus()
        checkedStatusAll()
        fiatOrderRecordsViewModel?.setStatus(null)

        uncheckedAllDirections()
        checkDirectionAll()
        fiatOrderRecordsViewModel?.setDirection(null)
    }

    private fun subscribeTextViewStatusAll() {
        // The status handlers below all follow the same three steps: uncheck all seven options,
        // check the tapped one, then store its code. Unchecking first is what keeps exactly one
        // status checked.
        requireView().findViewById<AppCompatCheckedTextView>(R.id.textViewStateAll).onClick {
            uncheckedAllStatus()
            checkedStatusAll()
            fiatOrderRecordsViewModel?.setStatus(null)
        }
    }

    private fun subscribeTextViewStatusWaitingPay() {
        requireView().findViewById<AppCompatCheckedTextView>(R.id.textViewStateWaitingPay)
            .onClick {
                uncheckedAllStatus()
                checkedStatusWaitingPay()
                // The codes written here must match the ones initTradeStatus maps back. Otherwise,
                // reopening the dialog would show "All" and clear the stored status.
                fiatOrderRecordsViewModel?.setStatus("0")
            }
    }

    private fun subscribeTextViewStatusWaitingRelease() {
        requireView().findViewById<AppCompatCheckedTextView>(R.id.textViewStateWaitingRelease)
            .onClick {
                uncheckedAllStatus()
                checkedStatusWaitingRelease()
                fiatOrderRecordsViewModel?.setStatus("1")
            }
    }

    private fun subscribeTextViewStatusDone() {
        requireView().findViewById<AppCompatCheckedTextView>(R.id.textViewStateDone)
            .onClick {
                uncheckedAllStatus()
                checkedStatusDone()
                fiatOrderRecordsViewModel?.setStatus("2")
            }
    }

    private fun subscribeTextViewStatusCancelled() {
        requireView().findViewById<AppCompatCheckedTextView>(R.id.textViewStateCancelled)
            .onClick {
                uncheckedAllStatus()
                checkedStatusCancelled()
                fiatOrderRecordsViewModel?.setStatus("9")
            }
    }

    private fun subscribeTextViewStatusTimeOut() {
        requireView().findViewById<AppCompatCheckedTextView>(R.id.textViewStateTimeOut)
            .onClick {
                uncheckedAllStatus()
                checkedStatusTimeOut()
                fiatOrderRecordsViewModel?.setStatus("8")
            }
    }

    private fun subscribeTextViewStatusAppealing() {
        requireView().findViewById<AppCompatCheckedTextView>(R.id.textViewStateAppealing)
            .onClick {
                uncheckedAllStatus()
                checkedStatusAppealing()
                fiatOrderRecordsViewModel?.setStatus("6")
            }
    }

    private fun subscribeTextViewDirectionAll() {
        requireView().findViewById<AppCompatCheckedTextView>(R.id.textViewDirectionAll)
            .onClick {
                // The direction handlers follow the same three steps as the status handlers, over
                // the three direction options.
                uncheckedAllDirections()
                checkDirectionAll()
                fiatOrderRecordsViewModel?.setDirection(null)
            }
    }

    private fun subscribeTextViewDirectionBuy() {
        requireView().findViewById<AppCompatCheckedTextView>(R.id.textViewDirectionBuy)
            .onClick {
                uncheckedAllDirections()
                checkDirectionBuy()
                fiatOrderRecordsViewModel?.setDirection("0")
            }
    }

    private fun subscribeTextViewDirectionSell() {
        requireView().findViewById<AppCompatCheckedTextView>(R.id.textViewDirectionSell)
            .onClick {
                uncheckedAllDirections()
                checkDirectionSell()
                fiatOrderRecordsViewModel?.setDirection("1")
            }
    }

    private fun initTradeDirection() {

         // Clears the group first so exactly one direction ends up checked after the when below.
         uncheckedAllDirections()

        // "0" = buy, "1" = sell, anything else = all
        when (fiatOrderRecordsViewModel?.direction?.value) {
            "0" -> {
                checkDirectionBuy()
            }
            "1" -> {
                checkDirectionSell()
            }
            else -> {
                // Reached for null and for any code other than "0" or "1". Because
                // checkDirectionAll also writes null, an unrecognized stored value is cleared. For
                // example, a stored direction "5" opens with "All" checked and the view model
                // direction set to null.
                checkDirectionAll()
            }
        }
    }

    private fun uncheckedAllDirections() {
        requireView().findViewById<AppCompatCheckedTextView>(R.id.textViewDirectionAll).run {
            isChecked = false
        }
        requireView().findViewById<AppCompatCheckedTextView>(R.id.textViewDirectionBuy).run {
            isChecked = false
        }
        requireView().findViewById<AppCompatCheckedTextView>(R.id.textViewDirectionSell).run {
            isChecked = false
        }
    }

    /**
     * Unlike the Buy and Sell helpers, this one writes to the view model itself. That is why the
     * init path can normalize unknown values and why the "All" handler's own setDirection(null) is
     * a repeat.
     */
    private fun checkDirectionAll() {
        requireView().findViewById<AppCompatCheckedTextView>(R.id.textViewDirectionAll).run {
            isChecked = true
        }
        fiatOrderRecordsViewModel?.setDirection(null)
    }

    /**
     * Only sets the view. The caller is responsible for storing "0" in the view model.
     */
    private fun checkDirectionBuy() {
        requireView().findViewById<AppCompatCheckedTextView>(R.id.textViewDirectionBuy).run {
            isChecked = true
        }
    }

    private fun checkDirectionSell() {
        requireView().findViewById<AppCompatCheckedTextView>(R.id.textViewDirectionSell).run {
            isChecked = true
        }
    }

    /**
     * Mirrors initTradeDirection for the seven status options and the six codes listed below.
     */
    private fun initTradeStatus() {

        uncheckedAllStatus()

        // Status codes: 0 waiting pay, 1 waiting release, 2 done, 6 appealing, 8 time out, 9 cancelled
        when (fiatOrderRecordsViewModel?.status?.value) {
            "0" -> {
                checkedStatusWaitingPay()
            }
            "1" -> {
                checkedStatusWaitingRelease()
            }
            "2" -> {
                checkedStatusDone()
            }
            "6" -> {
                checkedStatusAppealing()
            }
            "8" -> {
                checkedStatusTimeOut()
            }
            "9" -> {
                checkedStatusCancelled()
            }
            else -> {
                // Covers null and any unlisted code. For example, a stored status "3" opens with
                // "All" checked, and checkedStatusAll sets the status to null.
                checkedStatusAll()
            }
        }
    }

    /**
     * Lists all seven status views. A new status option must also be added here, in
     * initTradeStatus, and in its own click handler, or two options could stay checked at once.
     */
    private fun uncheckedAllStatus() {
        requireView().findViewById<AppCompatCheckedTextView>(R.id.textViewStateAll).run {
            isChecked = false
        }
        requireView().findViewById<AppCompatCheckedTextView>(R.id.textViewStateAppealing).run {
            isChecked = false
        }
        requireView().findViewById<AppCompatCheckedTextView>(R.id.textViewStateWaitingPay).run {
            isChecked = false
        }
        requireView().findViewById<AppCompatCheckedTextView>(R.id.textViewStateWaitingRelease).run {
            isChecked = false
        }
        requireView().findViewById<AppCompatCheckedTextView>(R.id.textViewStateDone).run {
            isChecked = false
        }
        requireView().findViewById<AppCompatCheckedTextView>(R.id.textViewStateCancelled).run {
            isChecked = false
        }
        requireView().findViewById<AppCompatCheckedTextView>(R.id.textViewStateTimeOut).run {
            isChecked = false
        }
    }

    /**
     * As with checkDirectionAll, this helper also clears the view model status, so init and reset
     * both normalize to null through it.
     */
    private fun checkedStatusAll() {
        requireView().findViewById<AppCompatCheckedTextView>(R.id.textViewStateAll).run {
            isChecked = true
        }
        fiatOrderRecordsViewModel?.setStatus(null)
    }

    /**
     * Sets the view only. The matching click handler stores the code.
     */
    private fun checkedStatusWaitingPay() {
        requireView().findViewById<AppCompatCheckedTextView>(R.id.textViewStateWaitingPay).run {
            isChecked = true
        }
    }

    private fun checkedStatusWaitingRelease() {
        requireView().findViewById<AppCompatCheckedTextView>(R.id.textViewStateWaitingRelease).run {
            isChecked = true
        }
    }

    private fun checkedStatusDone() {
        requireView().findViewById<AppCompatCheckedTextView>(R.id.textViewStateDone).run {
            isChecked = true
        }
    }

    private fun checkedStatusCancelled() {
        requireView().findViewById<AppCompatCheckedTextView>(R.id.textViewStateCancelled).run {
            isChecked = true
        }
    }

    private fun checkedStatusTimeOut() {
        requireView().findViewById<AppCompatCheckedTextView>(R.id.textViewStateTimeOut).run {
            isChecked = true
        }
    }

    private fun checkedStatusAppealing() {
        requireView().findViewById<AppCompatCheckedTextView>(R.id.textViewStateAppealing).run {
            isChecked = true
        }
    }

    private fun subscribeButtonCancel() {
        // Cancel restores the defaults but leaves the dialog open, so the user can pick again or
        // confirm the reset.
        requireView().findViewById<Button>(R.id.buttonCancel).onClick {
            initOriginData()
        }
    }

    private fun subscribeButtonConfirm() {
        requireView().findViewById<Button>(R.id.buttonConfirm).onClick {
            filter()
        }
    }

    /**
     * By the time this runs, the view model already holds the selections, because every tap stored
     * its value. The query is started before dismiss so it happens even as the dialog goes away.
     */
    private fun filter(){
        fiatOrderRecordsViewModel?.queryRecords()
        dismiss()
    }

    /**
     * Overload taking only a manager. It always uses the fixed tag, so callers cannot supply a
     * different one.
     */
    override fun show(manager: FragmentManager) {
        show(manager, TAG_FIAT_ORDER_RECORDS_FILTER)
    }
}
