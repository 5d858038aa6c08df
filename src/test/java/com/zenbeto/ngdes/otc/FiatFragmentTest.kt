package com.zenbeto.ngdes.otc

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.dialogs.SingleChoiceDialog
import org.junit.Assert.assertEquals
import org.junit.Test

/** The fiat tab lists the merchants' ads for each side and filters them by payment method. */
class FiatFragmentTest : FiatTestBase() {

    @Test
    fun listsTheAdsOfEachSideAndFiltersThemByPaymentMethod() {
        val main = fiatTab()
        // This FiatFragment holds the filter button and the Buy/Sell radio group.
        val fiat = main.supportFragmentManager.fragments.filterIsInstance<FiatFragment>().first()

        // adList(main, 1) is the list of direction "1" ads, which prices() sorts ascending.
        val buy = adList(main, 1).requireView().findViewById<RecyclerView>(R.id.recycleView)
        // waitFor retries until the list has rows; the prices must then match the book's in order.
        assertEquals(prices("1") { true }, waitFor { shownPrices(buy).takeIf { it.isNotEmpty() } })
        assertEquals("Buy fiat", rows(buy, R.id.buttonTrade)[0].findViewById<TextView>(R.id.buttonTrade).text)

        // Payment filter: the fourth choice is WeChat Pay (payment code "2").
        tap(fiat.requireView().findViewById(R.id.fiatImageViewFilter))
        val filter = shown<SingleChoiceDialog> { fiat.childFragmentManager }
        // Waits until all four filter choices are laid out.
        val choices = waitFor { filter.requireView().findViewById<RecyclerView>(R.id.recycleView).takeIf { it.childCount == 4 } }
        choices.getChildAt(3).performClick()
        val wechat = prices("1") { "2" in it }
        // The list reloads after filtering, so it is waited for until it holds the WeChat-only
        // prices.
        assertEquals(wechat, waitFor { shownPrices(buy).takeIf { it == wechat } })

        // The Sell tab lists the ads the user can sell to.
        find(fiat.requireView().findViewById(R.id.fiatContextRadioGroup)) { it is TextView && it.text == "Sell" }!!.performClick()
        // After the switch, adList(main, 0) holds the direction "0" ads, which prices() sorts
        // descending.
        val sell = adList(main, 0).requireView().findViewById<RecyclerView>(R.id.recycleView)
        assertEquals(prices("0") { true }, waitFor { shownPrices(sell).takeIf { it.isNotEmpty() } })
        // The trade button's label must follow the side.
        assertEquals("Sell fiat", rows(sell, R.id.buttonTrade)[0].findViewById<TextView>(R.id.buttonTrade).text)
    }

    @Test
    fun eachAdShowsTheIconsOfItsPaymentMethods() {
        val buy = adList(fiatTab(), 1).requireView().findViewById<RecyclerView>(R.id.recycleView)
        // The row is found by its price, so it is the same ad wherever it sits in the list.
        val row = waitFor { rows(buy, R.id.buttonTrade).firstOrNull { it.findViewById<TextView>(R.id.textViewPrice).text == "7.15 CNY" } }
        // That ad takes a bank card and Alipay, not WeChat Pay.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.GONE),
            listOf(R.id.imageViewBankCard, R.id.imageViewAlipay, R.id.imageViewWechat).map { row.findViewById<View>(it).visibility })
    }

    /**
     * Builds the expected price texts: ads of the given direction with volume left and an accepted
     * payment, sorted up for "1" and down otherwise. For example, sell prices 7.10 and 7.20 give
     * ["7.20 CNY", "7.10 CNY"]. BigDecimal's toString keeps the scale, so 7.15 prints as "7.15".
     */
    private fun prices(direction: String, payments: (List<String>) -> Boolean) = book.ads
        .filter { it.direction == direction && it.volume.signum() > 0 && payments(it.payments) }
        .sortedBy { if (direction == "1") it.price else it.price.negate() }.map { "${it.price} CNY" }

    /**
     * Price texts of the list's rows, in the order rows() returns them.
     */
    private fun shownPrices(list: RecyclerView) = rows(list, R.id.buttonTrade).map { it.findViewById<TextView>(R.id.textViewPrice).text.toString() }

    /**
     * Depth-first search that tests each view before its children and returns the first match. It
     * returns null when nothing in the tree matches.
     */
    private fun find(view: View, match: (View) -> Boolean): View? = if (match(view)) view
        else (view as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().mapNotNull { find(g.getChildAt(it), match) }.firstOrNull() }
}
