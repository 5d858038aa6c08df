/*
 * Loads a logged-in user's asset data for the assets screen from three requests and exposes it
 * through LiveData and plain fields. initData starts all three through launchWithCoroutinesStart,
 * and every handler calls stopLoading, showing the error message as a toast on failure. The
 * protobuf account response fills wallet, otc, perpetual and the totals, and the present response
 * refills the present list. Both then post true to assetsDataUpdata, so observers should re-read
 * those fields after that signal; the saving account is delivered through assetSavingData instead.
 */
package com.zenbeto.ngdes.activities.assets

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.apis.Header
import com.zenbeto.ngdes.base.BaseViewModel
import com.zenbeto.ngdes.bean.AssetPresentBean
import com.zenbeto.ngdes.bean.SavingAccountBean
import com.zenbeto.ngdes.model.service.HttpService
import com.zenbeto.ngdes.model.service.HttpServiceNew
import com.zenbeto.ngdes.utils.ToastUtil
import com.ourbit.market.v3.proto.MarketProto

class AssetsFragmentModel : BaseViewModel() {
    var wallet: MarketProto.Wallet? = null
    var otc: MarketProto.Otc?=null
    var perpetual: MarketProto.Perpetual?=null
    var totalCnyValue: String? = null
    var totalUsdtValue: String? = null
    val assetsDataUpdata = MutableLiveData(false)
    var present = ArrayList<AssetPresentBean>()
    val openAccount=MutableLiveData(0)


    var assetSavingData = MutableLiveData<SavingAccountBean>()

    fun initData() {
        // Nothing is requested when logged out, so the fields keep their previous or null values.
        if (GlobalValue.isLogin()) {
            getBalanceProfitAccountData()
            getPresentInfo()
            getWalletAccountData()
        }
    }

    fun getWalletAccountData() {
        launchWithCoroutinesStart {
            dispatchHttpResponse(HttpServiceNew.mHttpApi.getAssetData(), { msg ->
                ToastUtil.showMessage(msg)
                stopLoading()

            }, { inputStream ->

                try {
                    // parseFrom reads the protobuf message from the response stream; a parse
                    // failure is swallowed by the catch, so no update is posted, though
                    // stopLoading still runs afterwards.
                    var msg = MarketProto.AccountResp.parseFrom(inputStream)
                  if (msg!=null){
                      totalCnyValue = msg.cnyValue
                      totalUsdtValue = msg.usdtValue
                      Log.e("TAG", "getWalletAccountData: "+msg )
                      // The type decides which sections are replaced: "ALL" replaces all three, a
                      // single section name replaces only that one, and any other value replaces
                      // none but still updates the totals and posts the signal.
                      when(msg.type){
                          "ALL"->  {
                              otc = msg.otc
                              wallet = msg.wallet
                              perpetual = msg.perpetual
                          }
                          "wallet"->{
                              wallet = msg.wallet
                          }
                          "otc"->{
                              otc = msg.otc
                          }
                          "perpetual"->{
                              perpetual = msg.perpetual
                          }
                      }
                      assetsDataUpdata.postValue(true)
                  }

                } catch (e: Exception) {
                    // a response that cannot be parsed is ignored
                } finally {
                    // Closing in finally releases the stream whether parsing succeeded or failed.
                    inputStream?.close()
                }
                stopLoading()

            })
        }
    }

    private fun getBalanceProfitAccountData() {
        launchWithCoroutinesStart {
            dispatchHttpResponse(HttpService.mHttpApi.getAssetSavingData(), { msg ->

                stopLoading()
                ToastUtil.showMessage(msg)

            }, { msg ->


                stopLoading()
                if (msg?.data != null) {
                    // Only the first element of the data list is used; an empty list returns from
                    // the callback without posting anything.
                    var bean: SavingAccountBean = (msg.data as List<*>).firstOrNull() as SavingAccountBean?
                        ?: return@dispatchHttpResponse
                    assetSavingData.postValue(bean)


                }
            })
        }
    }


    private fun getPresentInfo() {
        launchWithCoroutinesStart {
            dispatchHttpResponse(
                HttpService.mHttpApi.getAssetPresent(Header.tokenHeader),
                { msg ->
                    stopLoading()
                    ToastUtil.showMessage(msg)

                },
                { msg ->
                    stopLoading()
                    if (msg?.data != null) {
                        val list: ArrayList<AssetPresentBean> = msg.data as ArrayList<AssetPresentBean>
                            ?: return@dispatchHttpResponse
                        // Clearing then adding replaces the contents in place, so anyone holding
                        // this same list object sees the new rows.
                        present.clear()
                        present.addAll(list)
                        // The fragment builds the present rows along with the other sections.
                        assetsDataUpdata.postValue(true)
                    }
                })
        }

    }


}
