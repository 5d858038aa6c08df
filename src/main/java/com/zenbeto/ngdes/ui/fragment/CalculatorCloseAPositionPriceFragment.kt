/*
 * Computes the price at which a position would be force-closed, from an open price, a quantity and
 * an available margin amount. Three text watchers normalize each field, set that field's filled
 * flag and call setBtnCalculation. Once all three flags are set, setBtnCalculation copies the
 * trimmed texts into startPrice, startNum and availablePrice and enables the calculation button.
 * Tapping the button runs forceClosePrice on those copies in the direction held by isBuy and shows
 * the result formatted to priceDecimals.
 */
package com.zenbeto.ngdes.ui.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.utils.formatDecimalNoComma
import com.zenbeto.ngdes.utils.formatEtNumDecimal2
import java.math.BigDecimal
import java.math.RoundingMode

class CalculatorCloseAPositionPriceFragment : Fragment() {

    /**
     * Filled flags, one per input field. Each is true when its field is non-empty after
     * formatting, and all three together gate both the copy of the inputs and the button.
     */
    private var isStartPrice = false
    private var isStartNum = false
    private var isAvailablePrice = false

    /**
     * Read from the arguments bundle in onActivityCreated. Without a bundle it stays 0 and
     * volumemultiple stays "", and the empty multiplier then makes every calculation fall back to
     * "0".
     */
    var priceDecimals = 0
    /**
     * Starts as buy and changes only when the radio group reports radioButton1 or radioButton2;
     * any other checked id leaves it as it was.
     */
    private var isBuy = true
    /**
     * These copies are refreshed only while all three flags are true, so they can hold older text
     * after a field is emptied; the button is disabled in that state.
     */
    private var startPrice = ""
    private var startNum = ""
    private var availablePrice = ""

    var volumemultiple: String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return View.inflate(context, R.layout.calculator_close_a_position_price, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The button is disabled before any input exists; this needs the view, which onCreateView
        // has already returned by now.
        setBtnIsSelected(false)
        arguments?.let {
            priceDecimals = it.getInt("EXTRA_PRICE_DECIMALS")
            volumemultiple = it.getString("EXTRA_VOLUMEMULTIPLE", "")
        }
        initEt()
        initClick()
    }


    fun clear() {
        // Each setText("") re-enters that field's watcher, which already clears its flag and
        // disables the button. The explicit resets below set the same state directly. requireView
        // throws when there is no view, and the catch turns that case into a no-op.
        try {
            requireView().findViewById<EditText>(R.id.close_a_position_price_start_price).setText("")
            requireView().findViewById<EditText>(R.id.close_a_position_price_start_num).setText("")
            requireView().findViewById<EditText>(R.id.close_a_position_price_available_price).setText("")
            requireView().findViewById<TextView>(R.id.close_a_position_price_close_price).text = ""
            setBtnIsSelected(false)
            isStartPrice = false
            isStartNum = false
            isAvailablePrice = false
        } catch (_: Exception) {
        }
    }

    private fun initClick() {

        requireView().findViewById<TextView>(R.id.close_a_position_price_reset_btn).onTap { clear() }

        requireView().findViewById<Button>(R.id.close_a_position_price_calculation_btn).onTap {
            val closePriceText = requireView().findViewById<TextView>(R.id.close_a_position_price_close_price)
            // forceClosePrice already rounds to 4 decimals, and this rounds again to the
            // instrument's priceDecimals.
            closePriceText.text = forceClosePrice().formatDecimalNoComma(priceDecimals)
        }

        requireView().findViewById<RadioGroup>(R.id.radioGroupCheckedNumber).setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                when (checkedId) {
                    R.id.radioButton1 -> {
                        isBuy = true
                    }
                    R.id.radioButton2 -> {
                        isBuy = false
                    }
                }
            }
        })
    }

    private fun initEt() {
        requireView().findViewById<EditText>(R.id.close_a_position_price_start_price).addTextChangedListener(object : TextWatcher {
            // When the formatted text differs from the field, the field is rewritten and the
            // cursor moved to the end. That setText re-enters this watcher, and the flag and
            // button are updated on the pass where the text already matches its formatted form.
            override fun afterTextChanged(s: Editable?) {
                val editText = requireView().findViewById<EditText>(R.id.close_a_position_price_start_price)
                val eas = editText.text.toString()
                val trim = eas.trim()
                val formatEtNum = trim.formatEtNumDecimal2(priceDecimals)
                // Comparing against the trimmed text means surrounding spaces alone never cause a
                // rewrite.
                if (formatEtNum == requireView().findViewById<EditText>(R.id.close_a_position_price_start_price).text.toString().trim()) {
                    isStartPrice = requireView().findViewById<EditText>(R.id.close_a_position_price_start_price).text.toString().isNotEmpty()
                    this@CalculatorCloseAPositionPriceFragment.setBtnCalculation()
                } else {
                    requireView().findViewById<EditText>(R.id.close_a_position_price_start_price).setText(formatEtNum)
                    requireView().findViewById<EditText>(R.id.close_a_position_price_start_price).setSelection(formatEtNum.length)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        requireView().findViewById<EditText>(R.id.close_a_position_price_start_num).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val eas = requireView().findViewById<EditText>(R.id.close_a_position_price_start_num).text.toString()
                var trim = eas.trim()
                // The flag is set from the text before clamping, but clamping never empties a
                // non-empty field, so the flag stays correct. For example, "0.5" becomes "1" and
                // "2000000" becomes "1000000". The rewrite re-enters this watcher with an in-range
                // value, so no further rewrite happens.
                isStartNum = trim.isNotEmpty()
                // Clamp the quantity to the range 1..1000000
                if (trim.isNotEmpty()) {
                    if (trim.toFloat() > 1000000) {
                        requireView().findViewById<EditText>(R.id.close_a_position_price_start_num).setText("1000000")
                        trim = "1000000"
                    } else if (trim.toFloat() < 1) {
                        requireView().findViewById<EditText>(R.id.close_a_position_price_start_num).setText("1")
                        trim = "1"
                    }
                    // The cursor is moved to the end even when no clamping occurred.
                    requireView().findViewById<EditText>(R.id.close_a_position_price_start_num).setSelection(trim.length)
                }
                setBtnCalculation()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // Works the same way as the start-price watcher and uses the same priceDecimals.
        requireView().findViewById<EditText>(R.id.close_a_position_price_available_price).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val editText = requireView().findViewById<EditText>(R.id.close_a_position_price_available_price)
                val eas = editText.text.toString()
                val trim = eas.trim()
                val formatEtNum = trim.formatEtNumDecimal2(priceDecimals)
                if (formatEtNum == requireView().findViewById<EditText>(R.id.close_a_position_price_available_price).text.toString().trim()) {
                    isAvailablePrice = requireView().findViewById<EditText>(R.id.close_a_position_price_available_price).text.toString().isNotEmpty()
                    this@CalculatorCloseAPositionPriceFragment.setBtnCalculation()
                } else {
                    requireView().findViewById<EditText>(R.id.close_a_position_price_available_price).setText(formatEtNum)
                    requireView().findViewById<EditText>(R.id.close_a_position_price_available_price).setSelection(formatEtNum.length)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    private fun setBtnCalculation() {
        // The copies are taken only when all three fields are filled, so forceClosePrice works on
        // a complete set of inputs.
        if (isStartPrice && isStartNum && isAvailablePrice) {
            val editText = requireView().findViewById<EditText>(R.id.close_a_position_price_start_price)
            val eas = editText.text.toString()
            startPrice = eas.trim()
            val editText1 = requireView().findViewById<EditText>(R.id.close_a_position_price_start_num)
            val eas1 = editText1.text.toString()
            startNum = eas1.trim()
            val editText2 = requireView().findViewById<EditText>(R.id.close_a_position_price_available_price)
            val eas2 = editText2.text.toString()
            availablePrice = eas2.trim()
        }
        // The button state is recomputed on every call, so emptying any field disables it again.
        setBtnIsSelected(isStartPrice && isStartNum && isAvailablePrice)
    }

    // Open price shifted by the available margin per unit (quantity times contract multiplier); "0" on invalid input
    private fun forceClosePrice(): String {
        // Per-unit margin is availablePrice / (startNum × volumemultiple), truncated to 8
        // decimals. Buy: 100 / (2 × 10) = 5, plus 50 gives 55. Sell: 50 − 5 = 45. A zero divisor
        // or non-numeric text throws, and the exception leaves price at "0".
        val closePrice = if (isBuy) {
            var price = "0"
            try {
                price = BigDecimal(availablePrice).divide(BigDecimal(startNum).multiply(BigDecimal(volumemultiple)), 8, RoundingMode.DOWN).add(BigDecimal(startPrice)).toPlainString()
            } catch (e: Exception) {
            }
            // Both branches format to 4 decimals before the caller applies priceDecimals.
            price.formatDecimalNoComma(4)
        } else {
            var price = "0"
            try {
                price = BigDecimal(startPrice).subtract(BigDecimal(availablePrice).divide(BigDecimal(startNum).multiply(BigDecimal(volumemultiple)), 8, RoundingMode.DOWN)).toPlainString()
            } catch (e: Exception) {
            }
            price.formatDecimalNoComma(4)
        }
        return closePrice

    }

    /**
     * isSelected is always the inverse of isEnabled, so the disabled button carries the selected
     * state.
     */
    private fun setBtnIsSelected(isBoolean: Boolean) {
        requireView().findViewById<Button>(R.id.close_a_position_price_calculation_btn).isEnabled = isBoolean
        requireView().findViewById<Button>(R.id.close_a_position_price_calculation_btn).isSelected = !isBoolean
    }
}
