/*
 * Shows a searchable list of country codes and returns the tapped entry to the calling activity as
 * its result. init sets up the empty view and adapter, registers the LiveData observers and widget
 * listeners, and only then asks the view model to load the codes. Each text change filters the
 * view model's loaded country list in memory. Tapping a row puts the code and the whole bean into
 * the result intent and finishes.
 */
package com.zenbeto.ngdes.ui.activity

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.adapter.SelectCountryCodeAdapter
import com.zenbeto.ngdes.base.SkinBaseActivity
import com.zenbeto.ngdes.bean.SelectCountryCodeBean
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.model.SelectCountryCodeViewModel
import com.zenbeto.ngdes.utils.onClick
import com.zenbeto.ngdes.views.EmptyViewModel
import kotlinx.android.synthetic.main.select_country_code_layout.*
import net.yslibrary.android.keyboardvisibilityevent.util.UIUtil

class SelectCountryCodeActivity : SkinBaseActivity() {

    companion object {
        val SELECT_COUNTRY_CODE = 12
        /**
         * These two keys are the result extras written in setOnItemClickListener, so a caller
         * reads the outcome under them.
         */
        val COUNTRY_CODE = "COUNTRY_CODE"
        val COUNTRY_BEAN = "COUNTRY_BEAN"
    }

    /**
     * Stays null if creating EmptyViewModel throws in initMyPosition; every use goes through ?.
     * and then shows no empty state.
     */
    private var emptyViewModel: EmptyViewModel? = null

    //List adapter
    private val adapter: SelectCountryCodeAdapter by lazy { SelectCountryCodeAdapter(arrayListOf(), this::setOnItemClickListener) }

    //ViewModel
    private val viewModel: SelectCountryCodeViewModel by lazy { getViewModel(this, SelectCountryCodeViewModel::class.java) }

    override fun setLayout() = R.layout.select_country_code_layout

    override fun init() {
        initMyPosition()

        viewModelListener()

        widgetListener()

        getCountryCode()
    }

    /**
     * Moving focus to the list ends the search field's focus, which also hides the cancel button.
     * Clearing the text last fires afterTextChanged, which re-runs screenList with an empty query.
     */
    private fun searchCancel() {
        select_country_cancel_btn.visibility = View.GONE
        recyclerView.requestFocus()
        UIUtil.hideKeyboard(this, select_country_search_et)
        select_country_search_et.setText("")
    }

    private fun widgetListener() {
        select_country_back.onClick {
            finish()
        }

        select_country_search_delete.onClick {
            select_country_search_et.setText("")
        }

        // The cancel button's visibility doubles as the "search is active" flag that the scroll
        // listener reads.
        select_country_search_et.setOnFocusChangeListener { v, hasFocus ->
            select_country_cancel_btn.visibility = if (hasFocus) View.VISIBLE else View.GONE
        }

        select_country_cancel_btn.onTap {
            searchCancel()
        }

        select_country_search_et.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The trimmed text drives the filter, but the untrimmed text drives the delete
                // icon. So typing only spaces keeps the icon visible while filtering with an empty
                // query.
                val text = select_country_search_et.text.toString()
                screenList(text.trim())

                select_country_search_delete.visibility = if (text.isEmpty()) View.GONE else View.VISIBLE
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Only the start of a user drag hides the keyboard, not a fling or settle. It does
                // so only while the cancel button shows that search has focus.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (select_country_cancel_btn.visibility == View.VISIBLE) {
                        UIUtil.hideKeyboard(this@SelectCountryCodeActivity, select_country_search_et)
                        recyclerView.requestFocus()
                    }
                }
            }
        })
    }

    /**
     * Matching is a case-sensitive substring test on content, so "Tai" matches "Taiwan" but "tai"
     * does not. With nothing loaded, the adapter is left unchanged and only the empty view is
     * shown.
     */
    private fun screenList(str: String) {
        if (viewModel.country.size > 0) {
            setData(viewModel.country.filter { it.content.contains(str) })
        } else {
            emptyViewModel?.showEmptyView(getString(R.string.errorMessageNoData))
        }
    }

    private fun getCountryCode() {
        viewModel.getCountryCode()
    }

    private fun initMyPosition() {
        try {
            // Exceptions here are swallowed, leaving emptyViewModel null. The adapter starts
            // empty, and the no-data view shows until countryCodeUpdate delivers.
            emptyViewModel = EmptyViewModel(LayoutInflater.from(this), recycler_view_layout)
        } catch (e: Exception) {

        }
        recyclerView.adapter = adapter
        emptyViewModel?.showEmptyView(getString(R.string.errorMessageNoData))
    }

    //點擊事件
    private fun setOnItemClickListener(selectCountryCodeBean: SelectCountryCodeBean) {
        val intent = Intent()
        intent.putExtra(COUNTRY_CODE, selectCountryCodeBean.code)
        // The bean is passed as an intent extra, so SelectCountryCodeBean must be Serializable or
        // Parcelable for this overload to resolve.
        intent.putExtra(COUNTRY_BEAN, selectCountryCodeBean)

        setResult(Activity.RESULT_OK, intent)

        finish()
    }

    /**
     * The adapter receives the list even when it is empty, which clears rows left from an earlier
     * filter.
     */
    private fun setData(data: List<SelectCountryCodeBean>) {
        if (data.size > 0) {
            emptyViewModel?.hideEmptyView()
        } else {
            emptyViewModel?.showEmptyView(getString(R.string.errorMessageNoData))
        }

        adapter.setData(data)
    }

    private fun viewModelListener() {
        viewModel.progressUpdate.observe(this, Observer { dismissProgressUpdate ->
            if (dismissProgressUpdate) {
                progressShow()
            } else {
                progressDismis()
            }
        })

        viewModel.countryCodeUpdate.observe(this, Observer { countryCodeUpdate ->
            if (countryCodeUpdate) {
                // Only a true update refreshes the list, and it shows the full unfiltered list
                // even if search text is present.
                setData(viewModel.country)
            }
        })
    }
}
