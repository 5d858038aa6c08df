/*
 * Gives view models a shared way to run network calls and report the outcome through LiveData that
 * screens observe. The dispatch methods launch a coroutine on the IO dispatcher and block on an
 * RxJava Single. They pass the response through checkNetData or checkNetCode, and they turn known
 * exceptions into localized strings for the caller's error callback. The launch helpers instead
 * run a suspend block on viewModelScope, toggle isLoading around it, and report failures as a
 * string resource id in resourceId. All LiveData writes use postValue, so they may come from
 * background threads and reach observers later.
 */
package com.zenbeto.ngdes.base

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.google.gson.Gson
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.NgdesApplication
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.Reconnection
import com.zenbeto.ngdes.apis.network.Result
import com.zenbeto.ngdes.utils.ToastUtil
import com.zenbeto.ngdes.utils.netUtils.TestNetAddress

import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable

import java.net.SocketTimeoutException
import java.net.UnknownHostException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import timber.log.Timber

open class BaseViewModel : ViewModel(){
    private val disposableList = CompositeDisposable()
    val code = MutableLiveData<Int>(0)

    val message = MutableLiveData<String>()

    /**
     * Holds the string resource id that the launch helpers set on failure; it starts at -1, which
     * is not a valid resource id, so observers can ignore the initial value.
     */
    val resourceId = MutableLiveData<Int>(-1)

    val isLoading = MutableLiveData<Boolean>(false)

    /**
     * Set to true when a checked Result carries code 30001; nothing in this class sets it back to
     * false.
     */
    val outLogin = MutableLiveData<Boolean>(false)

    val needSigninLiveData = MutableLiveData<Boolean>(false)


    override fun onCleared() {
        super.onCleared()
        disposableList.clear()
    }

    fun setMessage(message: String?) {
        // postValue lets callers on IO threads set the message, and the value reaches observers
        // later on the main thread; if several posts happen quickly, they can be merged so
        // observers see only the last one.
        this.message.postValue(message);
    }

    fun setResourceCode(code: Int) {
        this.resourceId.postValue(code)
    }


    /**
     * 开始显示加载指示器
     */
    protected fun startLoading() {
        isLoading.postValue(true)
    }

    /**
     * 停止显示加载指示器
     */
    fun stopLoading() {
        isLoading.postValue(false)
    }

    /**
     * 返回true代表当前处于加载过程， 否则代表加载已结束
     */
    fun isLoadingNow(): Boolean {
        // Reads the current value, which can lag behind postValue: right after startLoading this
        // can still return false until the main thread applies the post.
        return isLoading.value ?: false
    }

    /**
     * 显示toast消息
     */
    protected fun showToast(errorMsg: String) {
        ToastUtil.showMessage(errorMsg)
    }

    /**
     * 检查server返回数据 status
     */
    internal suspend fun checkNetData(any: Any?, success: suspend () -> Unit, erro: suspend (arg: String) -> Unit) {
        // Outcomes: null input calls erro with tips_fail_access, and a successful Result calls
        // success. Code 30001 posts outLogin and then calls erro, while any other failure calls
        // erro with getMsg's text. Any exception, including a failed cast to Result or one thrown
        // by success or erro, leads to erro being called with errorNetwork; if that call throws
        // too, the exception is swallowed.
        try {
            if (any == null) {
                //未请求到数据
                erro(getMsg(any))
                return
            }
            val result = any as Result

            // Result.success() picks the branch; code is only examined when it returns false.
            val succss = result.success()

            if (succss) {
                success()
            } else {
                if (result.code == "30001") {
                    //从外地登录（不允许同时在多个地方登录）
                    outLogin.postValue(true)
                    erro(getMsg(any))
                    return
                } else {
                    //未请求到数据
                    erro(getMsg(any))
                }
            }
        } catch (e: Exception) {
            try {
                val erroStr = NgdesApplication.instance.resources.getString(R.string.errorNetwork)
                erro(erroStr)
            } catch (e: Exception) {
            }

        }
    }

    /**
     * Example: null gives tips_fail_access, a Result whose message is null or empty gives
     * errorNetwork, and a message of "Timeout" is returned unchanged.
     */
    private fun getMsg(any: Any?): String {
        if (any == null) {
            return NgdesApplication.instance.resources.getString(R.string.tips_fail_access)
        } else {
            val result = any as Result
            if (result.message.isNullOrEmpty()) {
                return NgdesApplication.instance.resources.getString(R.string.errorNetwork)
            } else {
                return result.message!!
            }
        }


    }

    /**全局处理错误信息
     * @param error Function1<String, Unit> 错误回调函数
     * @param e Exception    引发的异常
     */
    internal fun errorProcessing(error: (String) -> Unit, e: Exception, erroStr: String) {
        // Logs at error level, then hands the already chosen text to the callback on the current
        // thread.
        Timber.e(e)
        error(erroStr)
    }

    //用协程的方式取请求
    @SuppressLint("RestrictedApi")
    fun <T : Any?> dispatchHttpResponseNew(
        http: Single<T>, error: (erroMessage: String) -> Unit, success: suspend (data: T) -> Unit,
        isInputStream:Boolean = false
                                           ) {

        // Runs on Dispatchers.IO because blockingGet waits on the calling thread, so both
        // callbacks also run off the main thread and must post rather than set LiveData.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val httpResponse = http.blockingGet() //此处通过RxJava将异步请求转换成同步请求，方便统一处理错误状态
                // A null response skips both callbacks, so the caller receives neither success nor
                // error for it.
                httpResponse?.run {
                    // With isInputStream true, the body goes straight to success and skips
                    // checkNetData; this keeps non-Result bodies out of the cast that would
                    // otherwise turn them into an errorNetwork error.
                    if(isInputStream){
                        success(this)
                    }else{
                        checkNetData(this, {
                            success(this)
                        }) { error(it) }
                    }
                }
            } catch (e: SocketTimeoutException) {
                val resourecStr = NgdesApplication.instance.resources.getString(R.string.errorSocketTimeoutException)
                errorProcessing(error, e, resourecStr)//请求超时
            } catch (e: UnknownHostException) {
                val resourecStr = NgdesApplication.instance.resources.getString(R.string.errorNetwork)
                errorProcessing(error, e, resourecStr)
            } catch (e: retrofit2.adapter.rxjava2.HttpException) {
                // The error body is parsed as Result JSON and its message is used. A missing body,
                // a parse failure or a null message leaves erroStr empty, so the fallback below
                // picks errorNetwork if GlobalValue.isNetAvailable() is true and tips_net_not
                // otherwise.
                var erroStr = ""
                try {
                    val errorBody = e.response()?.errorBody()
                    if (errorBody != null) {
                        val msg = Gson().fromJson(errorBody!!.string(), Result::class.java).message
                        erroStr = if (msg == null) "" else msg
                    }
                } catch (e: Exception) {
                }
                val getResouec: Int
                if (erroStr.isEmpty()) {
                    if (GlobalValue.isNetAvailable()) {
                        getResouec = R.string.errorNetwork
                    } else {
                        getResouec = R.string.tips_net_not
                    }
                    erroStr = NgdesApplication.instance.resources.getString(getResouec)

                }
                errorProcessing(error, e, erroStr)
            } catch (e: Exception) {
                // Also catches exceptions thrown by success on the isInputStream path, since those
                // are not wrapped by checkNetData.
                val getResouec: Int = if (GlobalValue.isNetAvailable()) {
                    R.string.errorNetwork
                } else {
                    R.string.tips_net_not
                }
                val erroStr = NgdesApplication.instance.resources.getString(getResouec)
                errorProcessing(error, e, erroStr)//其他
            }
        }

    }

    /**
     * 统一处理错误信息及全局弹窗
     */
    @SuppressLint("CheckResult")
    fun <T : Any?> dispatchHttpResponse(http: Single<T>, errorBlock: (erroStr: String) -> Unit, block: suspend (data: T?) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val httpResponse = http.blockingGet() //此处通过RxJava将异步请求转换成同步请求，方便统一处理错误状态
                // Unlike dispatchHttpResponseNew, block always receives the response, even a
                // failed or null one; checkNetCode only raises outLogin and never stops block.
                // Exceptions thrown by block fall into the catch-all below.
                checkNetCode(httpResponse)
                block(httpResponse)
            } catch (e: java.net.SocketTimeoutException) {
                Timber.i(e)
                errorBlock(NgdesApplication.instance.resources.getString(R.string.errorSocketTimeoutException))
                // Of the failures handled here, only the timeout path starts
                // TestNetAddress.testNetAddress(false).
                TestNetAddress.testNetAddress(false)
            } catch (e: java.net.UnknownHostException) {
                errorBlock(NgdesApplication.instance.resources.getString(R.string.errorNetwork))
                Timber.i(e)
            } catch (e: retrofit2.adapter.rxjava2.HttpException) {
                var erroStr = ""
                try {
                    val errorBody = e.response()?.errorBody()
                    if (errorBody != null) {
                        val msg = Gson().fromJson(errorBody!!.string(), Result::class.java).message
                        erroStr = if (msg == null) "" else msg
                    }
                } catch (e: Exception) {
                }
                val getResouec: Int
                if (erroStr.isEmpty()) {
                    if (GlobalValue.isNetAvailable()) {
                        getResouec = R.string.errorNetwork
                    } else {
                        getResouec = R.string.tips_net_not
                    }
                    erroStr = NgdesApplication.instance.resources.getString(getResouec)

                }
                errorBlock(erroStr)
                Timber.i(e)
            } catch (e: Exception) {
                val getResouec: Int = if (GlobalValue.isNetAvailable()) {
                    R.string.errorNetwork
                } else {
                    R.string.tips_net_not
                }
                val erroStr = NgdesApplication.instance.resources.getString(getResouec)
                errorBlock(erroStr)
                Timber.i(e)
            }
        }
    }

    @Deprecated(message = "Replaced by [dispatchresponse]，The server [code] cannot be found in the current method，So it's out of date")
    fun launchWithCoroutines(block: suspend () -> Unit) {
        // startLoading posts true before the coroutine starts, and the finally block posts false
        // whether the block succeeds, fails or is cancelled.
        startLoading()
        // No dispatcher is given, so the block starts on viewModelScope's main-thread dispatcher
        // and must move blocking work elsewhere itself.
        viewModelScope.launch {
            try {
                block()
            } catch (e: SocketTimeoutException) {
                Timber.e(e)
                TestNetAddress.testNetAddress(false)
                setResourceCode(R.string.errorSocketTimeoutException)
            } catch (e: Exception) {
                Timber.e(e)
                // For non-timeout failures, setIsReconnection first decides whether to start
                // network probing, then errorNetwork is reported through resourceId.
                setIsReconnection(e)
                setResourceCode(R.string.errorNetwork)
            } finally {
                stopLoading()
            }
        }
    }


    //    显示加载指示器，执行完成后隐藏
    fun launchWithCoroutinesWithLoading(block: suspend () -> Unit) {
        // Passing startLoading and stopLoading as references keeps them paired around the block
        // through launch's finally.
        launch(::startLoading, block, ::stopLoading)
    }

    /**
     * start runs synchronously on the caller's thread before the coroutine is queued; finial runs
     * in finally, so it follows every outcome.
     */
    private fun launch(start: () -> Unit = {}, block: suspend () -> Unit, finial: () -> Unit = {}) {
        start()
        viewModelScope.launch {
            try {
                block()
            } catch (e: SocketTimeoutException) {
                Timber.e(e)
                TestNetAddress.testNetAddress(false)
                setResourceCode(R.string.errorSocketTimeoutException)
            } catch (e: Exception) {
                Timber.e(e)
                setIsReconnection(e)
                setResourceCode(R.string.errorNetwork)
            } finally {
                finial()
            }
        }
    }

    private fun checkNetCode(code: String) {
        if (code == "30001") {
            //从外地登录（不允许同时在多个地方登录）
            outLogin.postValue(true)
        }
    }

    /**
     * A null or non-Result value fails the cast and is only logged, so raw bodies in
     * dispatchHttpResponse leave outLogin untouched.
     */
    private fun checkNetCode(any: Any?) {
        try {
            val result = any as Result
            if (result.code == "30001") {
                //从外地登录（不允许同时在多个地方登录）
                outLogin.postValue(true)
            }
        } catch (e: Exception) {
            Timber.i(e.message)
        }
    }

    //不管协程中出现什么问题，都不要影响用户正常操作（特别是在程序开启时需要统一处理的），此处仅供参考
    fun launchWithCoroutinesStart(block: suspend () -> Unit) {
        // isLoading is set true here, so callers of this method must call stopLoading themselves
        // to clear it.
        launchStart(::startLoading, block, ::stopLoading)
    }

    // finial 不会被调用
    private fun launchStart(start: () -> Unit = {}, block: suspend () -> Unit, finial: () -> Unit = {}) {
        start()
        viewModelScope.launch {
            try {
                block()
            } catch (e: SocketTimeoutException) {
                Timber.e(e)
                TestNetAddress.testNetAddress(false)
                setResourceCode(R.string.errorSocketTimeoutException)
            } catch (e: Exception) {
                Timber.e(e)
                setIsReconnection(e)
                setResourceCode(R.string.errorNetwork)
            }
        }
    }

    /**
     * Any exception from the Reconnection() check or from starting the probe is swallowed, so the
     * caller's error reporting still runs.
     */
    fun setIsReconnection(error: Exception) {
        try {
            if(error.Reconnection()){
                //如果是断网，开启监听网络
                TestNetAddress.testNetAddress(false)
            }
        }catch (e : Exception){

        }
    }



}
