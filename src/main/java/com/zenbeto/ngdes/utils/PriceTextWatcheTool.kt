/*
 * Watches an EditText holding a price and rewrites invalid input in place, one correction per
 * pass. Each correction calls setEtText and returns; since setText on an EditText fires its
 * TextWatchers again, afterTextChanged then runs anew on the corrected text. Only when no rule
 * changes the text is foo called with it, so callers receive the normalized value. The market is
 * resolved on every call, from marketId or else GlobalValue.selectMarketId.
 */
package com.zenbeto.ngdes.utils

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import com.zenbeto.ngdes.GlobalValue
import timber.log.Timber

class PriceTextWatcheTool(
    val et: EditText,
    var marketId: String? = null,
    val foo: ((String) -> Unit)? = null
) :
    TextWatcher {

    override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(editText: Editable?) {
        val localMarket = marketId ?: GlobalValue.selectMarketId
        if (editText == null) return
        try {
            var s = editText.toString().trim()
            try {
                // Text that is neither empty, "." nor parseable as a number, e.g. "1-", exits with
                // no correction and no callback.
                if (s != "." && s.isNotEmpty()) {
                    s.toDouble()
                }
            } catch (e: Exception) {
                return
            }

            if (s.isNotEmpty()) {
                // 以小数点开头 则补为0.
                if (s.startsWith(".")) {
                    setEtText("0$s")
                    return
                }
                // 如果大于1e7 则转为1e7
                if (s.toDouble() > 1e7) {
                    val decimals = PriceDecimalsUtil.mapPriceDecimals[localMarket]!!
                    setEtText(formatDecimalNoComma("10000000", decimals))
                    return
                }
                // 如果小于0 则转为0
                if (s.toDouble() < 0) {
                    val decimals = PriceDecimalsUtil.mapPriceDecimals[localMarket]!!
                    setEtText(formatDecimalNoComma("0", decimals))
                    return
                }
                // 数字输入00 置为0
                if (s == "00") {
                    setEtText("0")
                    return
                }
                // 整数输入 去掉最前的0
                if (s.length > 1 && !s.contains(".")) {
                    if (s.toInt() == 0) {
                        setEtText("0")
                        return
                    }
                }
                // 当前小数点数据超过了限制的数据 就截取到限制的位数 最后一位使用输入的最后一个数字
                // 比如当前输入了 1.231 然后限制了小数点精度 变成了 1.23 但是再次输入了 4 被我们截取成为 1.2 然后又被我们变成了 1.23 这样最后数字异常了
                val checkDecimalResult = PriceDecimalsUtil.checkDecimalExceed(localMarket, s)
                // Replaces the last kept digit with the one just typed: with 2 decimals, typing
                // "4" after "1.23" gives "1.234", and if the formatted value is "1.23" the field
                // becomes "1.24".
                if (checkDecimalResult[1].toBoolean()) {
                    val lastChar = s.subSequence(s.length - 1, s.length)
                    s = checkDecimalResult[0]
                    s.subSequence(0, s.length - 1)
                    setEtText("${s.subSequence(0, s.length - 1)}$lastChar")
                    return
                }
            }
            foo?.invoke(s)
        } catch (e: Exception) {

        }
    }

    private fun setEtText(text: String) {
        try {
            et.setText(text)
            // Moves the cursor to the end so typing continues after the rewritten text.
            et.setSelection(text.length)
        } catch (e: Exception) {
            Timber.d("")
        }
    }

}
