/*
 * Backs an identity-verification flow: it checks a liveness token, submits the identity form,
 * validates an identity number, uploads up to three document photos and holds the chosen country.
 * Each network method passes an HttpService call to dispatchHttpResponse. The first callback hands
 * its argument to setMessage, and the second receives a nullable response that is tested with
 * success(). Results reach the UI only through the MutableLiveData fields, which are set with
 * postValue. The checked token and the selected country are kept in plain fields and read back
 * through their getters.
 */
package com.zenbeto.ngdes.model

import androidx.lifecycle.MutableLiveData
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.apis.Header
import com.zenbeto.ngdes.base.BaseViewModel
import com.zenbeto.ngdes.bean.LiveTokenCheckBean
import com.zenbeto.ngdes.bean.SelectCountryCodeBean
import com.zenbeto.ngdes.model.service.HttpService
import com.zenbeto.ngdes.utils.ObservableSchedulerManger
import com.zenbeto.ngdes.utils.getUploadImageParam
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class IdentityAuthenticationExhibitionViewModel: BaseViewModel(){
    /**
     * Set only when checkToken gets a successful response, and stays null until then.
     */
    private var tokenCheck: LiveTokenCheckBean? = null
    private var countryBean: SelectCountryCodeBean? = null

    /**
     * Starts false; checkToken posts the server's own success flag here, so a successful request
     * can still post false.
     */
    val checkResult: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>(false) }

    val submitResult: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>(false) }

    val detectIdResult: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>(false) }

    /**
     * Posted true only by setNewCountryBean and never by setCountryBean, so observers hear about a
     * country change only through the former.
     */
    val countryBeanUpadata: MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>(false)
    }

    /**
     * An empty string means no upload result yet, while a failed upload posts null, so observers
     * can tell the two states apart; the same holds for the front and back fields.
     */
    val uploadSuccessUrlHold: MutableLiveData<String> by lazy { MutableLiveData<String>("") }
    val uploadSuccessUrlFront: MutableLiveData<String> by lazy { MutableLiveData<String>("") }
    val uploadSuccessUrlBack: MutableLiveData<String> by lazy { MutableLiveData<String>("") }

    fun getTokenCheck() = tokenCheck

    fun setTokenCheck(tokenCheck: LiveTokenCheckBean?) {
        this.tokenCheck = tokenCheck
    }

    fun getCountryBean() = countryBean

    fun setCountryBean(countryBean: SelectCountryCodeBean?) {
        this.countryBean = countryBean
    }

    /**
     * The four arguments go to the server as a string map under their own names, together with the
     * token header.
     */
    fun checkToken(
        token: String,
        needAvatar: String,
        picType: String,
        dataId: String
    ) {
        launchWithCoroutinesStart {
            dispatchHttpResponse(
                HttpService.mHttpApi.checkLiveToken(
                    mapOf(
                        "token" to token,
                        "needAvatar" to needAvatar,
                        "picType" to picType,
                        "dataId" to dataId
                    ),
                    Header.tokenHeader
                ), {
                    stopLoading()
                    setMessage(it)
                }, {
                    stopLoading()
                    it?.let {
                        // A response that is not success leaves checkResult and tokenCheck as they
                        // were and only shows the server message.
                        if (it.success()) {
                            val data = it.data
                            checkResult.postValue(data.success)
                            setTokenCheck(data)
                        }else{
                            setMessage(it.message)
                        }
                    }
                })
        }
    }

    fun reduceFaceCount(){
        // The success callback only ends the loading state and never reads the response body.
        launchWithCoroutinesStart {
            dispatchHttpResponse(
                HttpService.mHttpApi.reduceFaceCount(
                    Header.tokenHeader
                ), {
                stopLoading()
                setMessage(it)
            }, {
                stopLoading()

            })
        }
    }

    /**
     * Every key is sent even when it is left at its empty-string default, and the token argument
     * is sent under the key "detectedToken".
     */
    fun submitIdentifyAuth(
        token:String="",
        name:String,
        identityType:String,
        identityNo:String,
        authUnit: String  ="",
        validDate:String=""  ,
        identityFront:String="",
        identityBack:String="",
        handCertify:String="",
        avatar:String="",
        country:String
    ) {
        launchWithCoroutinesStart {
            dispatchHttpResponse(
                HttpService.mHttpApi.submitIdentifyAuth(
                    mapOf(
                        "detectedToken" to token,
                        "name" to name,
                        "identityType" to identityType,
                        "identityNo" to identityNo,
                        "authUnit" to authUnit,
                        "validDate" to validDate,
                        "identityFront" to identityFront,
                        "identityBack" to identityBack,
                        "handCertify" to handCertify,
                        "avatar" to avatar,
                        "country" to country
                    ),
                    Header.tokenHeader
                ), {
                    stopLoading()
                    setMessage(it)
                }, {
                    stopLoading()
                    it?.let {
                        if (it.success()) {
                            // The success text comes from a string resource rather than from the
                            // server response.
                            setResourceCode(R.string.tips_identity_authenticate_submit_success)
                            submitResult.postValue(true)
                        }else{
                            setMessage(it.message)
                        }
                    }
                })
        }
    }

    /**
     * Only a successful response posts true; a rejected number shows the server message and leaves
     * detectIdResult unchanged.
     */
    fun detectIdentityNo(
        identityNo:String
    ) {
        launchWithCoroutinesStart {
            dispatchHttpResponse(
                HttpService.mHttpApi.detectIdentityNo(
                    mapOf(
                        "identityNo" to identityNo
                    ),
                    Header.tokenHeader
                ), {
                    stopLoading()
                    setMessage(it)
                }, {
                    stopLoading()
                    it?.let {
                        if (it.success()) {
                            detectIdResult.postValue(true)
                        }else{
                            setMessage(it.message)
                        }
                    }
                })
        }
    }


    /**
     * Unlike setCountryBean, this also notifies observers through countryBeanUpadata.
     */
    fun setNewCountryBean(bean:SelectCountryCodeBean){
        this.countryBean  = bean
        countryBeanUpadata.postValue(true)
    }

    // imgType: 0 = hand-held photo, 1 = front side, 2 = back side
    fun uploadFile(path:String, imgType:Int) {
        // The timer emits once after one second and then completes, so the upload starts in
        // onComplete about one second after this call; the scheduler transformer is applied before
        // subscribing.
        Observable.timer(1, TimeUnit.SECONDS)
            .compose(
                ObservableSchedulerManger(Schedulers.io(), AndroidSchedulers.mainThread())
            )
            .subscribeBy(onComplete = {
                dispatchHttpResponse(
                    HttpService.mHttpApi.uploadFileNew(getUploadImageParam(path)),
                    {
                        // A failed request clears the slot for the matching photo by posting null,
                        // and an imgType outside 0 to 2 posts nothing at all.
                        setMessage(it)
                        when(imgType){
                            0->uploadSuccessUrlHold.postValue(null)
                            1->uploadSuccessUrlFront.postValue(null)
                            2->uploadSuccessUrlBack.postValue(null)
                        }
                    },
                    {
                        it?.let {
                            // The server message is shown on success as well as on failure.
                            setMessage(it.message)
                            if (it.success()) {
                                val data = it.data
                                when(imgType){
                                    // For example, imgType 1 with a successful response posts the
                                    // returned data to uploadSuccessUrlFront and leaves the other
                                    // two slots untouched.
                                    0->uploadSuccessUrlHold.postValue(data)
                                    1->uploadSuccessUrlFront.postValue(data)
                                    2->uploadSuccessUrlBack.postValue(data)
                                }
                            }else{
                                when(imgType){
                                    0->uploadSuccessUrlHold.postValue(null)
                                    1->uploadSuccessUrlFront.postValue(null)
                                    2->uploadSuccessUrlBack.postValue(null)
                                }
                            }
                        }
                    }
                )
            })
    }
}
