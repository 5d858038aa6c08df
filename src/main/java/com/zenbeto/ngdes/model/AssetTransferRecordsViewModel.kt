/*
 * Loads paged transfer records for one transaction type into dataSource and sends cancel requests
 * for internal or wallet transfers, reporting to the UI through LiveData flags.
 * refreshAssetTransferRecords resets the page counter and end flag, then delegates to
 * getMoreAssetTransferRecords, which appends each later page until a short or null page ends
 * paging. The cancel calls show a toast and set cancelRefreshData, so an observer can reload the
 * list.
 */
package com.zenbeto.ngdes.model

import androidx.lifecycle.MutableLiveData
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.base.BaseViewModel
import com.zenbeto.ngdes.base.Page
import com.zenbeto.ngdes.bean.AssetTransferRecordBean
import com.zenbeto.ngdes.model.service.HttpService
import com.zenbeto.ngdes.utils.ToastUtil

class AssetTransferRecordsViewModel : BaseViewModel() {

    /**
     * Filled in place; page 1 replaces its contents, and each later page is appended.
     */
    val dataSource = ArrayList<AssetTransferRecordBean>()
    /**
     * Reset to false on refresh and posted true after each page is merged into dataSource.
     */
    val needRefreshData = MutableLiveData(false)
    val cancelRefreshData = MutableLiveData(false)
    /**
     * Once set, further loads send no request until refreshAssetTransferRecords clears it.
     */
    private var noMoreData: Boolean = false


    /**
     * 1-based number of the next page to request.
     */
    private var page = 1

    fun refreshAssetTransferRecords(transactionType: String) {
        page = 1
        needRefreshData.value = false
        noMoreData = false
        getMoreAssetTransferRecords(transactionType)
    }

    /**
     * Uses the shared page counter, so the transactionType should match the one given to the last
     * refresh.
     */
    fun getMoreAssetTransferRecords(transactionType: String) {

        if (!noMoreData) {

            launchWithCoroutinesWithLoading {

                dispatchHttpResponse(HttpService.mHttpApi.getTransferWalletAndInternalRecords(mapOf("transactionType" to transactionType, "pageNo" to page.toString(), "pageSize" to Page.PAGE_SIZE.toString())), {
                    ToastUtil.showMessage(it)
                }, {

                    if (it != null) {

                        timber.log.Timber.d("")

                        try {
                            if (it.data.result != null) {
                                if (page == 1) {
                                    dataSource.clear()
                                }
                                dataSource.addAll(it.data.result)
                                needRefreshData.postValue(true)
                                // The counter moves only after a non-null reply, so a failed
                                // request retries the same page.
                                page++
                                // A short page means the last page has been reached
                                if (it.data.result.isEmpty() || it.data.result.size < Page.PAGE_SIZE) {
                                    noMoreData = true
                                }
                            } else {
                                // A null result also ends paging.
                                noMoreData = true
                            }
                        } catch (e: Exception) {
                        }

                    }
                })
            }

        }
    }


    /**
     * cancelRefreshData is posted for any non-null reply, whether or not the cancel succeeded.
     */
    fun cancelTransferInternal(businessId: String) {
        launchWithCoroutinesWithLoading {

            dispatchHttpResponse(HttpService.mHttpApi.cancelTransferInternal(mapOf("businessId" to businessId)), {
                ToastUtil.showMessage(it)
            }, {
                if (it != null) {
                    timber.log.Timber.d("")

                    try {


                        if (it.success()) {
                            ToastUtil.showMessage(R.string.label_cancel_success)
                        } else {
                            it.message?.apply {
                                ToastUtil.showMessage(this)
                            }
                        }

                        cancelRefreshData.postValue(true)


                    } catch (e: Exception) {
                    }
                }
            })
        }
    }

    /**
     * Same flow as cancelTransferInternal, but aimed at the wallet-transfer cancel endpoint.
     */
    fun cancelTransferWallet(businessId: String) {

        launchWithCoroutinesWithLoading {

            dispatchHttpResponse(HttpService.mHttpApi.cancelTransferWallet(mapOf("businessId" to businessId)), {
                ToastUtil.showMessage(it)
            }, {
                if (it != null) {
                    if (it.success()) {
                        ToastUtil.showMessage(R.string.label_cancel_success)
                    } else {
                        it.message?.apply {
                            ToastUtil.showMessage(this)
                        }
                    }

                    cancelRefreshData.postValue(true)


                }
            })
        }

    }


}
