/*
 * Shows a pageable list of fiat OTC orders for one coin and one trade direction, and starts the
 * buy or sell flow when a row is tapped. Lists load through OrderViewModel, using a query
 * condition built by an activity-scoped FiatFilterViewModel that the host activity's other
 * fragments can also reach. A tap runs account checks in trade, then checkUserstates fetches the
 * KYC status and either opens the trade dialogs or a checklist of missing setup steps.
 * FiatTradeViewModel reports back through LiveData: a finished trade opens the record detail or
 * refreshes, and a positive detection result either continues with the held order or offers to
 * open an order already in progress.
 */
package com.zenbeto.ngdes.otc

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.zenbeto.ngdes.NgdesApplication
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.apis.Header
import com.zenbeto.ngdes.bean.EntrustmentInfoBean
import com.zenbeto.ngdes.defaultErrorAction
import com.zenbeto.ngdes.dialogs.GoSettingDialog
import com.zenbeto.ngdes.dialogs.PerfectTransactionInformation
import com.zenbeto.ngdes.dialogs.VerifyOfPassDialog
import com.zenbeto.ngdes.experimental.onLoadMore
import com.zenbeto.ngdes.experimental.onRefresh
import com.zenbeto.ngdes.model.service.HttpService
import com.zenbeto.ngdes.ui.activity.IdentityAuthenticationExhibitionActivity
import com.zenbeto.ngdes.utils.Preferences
import com.zenbeto.ngdes.utils.SingleSchedulerManger
import com.zenbeto.ngdes.utils.ToastUtil
import com.zenbeto.ngdes.utils.boundCapitalPassword
import com.zenbeto.ngdes.utils.boundPhoneNo
import com.zenbeto.ngdes.utils.checkAccountLimit
import com.zenbeto.ngdes.utils.checkAssetPassword
import com.zenbeto.ngdes.utils.openAccountDialog
import com.zenbeto.ngdes.utils.signin
import com.zenbeto.ngdes.utils.subscribeBy
import com.zenbeto.ngdes.utils.toast
import com.zenbeto.ngdes.views.EmptyViewModel
import com.zenbeto.ngdes.views.MSwipeRefreshLayout
import com.zenbeto.ngdes.views.listview.LoadRecyclerView
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class FiatOrderListFragment : Fragment() {

    companion object {
        /**
         * The direction is stored under the literal key "TAG_TRADE_POSITION", which onCreate reads
         * back with the same key.
         */
        fun instance(coin: String, direction: Int): FiatOrderListFragment {
            val fragment = FiatOrderListFragment()

            val args = Bundle()
            args.putString(ARGUMENTS_COIN, coin)
            args.putInt("TAG_TRADE_POSITION", direction)
            fragment.arguments = args
            return fragment
        }

        const val ARGUMENTS_COIN = "ARGUMENTS_COIN"
    }

    /**
     * Built lazily from this fragment, so the AutoDispose subscription in getKycLevel ends with
     * the fragment's lifecycle.
     */
    private val scopeProvider: AndroidLifecycleScopeProvider by lazy {
        AndroidLifecycleScopeProvider.from(this)
    }
    //付款方式，默认为空，表示全部
    private var curPayments: String? = ""
    private var coin: String? = "USDT"
    /**
     * A value of 0 takes the sell path (warning dialog, then password check); any other value
     * takes the buy path. It is also compared with the filter view model's tradeDirection.
     */
    var direction: Int = 1
    private val viewModel by lazy {
        ViewModelProviders.of(this).get(OrderViewModel::class.java)
    }
    /**
     * Scoped to the activity so filter state is shared across fragments; lazy keeps the first
     * result, so a null from a first read while detached would stay null.
     */
    private val fiatFilterViewModel by lazy {
        activity?.let {
            ViewModelProviders.of(it).get(FiatFilterViewModel::class.java)
        }
    }
    private val fiatTradeViewModel by lazy {
        ViewModelProviders.of(this).get(FiatTradeViewModel::class.java)
    }
    /**
     * Pairs the EmptyViewModel with the root view it was built on, so a new view after view
     * recreation gets a new instance.
     */
    private var emptyViewModelHolder: Pair<View, EmptyViewModel>? = null
    private val emptyViewModel: EmptyViewModel
        get() {
            // Requires a live view; the getter throws if called before onCreateView or after the
            // view is destroyed.
            val root = view!!
            emptyViewModelHolder?.let { if (it.first === root) return it.second }
            return EmptyViewModel(layoutInflater, root.findViewById(R.id.layoutRoot))
                    .also { emptyViewModelHolder = root to it }
        }
    /**
     * Order held while fiatTradeViewModel.detectedOrder runs; the detectResult observer consumes
     * it and sets it back to null.
     */
    var curOrder : EntrustmentInfoBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The fallbacks match the field defaults, so a missing argument behaves like an unset one.
        arguments?.let {
            coin = it.getString(ARGUMENTS_COIN, "USDT")
            direction = it.getInt("TAG_TRADE_POSITION", 1)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_recycleview_swiprefresh, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The recycler and its adapter are set up before the observers, because the
        // needRefreshData observer notifies that adapter.
        initRecyclerView()

        subscribeFilterViewModel()
        subscribeDataSource()

        subscribeSwipeRefresh()

        subscribeTradeViewModel()
    }


    private fun initData(){
        refresh()
    }

    override fun onResume() {
        super.onResume()
                // Reloads the first page on every resume, so returning from the detail or settings
                // screens shows fresh data.
                initData()
    }

    private fun subscribeTradeViewModel() {
        with(fiatTradeViewModel) {
            isDone.observe(viewLifecycleOwner, Observer { done ->
                if (done) {
                    // A finished trade with a known order id opens its detail; without one, the
                    // list is reloaded instead.
                    val oid = orderIdData.value
                    if (oid != null) {
                        toRecordDetail(oid)
                    } else {
                        refresh()
                    }

                    // Clears the id so a later completion without an id does not reopen a stale
                    // order.
                    orderIdData.value = null
                }
            })

            message.observe(viewLifecycleOwner, Observer {
                if (it != null) toast(it)
            })

            detectResult.observe(viewLifecycleOwner, Observer {result->
                if(result){
                    // An empty curOrderID means no order is in progress, so the held order
                    // continues into the setup checks; otherwise the user is offered that order's
                    // detail. A false result does nothing.
                    if(curOrderID.isNullOrEmpty()){
                        curOrder?.let { order ->
                            checkUserstates(order)
                        }
                        curOrder = null

                    }else{
                        curOrderID?.let { oid ->
                            GoSettingDialog.newInstance(
                                    getString(R.string.tips_fiat_trade_processing),
                                    R.string.label_go_to_check
                            ) {
                                if (it) {
                                    //进入详情页面
                                    toRecordDetail(oid.toLong())
                                }

                            }.show(childFragmentManager)
                        }
                    }
                }
            })
        }
    }

    private fun toRecordDetail(l: Long) {
        val it = Intent(activity, FiatOrderRecordDetailActivity::class.java)
        // The id goes in as a Long under "EXTRA_ORDER_ID".
        it.putExtra("EXTRA_ORDER_ID", l)
        startActivity(
                it
        )
    }

    private fun subscribeSwipeRefresh(){
        val swipeRefresh = view!!.findViewById<MSwipeRefreshLayout>(R.id.swipeRefreshLayout)
        swipeRefresh.onRefresh {
            refresh()
        }
    }

    private fun subscribeFilterViewModel() {
        fiatFilterViewModel?.run {
            filterFlag?.observe(viewLifecycleOwner, Observer {
                // Only the fragment whose direction equals the filter's tradeDirection reacts;
                // resetting the flag to false stops repeat refreshes when the flag is observed
                // again.
                if (it && direction == this.tradeDirection) {
                    curPayments = this.payments?.value
                    refresh()
                    this.filterFlag?.value = false
                }
            })
        }
    }

    /**
     * Does nothing when coin is null, the filter view model is unavailable, or toCondition returns
     * null. The direction goes in as text, e.g. 1 becomes "1".
     */
    private fun refresh() {
        coin?.let { coin ->
            fiatFilterViewModel?.run {
                toCondition(coin, direction.toString(), arrayOf(curPayments?:""))?.let {condition ->
                    viewModel?.run {
                        refreshOrders(condition)
                    }
                }
            }
        }
    }


    /**
     * Uses the same condition as refresh, so the next page matches the current filter.
     */
    private fun getMore() {
        coin?.let { coin ->
            fiatFilterViewModel?.run {
                toCondition(coin, direction.toString(), arrayOf(curPayments?:""))?.let {condition ->
                    viewModel?.run {
                        getMoreOrders(condition)
                    }
                }
            }
        }
    }




    private fun subscribeDataSource() {
        viewModel.needRefreshData?.observe(viewLifecycleOwner, Observer {
            if (it) {
                view!!.findViewById<LoadRecyclerView>(R.id.recycleView).adapter?.notifyDataSetChanged()
                // The Preferences flags are only rewritten when the list is non-empty;
                // checkUserstates later reads them.
                if (viewModel.dataSource.isNullOrEmpty()) {
                    emptyViewModel.showEmptyView(getString(R.string.errorMessageNoData))
                }else{

                    viewModel.userInfoNew?.apply {
                        Preferences.run {
                            // Example: a bank card with status "1" sets both payment flags true; a
                            // card with status "0" leaves hasOpenPayment false.
                            Preferences.hasBindPaymentNew = this@apply.payment?.bankCard != null
                            Preferences.hasOpenPayment = this@apply.payment?.bankCard?.status == "1"
                            this@apply.userInfo?.apply {
                                Preferences.hasBindKYC = this@apply.kycLevel > 0
                                // True when either a Google code or a phone is bound.
                                Preferences.hasBindGoogleCodeNew = this@apply.hasBindGoogleCode || this@apply.boundPhone
                                Preferences.hasBindPhoneNew = this@apply.boundPhone
                            }
                        }

                    }

                    emptyViewModel.hideEmptyView()
                }

                // Resets the trigger and stops the spinner started by isLoading.
                viewModel?.needRefreshData?.value = false
                view!!.findViewById<MSwipeRefreshLayout>(R.id.swipeRefreshLayout).run {
                    isRefreshing = false
                }
            }
        })

        viewModel?.isLoading?.observe(viewLifecycleOwner, Observer{
            // Only a true value is applied; the spinner is switched off in the needRefreshData
            // branch.
            if(it){
                view!!.findViewById<MSwipeRefreshLayout>(R.id.swipeRefreshLayout).run {
                    isRefreshing = it
                }
            }
        })

        viewModel.noMoreData.observe(viewLifecycleOwner, Observer {
            if (it) {
                view!!.findViewById<LoadRecyclerView>(R.id.recycleView).showNoMore()
            }
        })
    }

    private fun trade(order: EntrustmentInfoBean) {
        // Direction 1 goes through checkAssetPassword and its trailing block goes straight to
        // checkUserstates; other directions go through checkAccountLimit, whose trailing block
        // shows a forbidden toast. In both, foo stores the order and asks
        // fiatTradeViewModel.detectedOrder, whose detectResult later resumes it.
        if (direction == 1) {
            checkAssetPassword(
                    login = { signin() },
                    foo = { curOrder = order
                                  fiatTradeViewModel.detectedOrder()
                                  },
                    openAccount = { openAccountDialog() }
            ) {
                checkUserstates(order)
            }
        } else {
            checkAccountLimit(
                    login = { signin() },
                    foo = { curOrder = order
                        fiatTradeViewModel.detectedOrder()
                        },
                    openAccount = { openAccountDialog() },
                    bindSecurityAuthentic = { checkUserstates(order) }
            ) {
                ToastUtil.showMessage(R.string.tips_otc_operation_forbid)
            }
        }
    }

    private fun getKycLevel(block: (String) -> Unit) {
        // Runs the request on the io scheduler and handles the reply on the main thread. A
        // successful reply passes identityAuthStatus to block, with "0" when absent; an
        // unsuccessful reply toasts its message; a null reply is ignored; errors go to
        // defaultErrorAction.
        HttpService.mHttpApi.getAuthLevelStatus(
            emptyMap(),
            Header.tokenHeader
        ).compose(
            SingleSchedulerManger(
                Schedulers.io(),
                AndroidSchedulers.mainThread()
            )
        ).doFinally {

        }.`as`(
            AutoDispose.autoDisposable(
                scopeProvider
            )
        ).subscribeBy(defaultErrorAction) {
            if (it != null) {
                if (it.success()) {
                    block(it.data.identityAuthStatus ?: "0")
                } else {
                    toast(it.message)
                }
            }

        }
    }

    // Shows the trade dialog when the account is ready, otherwise lists the missing steps
    private fun checkUserstates(order: EntrustmentInfoBean) {
        getKycLevel {kycState ->
            if (direction == 0) {
                if (Preferences.hasBindPhoneNew
                        && Preferences.hasBindPaymentNew
                        && Preferences.hasBindKYC
                        && GlobalValue.loginBean?.hasBindAssetPassword != false
                ) {
                    if (!Preferences.hasOpenPayment) {
                        // With every step done but collection disabled, the user is sent to
                        // PaymentsActivity with request code 122 instead of trading.
                        GoSettingDialog.newInstance(
                                getString(R.string.openCollectionMethod)
                        ) {
                            if (it) {
                                startActivityForResult(
                                        Intent(NgdesApplication.instance, PaymentsActivity::class.java),
                                        122
                                )
                            }
                        }.show(childFragmentManager)
                        return@getKycLevel
                    } else {
                        showTradeDialog(order)

                        return@getKycLevel
                    }
                }

                // Row order matters: showPerfectTransactionInformation maps taps by index, and the
                // last row is treated as the payment row.
                val dataSource: ArrayList<PerfectTransactionInformation.TransactionInformation> = ArrayList()
                dataSource.add(
                        PerfectTransactionInformation.TransactionInformation(
                                getString(R.string.labelRealName),
                                Preferences.hasBindKYC, R.string.labelRealName, kycState
                        )
                )
                dataSource.add(
                        PerfectTransactionInformation.TransactionInformation(
                                getString(R.string.labelPhone),
                                Preferences.hasBindPhoneNew, R.string.labelPhone
                        )
                )
                dataSource.add(
                        PerfectTransactionInformation.TransactionInformation(
                                getString(R.string.labelSetTradePassword),
                                GlobalValue.loginBean?.hasBindAssetPassword == true,
                                R.string.labelSetTradePassword
                        )
                )
                dataSource.add(
                        PerfectTransactionInformation.TransactionInformation(
                                getString(R.string.AddCollectionMethod),
                                Preferences.hasBindPaymentNew, R.string.AddCollectionMethod
                        )
                )
                showPerfectTransactionInformation(dataSource)
            } else {
                // Other directions need only phone, KYC and asset password, so the checklist below
                // has no payment row.
                if (Preferences.hasBindPhoneNew
                        && Preferences.hasBindKYC
                        && GlobalValue.loginBean?.hasBindAssetPassword != false
                ) {
                    showTradeDialog(order)

                    return@getKycLevel
                }
                val dataSource: ArrayList<PerfectTransactionInformation.TransactionInformation> = ArrayList()
                dataSource.add(
                        PerfectTransactionInformation.TransactionInformation(
                                getString(R.string.labelRealName),
                                Preferences.hasBindKYC, R.string.labelRealName, kycState
                        )
                )
                dataSource.add(
                        PerfectTransactionInformation.TransactionInformation(
                                getString(R.string.labelPhone),
                                Preferences.hasBindPhoneNew, R.string.labelPhone
                        )
                )
                dataSource.add(
                        PerfectTransactionInformation.TransactionInformation(
                                getString(R.string.labelSetTradePassword),
                                GlobalValue.loginBean?.hasBindAssetPassword == true,
                                R.string.labelSetTradePassword
                        )
                )
                showPerfectTransactionInformation(dataSource)
            }
        }
    }

    /**
     * The callback index maps to rows: 0 identity, 1 phone, 2 capital password, anything else
     * payment. Example: tapping the payment row while the first row's state (KYC) is false opens
     * identity authentication instead of payments.
     */
    private fun showPerfectTransactionInformation(dataSource: ArrayList<PerfectTransactionInformation.TransactionInformation>) {
        PerfectTransactionInformation.newInstance(dataSource) {
            when (it) {
                0 -> {
                    startActivityForResult(
                        Intent(
                            NgdesApplication.instance,
                            IdentityAuthenticationExhibitionActivity::class.java
                        ), 122
                    )
                }
                1 -> {
                    boundPhoneNo()
                }
                2 -> {
                    boundCapitalPassword()
                }
                else -> {
                    if (dataSource[0].state) {
                        startActivityForResult(
                                Intent(NgdesApplication.instance, PaymentsActivity::class.java),
                                122
                        )
                    } else {
                        startActivityForResult(
                                Intent(NgdesApplication.instance, IdentityAuthenticationExhibitionActivity::class.java),
                                122
                        )
                    }
                }
            }

        }.show(childFragmentManager)
    }

    private fun showTradeDialog(order: EntrustmentInfoBean) {
        // Selling shows FiatTradeWarningDialog first and opens the sell dialog only from its
        // callback.
        if (direction == 0) {
            FiatTradeWarningDialog.getInstance {
                showSellDialog(order)
            }.show(childFragmentManager)
        } else {
            showBuyDialog(order)
        }
    }

    private fun showBuyDialog(order: EntrustmentInfoBean) {
        // Buying passes an empty string as the password argument and type 0 to FiatTradeDialog.
        FiatTradeDialog.getInstance(0, order) {id, coinNumber, currencyNumber ->
            fiatTradeViewModel.tradeFiat("", id.toLong(), coinNumber, currencyNumber)
        }.show(childFragmentManager)
    }

    private fun showSellDialog(order: EntrustmentInfoBean) {
        // Selling uses type 1 and asks for the password through VerifyOfPassDialog before calling
        // tradeFiat with it.
        FiatTradeDialog.getInstance(1, order) {id, coinNumber, currencyNumber ->
            VerifyOfPassDialog.newInstance {
                fiatTradeViewModel.tradeFiat(it, id.toLong(), coinNumber, currencyNumber)
            }.show(childFragmentManager)
        }.show(childFragmentManager)
    }

    private fun initRecyclerView() {
        view!!.findViewById<LoadRecyclerView>(R.id.recycleView).run {
            // The adapter gets viewModel.dataSource itself, so the notifyDataSetChanged call after
            // a refresh shows the new rows; each row tap calls trade.
            setRecAdapter(
                FiatOrderAdapter(
                    viewModel.dataSource
                ) {
                    trade(it)
                }
            )


            // Reaching the end of the list asks for the next page with the current filter.
            onLoadMore {
                getMore()
            }
        }
    }
}
