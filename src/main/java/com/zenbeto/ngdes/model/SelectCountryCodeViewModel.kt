/*
 * Loads the mobile area code list over HTTP into country and signals observers through
 * countryCodeUpdate. progressUpdate is set true before the request and false on both the failure
 * and response paths.
 */
package com.zenbeto.ngdes.model

import androidx.lifecycle.MutableLiveData
import com.zenbeto.ngdes.NetUtil
import com.zenbeto.ngdes.base.BaseViewModel
import com.zenbeto.ngdes.bean.SelectCountryCodeBean
import com.zenbeto.ngdes.model.service.HttpService
import com.zenbeto.ngdes.utils.ToastUtil

class SelectCountryCodeViewModel: BaseViewModel() {
    // 国家区号更新
    val countryCodeUpdate: MutableLiveData<Boolean> by lazy { MutableLiveData(false) }
    // 显示加载条
    val progressUpdate: MutableLiveData<Boolean> by lazy { MutableLiveData(false) }

    val country = ArrayList<SelectCountryCodeBean>()
    // 获取国家区号
    fun getCountryCode(){
        progressUpdate.postValue(true)
        // The type value selects which list the request returns.
        val hashMap = mapOf("type" to "MOBILEAREA")
        dispatchHttpResponse(
            HttpService.mHttpApi.getCountryCode(hashMap),
            {
                progressUpdate.postValue(false)
                ToastUtil.showMessage(it)
            },
            { queryData ->
                progressUpdate.postValue(false)
                // checkSuccess routes the response to the success or error lambda, and each lambda
                // gets a message to show.
                NetUtil.checkSuccess(queryData,
                    success = { queryData, msg ->
                        val data = queryData?.data?.list
                        if (data == null){
                            // A null or empty list only shows the message. The earlier country
                            // entries are kept and no update is posted.
                            ToastUtil.showMessage(msg)
                        }else if(data.isEmpty()){
                            ToastUtil.showMessage(msg)
                        }else{
                            // Clearing first replaces the list instead of adding to it, so
                            // repeated calls don't duplicate entries.
                            country.clear()
                            country.addAll(data)
                            countryCodeUpdate.postValue(true)
                        }
                    },
                    error = {_, msg ->
                        ToastUtil.showMessage(msg)
                    })
            }
        )
    }
}
