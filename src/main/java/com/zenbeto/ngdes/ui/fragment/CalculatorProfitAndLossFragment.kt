/*
 * Runs a contract profit-and-loss calculator screen. Four inputs (leverage, opening price, closing
 * price and order quantity) each have a text watcher that clamps or trims the entry, sets a filled
 * flag and calls setBtnCalculation. Only when all four flags are true does that method copy the
 * trimmed texts into the string fields and enable the calculate button, so the arithmetic reads
 * those copies rather than the live text. Pressing calculate fills the margin, profit-and-loss and
 * rate-of-return views from bond, profitAndLossNum and rateOfReturn, which combine the copies with
 * volumemultiple from the arguments. The radio group picks the buy or sell direction, and reset
 * empties the fields and flags.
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
import java.math.RoundingMode

class CalculatorProfitAndLossFragment : Fragment() {
    /**
     * Each of these four flags is true while its matching input is non-empty; setBtnCalculation
     * needs all four before it enables calculation.
     */
    private var isLever = false
    private var isStartPrice = false
    private var isClosePrice = false
    private var isStartNum = false
    /**
     * Starts as buy and changes only through the radio group; profitAndLossNum reverses its
     * subtraction on it.
     */
    private var isBuy = true
    /**
     * Maximum decimals accepted in both price fields, passed to formatEtNumDecimal2; Bundle.getInt
     * gives 0 when the key is absent.
     */
    var priceDecimals = 0
    /**
     * Trimmed copies of the inputs, refreshed only when all four fields are filled; the
     * calculations read these, not the EditTexts.
     */
    private var lever = ""
    private var startPrice = ""
    private var closePrice = ""
    private var startNum = ""
    /**
     * Contract multiplier used in margin and profit; an empty string when the argument is absent,
     * in which case bond returns its default "0".
     */
    var volumemultiple = ""
    /**
     * Cap for the leverage field; at -1 the leverage watcher skips both its upper and lower
     * clamping.
     */
    var maxLeverage = -1

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return View.inflate(context, R.layout.calculator_profit_and_loss, null)
    }


    /**
     * The view exists by now, so requireView in the argument reading and listener wiring below
     * does not throw.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        arguments?.let { bundle ->
            priceDecimals = bundle.getInt("EXTRA_PRICE_DECIMALS")
            volumemultiple = bundle.getString("EXTRA_VOLUMEMULTIPLE","")
        }

        // Calculate starts disabled because no field is filled yet.
        setBtnIsSelected(false)

        initClick()
    }

    // 重置
    fun clear() {
        // Emptying each EditText fires its watcher, which already clears that field's flag; the
        // explicit resets below repeat it. isBuy and the radio selection are left unchanged. The
        // catch swallows failures such as requireView throwing once the view is gone.
        try {
            requireView().findViewById<EditText>(R.id.profit_and_loss_lever).setText("")
            requireView().findViewById<EditText>(R.id.profit_and_start_price).setText("")
            requireView().findViewById<EditText>(R.id.profit_and_close_price).setText("")
            requireView().findViewById<EditText>(R.id.profit_and_start_num).setText("")

            requireView().findViewById<TextView>(R.id.profit_and_bond).setText("")
            requireView().findViewById<TextView>(R.id.profit_and_profit_and_loss_num).setText("")
            requireView().findViewById<TextView>(R.id.profit_and_rate_of_return).setText("")
            setBtnIsSelected(false)

            isLever = false
            isStartPrice = false
            isClosePrice = false
            isStartNum = false
        } catch (e: Exception) {}
    }

    private fun initClick() {
        requireView().findViewById<RadioGroup>(R.id.radioGroupCheckedNumber)
            .setOnCheckedChangeListener { _, checkedId ->
                when (checkedId) {
                    R.id.radioButton1 -> {
                        isBuy = true
                    }
                    R.id.radioButton2 -> {
                        isBuy = false
                    }
                }
            }

        requireView().findViewById<TextView>(R.id.profit_and_loss_reset_btn).onTap {
            clear()
        }

        //计算
        requireView().findViewById<Button>(R.id.profit_and_loss_calculation_btn).onTap {
            // Each press recomputes from the stored copies; rateOfReturn calls bond and
            // profitAndLossNum again on its own.
            requireView().findViewById<TextView>(R.id.profit_and_bond).apply {
                text = bond()
            }
            requireView().findViewById<TextView>(R.id.profit_and_profit_and_loss_num).apply {
                text = profitAndLossNum()
            }
            requireView().findViewById<TextView>(R.id.profit_and_rate_of_return).apply {
                // rateOfReturn already limits the value to two decimals; only the percent sign is
                // added here.
                text = rateOfReturn().formatDecimalNoComma(2) + "%"
            }
        }

        //杠杆监听
        requireView().findViewById<EditText>(R.id.profit_and_loss_lever).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // setText inside afterTextChanged re-enters this watcher with the clamped value,
                // which then passes the checks and refreshes the copy. Example with maxLeverage
                // 100: typing 150 becomes 100 with the cursor at the end.
                requireView().findViewById<EditText>(R.id.profit_and_loss_lever).text.toString().trim().apply {
                    isLever = this.isNotEmpty()
                    setBtnCalculation()
                    //判断是否大于最大杠杆
                    if (isNotEmpty() && maxLeverage != -1){
                        if (this.toInt() > maxLeverage){
                            requireView().findViewById<EditText>(R.id.profit_and_loss_lever).setText(maxLeverage.toString())
                            requireView().findViewById<EditText>(R.id.profit_and_loss_lever).setSelection(maxLeverage.toString().length)
                        }else if (this.toInt() < 1){
                            requireView().findViewById<EditText>(R.id.profit_and_loss_lever).setText("1")
                            requireView().findViewById<EditText>(R.id.profit_and_loss_lever).setSelection(1)
                        }
                    }
                }
            }
        })

        //起始价格监听
        requireView().findViewById<EditText>(R.id.profit_and_start_price).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // formatEtNumDecimal2 limits the text to priceDecimals; if that changed the text,
                // it is replaced, and the resulting re-entry takes the else branch, so the flag
                // and copy update only from accepted text.
                val str = requireView().findViewById<EditText>(R.id.profit_and_start_price).text.toString().trim()
                //判断小数点位数
                val toStr = str.formatEtNumDecimal2(priceDecimals)
                //输入框对比
                if (toStr != requireView().findViewById<EditText>(R.id.profit_and_start_price).text.toString().trim()){
                    requireView().findViewById<EditText>(R.id.profit_and_start_price).setText(toStr)
                    requireView().findViewById<EditText>(R.id.profit_and_start_price).setSelection(toStr.length)
                }else{
                    isStartPrice = requireView().findViewById<EditText>(R.id.profit_and_start_price).text.toString().isNotEmpty()
                    setBtnCalculation()
                }
            }
        })

        //结束价格监听
        requireView().findViewById<EditText>(R.id.profit_and_close_price).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Same trim-then-re-enter rule as the opening price, with the same priceDecimals
                // limit.
                val str = requireView().findViewById<EditText>(R.id.profit_and_close_price).text.toString().trim()
                //判断小数点位数
                val toStr = str.formatEtNumDecimal2(priceDecimals)
                //输入框对比
                if (toStr != requireView().findViewById<EditText>(R.id.profit_and_close_price).text.toString().trim()){
                    requireView().findViewById<EditText>(R.id.profit_and_close_price).setText(toStr)
                    requireView().findViewById<EditText>(R.id.profit_and_close_price).setSelection(toStr.length)
                }else{
                    isClosePrice = requireView().findViewById<EditText>(R.id.profit_and_close_price).text.toString().isNotEmpty()
                    setBtnCalculation()
                }
            }
        })

        //下单数量监听
        requireView().findViewById<EditText>(R.id.profit_and_start_num).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Clamps the quantity to 1 through 1,000,000; cursor position 7 is the length of
                // "1000000". Example: 2500000 becomes 1000000, and 0 becomes 1.
                requireView().findViewById<EditText>(R.id.profit_and_start_num).text.toString().trim().apply {
                    isStartNum = this.isNotEmpty()
                    setBtnCalculation()
                    if (isNotEmpty()){
                        if (this.toInt() > 1000000){
                            requireView().findViewById<EditText>(R.id.profit_and_start_num).setText("1000000")
                            requireView().findViewById<EditText>(R.id.profit_and_start_num).setSelection(7)
                        }else if (this.toInt() < 1){
                            requireView().findViewById<EditText>(R.id.profit_and_start_num).setText("1")
                            requireView().findViewById<EditText>(R.id.profit_and_start_num).setSelection(1)
                        }
                    }
                }
            }
        })


    }

    //设置计算按钮可以点击
    private fun setBtnCalculation() {
        // Copies are taken only when every flag is set, so a half-filled form keeps the previous
        // copies while the button is disabled.
        if (isLever && isStartPrice && isClosePrice && isStartNum){
            lever = requireView().findViewById<EditText>(R.id.profit_and_loss_lever).text.toString().trim()
            startPrice = requireView().findViewById<EditText>(R.id.profit_and_start_price).text.toString().trim()
            closePrice = requireView().findViewById<EditText>(R.id.profit_and_close_price).text.toString().trim()
            startNum = requireView().findViewById<EditText>(R.id.profit_and_start_num).text.toString().trim()
        }
        setBtnIsSelected(isLever && isStartPrice && isClosePrice && isStartNum)
    }

    //计算需要的保证金
    private fun bond():String{
        //计算公式:合约乘数X“开仓均价”X“下单数量”÷“杠杆倍数”，杠杆倍数越高，需要的保证金就越低
        var toStr = "0"
        try {
            // Example: price 100, quantity 2, multiplier 10 and leverage 20 give 100 × 2 × 10 ÷ 20
            // = 100. The quotient is kept to 8 decimals, rounding down, and formatted to 4. A
            // parse failure or zero leverage leaves "0".
            toStr = startPrice.toBigDecimal().multiply(startNum.toBigDecimal()).multiply(volumemultiple.toBigDecimal()).divide(lever.toBigDecimal(),8,RoundingMode.DOWN).toPlainString()
        }catch (e:Exception){}
        return toStr.formatDecimalNoComma(4)
    }

    //计算盈亏数量
    private fun profitAndLossNum():String{
        //买：计算公式:(结束价格-起始价格)*初始开仓量*合约乘数
        //卖：计算公式:(起始价格-结束价格)*初始开仓量*合约乘数
        val toStr: String
        if (isBuy){
            // BigDecimal arithmetic with no try block, unlike margin and rate. Buy example: (110 − 100)
            // × 2 × 10 = 200. Selling the same prices gives −200.
            toStr = closePrice.toBigDecimal().subtract(startPrice.toBigDecimal()).multiply(startNum.toBigDecimal()).multiply(volumemultiple.toBigDecimal()).toPlainString()
        }else{
            // Sell reverses the subtraction, so a falling price gives a positive result.
            toStr = startPrice.toBigDecimal().subtract(closePrice.toBigDecimal()).multiply(startNum.toBigDecimal()).multiply(volumemultiple.toBigDecimal()).toPlainString()
        }
        return toStr.formatDecimalNoComma(4)
    }

    //计算收益率
    private fun rateOfReturn():String{
        //计算公式:盈亏数量/保证金X 100%
        var toStr = "0"
        try {
            // Works on the formatted strings of both calculations. Example: profit 200 over margin
            // 100 gives 2 × 100 = 200. A margin of "0" makes divide throw, and the result stays
            // "0".
            toStr = profitAndLossNum().toBigDecimal().divide(bond().toBigDecimal(),8,RoundingMode.DOWN).multiply("100".toBigDecimal()).toPlainString()
        }catch (e:Exception){}
        return toStr.formatDecimalNoComma(2)
    }

    private fun setBtnIsSelected(isSelected : Boolean){
        // isSelected is always set to the inverse of isEnabled.
        requireView().findViewById<Button>(R.id.profit_and_loss_calculation_btn).isEnabled = isSelected
        requireView().findViewById<Button>(R.id.profit_and_loss_calculation_btn).isSelected = isSelected.not()
    }
}
