/*
 * A calculator screen that computes a forced-close price for a buy or sell position from three
 * inputs: start price, position count and a target amount. Each input's text watcher normalizes
 * the typed text and records whether the field is non-empty. It then calls setBtnCalculation,
 * which copies the three trimmed values into fields and enables the calculate button only when all
 * three are filled. Tapping calculate runs closePrice on those copied values and shows the
 * formatted result. Reset clears the fields, flags and copied values, and arguments supply the
 * price decimals and the contract multiplier.
 */
package com.zenbeto.ngdes.ui.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.utils.formatDecimalNoComma
import com.zenbeto.ngdes.utils.formatEtNumDecimal2
import kotlinx.android.synthetic.main.calculator_force_close_a_position.view.*
import java.math.BigDecimal
import java.math.RoundingMode

class CalculatorForceCloseAPositionFragment : Fragment() {
    /**
     * Decimal places used both to normalize the start-price input and to format the shown result;
     * stays 0 when no arguments are given.
     */
    var priceDecimals: Int = 0
    private var isBuy = true
    /**
     * Each flag records whether its input is non-empty, and the calculate button is enabled only
     * when all three are true.
     */
    private var isStartPrice = false
    private var isStartNum = false
    private var isAvailablePrice = false
    /**
     * These values are copied from the inputs only when all three flags are true, and closePrice
     * reads these copies rather than the views.
     */
    private var startPrice = ""
    private var startNum = ""
    private var availablePrice = ""

    /**
     * 1张合约的数量
     */
    var volumemultiple = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = View.inflate(context, R.layout.calculator_force_close_a_position, null)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The calculate button starts disabled because nothing has been entered yet.
        setBtnIsSelected(false)

        arguments?.let {
            priceDecimals = it.getInt("EXTRA_PRICE_DECIMALS")
            volumemultiple = it.getString("EXTRA_VOLUMEMULTIPLE", "")
        }

        // Both setup calls use requireView, which works here because onActivityCreated runs after
        // onCreateView has returned the inflated layout.
        initEt()
        initClick()
    }

    /**
     * Can be called from outside; any exception, such as requireView throwing when the view is
     * gone, is swallowed and the reset is skipped. Setting the inputs to "" also fires their
     * watchers, which clear the flags before the explicit resets below.
     */
    fun clear() {
        try {
            requireView().force_close_a_position_start_price.setText("")
            requireView().force_close_a_position_start_num.setText("")
            requireView().force_close_a_position_target_revenue.setText("")
            requireView().force_close_a_position_force_close.text = ""
            setBtnIsSelected(false)
            isStartPrice = false
            isStartNum = false
            isAvailablePrice = false
            startPrice = ""
            startNum = ""
            availablePrice = ""
        } catch (e: Exception) {
        }
    }

    private fun initClick() {
        requireView().force_close_a_position_reset_btn.onTap {
            clear()
        }
        requireView().force_close_a_position_calculation_btn.onTap {
            // closePrice already returns text formatted to 4 decimals; it is formatted again here
            // with priceDecimals.
            requireView().force_close_a_position_force_close.text = closePrice().formatDecimalNoComma(priceDecimals)
        }
        // isBuy starts as true, and any checked id other than the two buttons leaves it unchanged.
        requireView().radioGroupCheckedNumber.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.radioButton1 -> {
                    isBuy = true
                }
                R.id.radioButton2 -> {
                    isBuy = false
                }
            }
        }
    }

    private fun initEt() {
        requireView().force_close_a_position_start_price.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // When normalizing changes the text, setText fires this watcher again with the new
                // text. That second pass finds both strings equal and updates the flag, so the
                // flag and button only follow stable text.
                val newText = requireView().force_close_a_position_start_price.text.toString().trim().formatEtNumDecimal2(priceDecimals)
                val beforeText = requireView().force_close_a_position_start_price.text.toString().trim()
                if (newText != beforeText) {
                    requireView().force_close_a_position_start_price.setText(newText)
                    requireView().force_close_a_position_start_price.setSelection(newText.length)
                } else {
                    isStartPrice = requireView().force_close_a_position_start_price.text.toString().isNotEmpty()
                    setBtnCalculation()
                }
            }
        })
        requireView().force_close_a_position_start_num.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // The flag and the copy are updated before clamping to the range 1..1000000. For
                // example, typing "0" is replaced by "1", and the watcher runs again to copy "1".
                val beforeText = requireView().force_close_a_position_start_num.text.toString().trim()
                isStartNum = beforeText.isNotEmpty()
                setBtnCalculation()

                if (beforeText.isNotEmpty()) {
                    if (beforeText.toInt() > 1000000) {
                        requireView().force_close_a_position_start_num.setText("1000000")
                        requireView().force_close_a_position_start_num.setSelection(1000000.toString().length)
                    } else if (beforeText.toInt() < 1) {
                        requireView().force_close_a_position_start_num.setText("1")
                        requireView().force_close_a_position_start_num.setSelection(1.toString().length)
                    }
                }
            }
        })
        requireView().force_close_a_position_target_revenue.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // The target amount is normalized to a fixed 4 decimals, whatever priceDecimals
                // is.
                val newText =
                    requireView().force_close_a_position_target_revenue.text.toString().trim().formatEtNumDecimal2(4)
                val beforeText =
                    requireView().force_close_a_position_target_revenue.text.toString().trim()

                if (newText != beforeText) {
                    requireView().force_close_a_position_target_revenue.setText(newText)
                    requireView().force_close_a_position_target_revenue.setSelection(newText.length)
                } else {
                    isAvailablePrice =
                        requireView().force_close_a_position_target_revenue.text.toString().isNotEmpty()
                    setBtnCalculation()
                }
            }
        })
    }

    private fun setBtnCalculation() {
        // If any input is empty, the earlier copies are kept and the button is disabled.
        if (isStartPrice && isStartNum && isAvailablePrice) {
            startPrice =
                requireView().force_close_a_position_start_price.text.toString().trim()
            startNum =
                requireView().force_close_a_position_start_num.text.toString().trim()
            availablePrice =
                requireView().force_close_a_position_target_revenue.text.toString().trim()
        }
        setBtnIsSelected(isStartPrice && isStartNum && isAvailablePrice)
    }

    /**
     * For a buy: (A − P·N·M) / (N·M·(0.0056 − 1)). With A=10, P=100, N=1 and M=1, this is −90 /
     * −0.9944 ≈ 90.5068. For a sell: (A + P·N·M) / (N·M·1.0056), so 110 / 1.0056 ≈ 109.3874.
     */
    private fun closePrice(): String {
        return if (isBuy) {
            /*
            (可用价格-起始价格 * 持仓数量*合约乘数) / (持仓数量 * 合约乘数*(0.0006+0.005-1))
             */
            val availableSize =
                availablePrice.toBigDecimal() - startPrice.toBigDecimal() * startNum.toBigDecimal() * volumemultiple.toBigDecimal()
            val size =
                startNum.toBigDecimal() * volumemultiple.toBigDecimal() * (0.0006.toBigDecimal() + 0.005.toBigDecimal() - 1.toBigDecimal())
            val result =
                try {
                    // The quotient is truncated toward zero at 8 decimals. Only the division is
                    // inside the try, so a zero divisor (N·M = 0) gives "0".
                    availableSize.divide(size, 8, RoundingMode.DOWN).toPlainString()
                } catch (e: Exception) {
                    "0"
                }
            result.formatDecimalNoComma(4)
        } else {
            /*
            (可用价格+起始价格 * 持仓数量*合约乘数) / (持仓数量 * 合约乘数*(0.0006+0.005+1))
             */
            val availableSize =
                availablePrice.toBigDecimal() + startPrice.toBigDecimal() * startNum.toBigDecimal() * volumemultiple.toBigDecimal()
            val size =
                startNum.toBigDecimal() * volumemultiple.toBigDecimal() * (0.0006.toBigDecimal() + 0.005.toBigDecimal() + 1.toBigDecimal())
            val result =
                try {
                    availableSize.divide(size, 8, RoundingMode.DOWN).toPlainString()
                } catch (e: Exception) {
                    "0"
                }
            result.formatDecimalNoComma(4)
        }
    }

    /**
     * Enabled and selected are set opposite to each other, so the button is selected exactly when
     * it is disabled.
     */
    private fun setBtnIsSelected(isSelected: Boolean) {
        requireView().force_close_a_position_calculation_btn.isEnabled = isSelected
        requireView().force_close_a_position_calculation_btn.isSelected = !isSelected
    }


}
