/*
 * Runs a network diagnostics screen. It shows device details, times requests to three public sites
 * and to the app's API, and measures the delay to the first market push over the socket. It also
 * samples non-mobile traffic, and pings and times each server line in a list the user can pick
 * from. Results go into the views and into stateMap, and checkTestFinish passes stateMap to
 * viewModel.submitNetWorkState once seven checks have finished. Timings arrive asynchronously from
 * OkHttp event listeners, the ping process and socket LiveData, and are moved to the main thread
 * before touching views. A one-second timer reruns the line check every 15 seconds until onPause
 * stops it; onResume starts it again.
 */
package com.zenbeto.ngdes.ui.activity

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.TrafficStats
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.provider.MediaStore
import android.telephony.TelephonyManager
import android.view.View

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.adapter.NetworkSwitchAdapter
import com.zenbeto.ngdes.apis.network.AppClient
import com.zenbeto.ngdes.base.SkinBaseActivity
import com.zenbeto.ngdes.bean.netWorkDomain
import com.zenbeto.ngdes.defaultErrorAction
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.i18n.Language
import com.zenbeto.ngdes.model.NetWorkViewModel
import com.zenbeto.ngdes.socket.socket.SocketUtil
import com.zenbeto.ngdes.utils.ObservableSchedulerManger
import com.zenbeto.ngdes.utils.Preferences
import com.zenbeto.ngdes.utils.onClick
import com.zenbeto.ngdes.utils.textColor
import com.zenbeto.ngdes.utils.toast
import com.zenbeto.ngdes.utils.netUtils.TestNetAddress
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.network_switch_layout.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import timber.log.Timber

class NetworkSwitchActivity : SkinBaseActivity() {
    /**
     * Zero means no socket timing has started; subscribeWsCallback ignores connect errors until
     * this is positive, and getWebSocketSpeed measures delays from it.
     */
    var wsStartTime = 0L
    /**
     * Number of checks finished in the current round; reset to zero by resetData and after each
     * submission.
     */
    private var requestFinishAmount = 0
    private lateinit var httpBuilder: OkHttpClient
    private lateinit var hostBuilder: OkHttpClient
    private var disposable: Disposable?=null
    /**
     * Report handed to the view model, keyed "clientid", "domain", "ip", "operators", "wsDelay"
     * and "pingDelay"; keys persist across rounds and are overwritten by the next result.
     */
    val stateMap:MutableMap<String, String> = mutableMapOf()
    /**
     * Server lines shown in the list, shared by the adapter and the ping and HTTP timing
     * callbacks, which find rows by checking whether a URL contains the row's domain.
     */
    var arrayData:ArrayList<netWorkDomain> = ArrayList()
    private val viewModel by lazy {
        getViewModel(this, NetWorkViewModel::class.java)
    }
    private val compositeDisposable = CompositeDisposable()
    /**
     * Tapping a row passes its domain, and its wsDomain with an https prefix, to
     * TestNetAddress.chooseHost, then redraws every row.
     */
    val adapter: NetworkSwitchAdapter by lazy {
        NetworkSwitchAdapter(ArrayList()) {
            TestNetAddress.chooseHost(it.domain, "https://${it.wsDomain}")
            adapter.notifyDataSetChanged()
        }
    }
    override fun setLayout(): Int =R.layout.network_switch_layout
    
    /**
     * Maps a delay in ms to a text color: negative or over 2000 gets #D9415A, under 500 gets
     * #00A88C, the rest #EBAC2F; e.g. -1 and 2500 share the first, 300 gets the second, 800 or
     * 2000 the third.
     */
    fun getNetSpeedColor(lSpeed:Long):Int{
        return if(lSpeed < 0 ||  lSpeed>2000){
            Color.parseColor("#D9415A")
        }else if(lSpeed < 500){
            Color.parseColor("#00A88C")
        }else{
            Color.parseColor("#EBAC2F")
        }
    }

    /**
     * Order matters: initData builds the OkHttp clients before startSpeedTesting and the line
     * check use them, and both observers are registered before the tests that feed them start.
     */
    override fun init() {
        initData()
        initRecyclerView()
        widgetListener()
        subscribeNetWork()
        subscribeWsCallback()
        startTestingHost()
        startSpeedTesting()
        GlobalValue.loginBean?.clientId?.let {
            stateMap["clientid"] = it
        }
    }

    private fun subscribeWsCallback(){
        SocketUtil.socketConnectError.observe(this, Observer {
            Timber.d("---NetworkSwitchActivity  marketInfo socketConnectError:${it}")
            // Ignores connect errors reported before any socket timing began.
            if (wsStartTime>0) {
                // Only a false value counts as failure; it stores -1 as the delay, drops the
                // subscription so no later push can also count, and counts the socket check as
                // finished.
                if (!it) {
                    stateMap["wsDelay"] = "-1"
                    unSubscribeWs()
                    checkTestFinish()
                    network_speed_ws.visibility = View.VISIBLE
                    textColor(network_speed_websocket_tv, R.color.colorNegative)
                    network_speed_websocket_tv.text =
                        getString(
                            R.string.msg_speed_state_format,
                            getString(R.string.labelTimeOut),
                            getString(R.string.labelFail)
                        )
                }
            }
        })

    }

    /**
     * 每秒倒计时，每 15 秒重新检测一次线路
     */
    private fun startTestingHost(){
        disposable?.dispose()
        // Ticks 0, 1, 2… once a second; tick 0 and every multiple of 15 rerun the line check, and
        // the label counts down, e.g. tick 4 gives 4 % 15 = 4 and shows "(11s)", while tick 15
        // shows "(15s)" again.
        disposable = Observable.interval(0, 1000, TimeUnit.MILLISECONDS)
            .compose(ObservableSchedulerManger(Schedulers.io(),AndroidSchedulers.mainThread()))
            .subscribeBy(onError = defaultErrorAction, onComplete = {}, onNext = {
                it?.let {
                    val m = 15L
                    val lTime = it % m
                    network_period.text = "(" + (m - lTime) + "s)"
                    if (lTime == 0L) {
                        getNetWorkAddress()
                    }
                }
            })
    }

    /**
     * onPause disposes the countdown; coming back starts it again with a fresh line check.
     */
    override fun onResume() {
        super.onResume()
        // isDisposed == true is false while disposable is null, and a live timer is left alone, so
        // only a timer stopped by onPause is restarted.
        if (disposable?.isDisposed == true) startTestingHost()
    }

    override fun onPause() {
        super.onPause()
        // Leaving the screen also drops the socket subscription, so a pending socket check does
        // not finish in the background.
        unSubscribeWs()
        disposable?.dispose()
        network_period.text = ""
    }

    private fun getWebSocketSpeed() {
        // Set before subscribing so the first push measures the time from request to data.
        wsStartTime = System.currentTimeMillis()
        SocketUtil.marketsInfo.observe(this, {
            val lSpeed = System.currentTimeMillis() - wsStartTime
            // Pushes arriving within 100 ms of wsStartTime are ignored; e.g. one at 350 ms shows
            // "350 ms", stores "350" as wsDelay, then unsubscribes and counts the check once.
            if(lSpeed>100){
                wsStartTime = System.currentTimeMillis()
                network_speed_websocket_tv.text = lSpeed.toInt().toString()+" ms"
                textColor(network_speed_websocket_tv, R.color.colorPositive)
                network_speed_ws.visibility = View.VISIBLE
                stateMap["wsDelay"] = lSpeed.toString()
                unSubscribeWs()
                checkTestFinish()
            }
        })
        // The observer is attached first so the reply to this subscription is not missed.
        SocketUtil.subscribe(
            mutableListOf(
                SocketUtil.Info(
                    event = SocketUtil.MARKETS,
                    info = SocketUtil.marketsInfo,
                    pageTag = SocketUtil.NET_WORK_SWITCH
                )
            )
        )
    }

    internal fun unSubscribeWs(){
        Timber.d("---NetworkSwitchActivity  marketInfo unSubscribeWs")
        // Removes both the socket subscription tagged for this screen and the LiveData observer;
        // without the latter, later pushes would keep counting toward checkTestFinish.
        SocketUtil.unSubscribe(SocketUtil.NET_WORK_SWITCH, SocketUtil.MARKETS)
        SocketUtil.marketsInfo.unObserve()
    }

    /**
     * 数据初始化
     */
    private fun initData(){
        // The two clients differ only in where timings go: httpBuilder feeds SetNetWorkSpeedState
        // for the fixed test URLs, and hostBuilder feeds refreshNetSpeed for the server lines. The
        // 2-second timeouts limit how long an unreachable host delays its result.
        httpBuilder = OkHttpClient.Builder()
            .eventListenerFactory(FACTORY { url, speed ->
                SetNetWorkSpeedState(url,speed)
            })
            .connectTimeout(2, TimeUnit.SECONDS)               // 设置超时时间
            .readTimeout(2, TimeUnit.SECONDS)
            .build()

        hostBuilder = OkHttpClient.Builder()
            .eventListenerFactory(FACTORY { url, speed ->
                refreshNetSpeed(url,speed)
            })
            .connectTimeout(2, TimeUnit.SECONDS)               // 设置超时时间
            .readTimeout(2, TimeUnit.SECONDS)
            .build()

        getDeviceInfo()//设备信息
        // A rerun clears counters and placeholders before starting a new round of tests.
        network_check_bt.onClick {
            resetData()
            startSpeedTesting()
        }
        network_generate_bt.onClick {
            checkPermission {
                // Captures the whole window by drawing its decor view into an ARGB_8888 bitmap of
                // the same size, then saves it once storage permission is held.
                val view = window.decorView
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                saveToLocal(bitmap)
            }
        }
    }

    /**
     * 测速
     */
    internal fun startSpeedTesting(){
        network_check_bt.visibility = View.GONE
        network_generate_bt.visibility = View.VISIBLE
        // Records the API base URL as the domain under test; the progress shown here is dismissed
        // when the view model reports submitResult.
        stateMap["domain"] = AppClient.base_http_url
        progressShow()
        getNetSpeed()
        getOperators()//运营商
        getWebSocketSpeed()//WebSocket通信连接
        hideApiDefaultInfo()
        getLoadSpeed()//应用加载流量
    }

    /**
     * 显示默认检测界面
     */
    private fun displayDefaultInfo(){
        network_device_default.visibility = View.VISIBLE
        network_device_info.visibility = View.GONE
        network_device_ip_default.visibility = View.VISIBLE
        network_device_ip.visibility = View.GONE
        network_operator_tv.text = getString(R.string.msg_default_content)
        textColor(network_operator_tv, R.color.text_label_color)
        network_speed_download_tv.text = getString(R.string.msg_default_content)
        textColor(network_speed_download_tv, R.color.text_label_color)
        network_speed_websocket_tv.text = getString(R.string.msg_default_content)
        textColor(network_speed_websocket_tv, R.color.text_label_color)
        network_device_app_default.visibility = View.VISIBLE
        network_device_app.visibility = View.GONE
        network_speed_net_default.visibility = View.VISIBLE
        network_device_net.visibility = View.GONE

        network_speed_google_tv.text = getString(R.string.msg_default_content)
        network_speed_baidu_tv.text = getString(R.string.msg_default_content)
        network_speed_aliyun_tv.text = getString(R.string.msg_default_content)
        network_check_bt.visibility = View.VISIBLE
        network_generate_bt.visibility = View.GONE
    }

    /**
     * Zeroing the counter makes the next round count its seven checks afresh, and a nonzero
     * wsStartTime re-enables the socket error path.
     */
    internal fun resetData(){
        requestFinishAmount = 0
        wsStartTime = System.currentTimeMillis()
        adapter.notifyDataSetChanged()
        displayDefaultInfo()
    }

    private fun subscribeNetWork(){
        // When the view model signals new line data, reloads the saved address, replaces the list
        // and starts pinging and timing each line.
        viewModel.updateNetWork.observe(this, Observer {
            if(it){
                //set View
                val value = Preferences.netAddress
                value?.apply {
                    network_ip_address.text = ipAddr
                    network_location_tv.text = location
                    arrayData.clear()
                    arrayData.addAll(networkDomainList)
                    adapter.setData(arrayData)
                    getNetWorkSpeed()
                }
            }
        })
        viewModel.submitResult.observe(this, Observer {
            if(it){
                progressDismis()
            }
        })
    }

    /**
     * For each line, pings its host first and only issues the timed HTTP request inside the ping
     * callback, so a row gets its ping before its speed.
     */
    private fun getNetWorkSpeed(){
        arrayData.forEach {
            val host = if(it.domain.contains("https://")) it.domain else "https://${it.domain}"
            startPingNetWork(host) { strUrl, pingResult ->
                refreshNetPing(strUrl,pingResult)
                getNetWorkHttpSpeed(it.domain)
            }
        }
    }

    /**
     * The response body is not read; the timing reaches refreshNetSpeed through hostBuilder's
     * event listener, and closing the response frees the connection. A failure is only logged and
     * leaves the row's speed as it was.
     */
    internal fun getNetWorkHttpSpeed(host:String){
        val strUrl = if(host.contains("https://")) host else "https://$host"
        val request = Request.Builder()
            .url(strUrl)//请求接口。如果需要传参拼接到接口后面。
            .build()//创建Request 对象
        val call = hostBuilder?.newCall(request)
        call?.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Timber.d("------- host_http $host failed")
            }

            override fun onResponse(call: Call, response: Response) {
                response.close()
            }
        })
    }

    private fun getNetWorkAddress(){
        // An empty list is filled from the saved address, which also copies IP and location into
        // the report; a filled list instead has its speeds zeroed so refreshNetPing can match each
        // row again.
        if(arrayData.isEmpty()) {
            val value = Preferences.netAddress
            value?.apply {
                ipAddr?.let {
                    network_ip_address.text = it
                    stateMap["ip"] = it
                }
                location?.let {
                    network_location_tv.text = it
                    stateMap["operators"] = it
                }
                arrayData.clear()
                arrayData.addAll(networkDomainList)
                adapter.setData(arrayData)
            }
        }else{
            arrayData.forEach {
                it.speed =0L
            }
        }
        // A list that is still empty means nothing was saved, so the view model fetches it; its
        // updateNetWork signal then refills the list through subscribeNetWork.
        if(arrayData.isEmpty()){
            viewModel.updataNetWorkAddress()
        }
        // On an empty list this loops over nothing.
        getNetWorkSpeed()
    }

    /**
     * 运营商检测
     */
    private fun getOperators(){
        // Checked in order: no ready SIM, then mobile data off, then the SIM operator code picks
        // the carrier label, with any other code shown as unknown.
        if(!hasSim()){
            network_operator_tv.text = getString(R.string.labelDeviceNoneSim)
        }else if(!isMobileDataEnabled(application)){
            network_operator_tv.text = getString(R.string.labelDeviceNoneCellular)
        }else{
            val telephonyManager = application.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            val IMSI = telephonyManager.simOperator
            when(IMSI){
                "46000","46002","46004","46007" ->{
                    network_operator_tv.text = getString(R.string.labelOperatorMobile)
                }
                "46001","46006","46009" ->{
                    network_operator_tv.text = getString(R.string.labelOperatorUnicom)
                }
                "46003","46005","46011" ->{
                    network_operator_tv.text = getString(R.string.labelOperatorTelecom)
                }
                else ->{
                    network_operator_tv.text = getString(R.string.labelOperatorUnknown)
                }
            }
        }
        // Runs on every branch, so the device panel always replaces its placeholder; this check
        // does not count toward checkTestFinish.
        network_device_default.visibility = View.GONE
        network_device_info.visibility = View.VISIBLE
    }

    /**
     * 设备信息检测
     */
    private fun getDeviceInfo(){
        network_device_model.text = Build.MODEL
        network_device_system_tv.text = "Android ${Build.VERSION.RELEASE}"
        val lan = if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Resources.getSystem().configuration.locales.get(0).language
        } else {
            Resources.getSystem().configuration.locale.language
        }
        // Any system language code containing "en" shows English, and every other one Chinese;
        // e.g. "fr" shows Chinese.
        network_language_tv.text = if(lan.contains("en")) Language.English.context else Language.Chinese.context
        "1.6.5".apply {
            network_application_version_tv.text = this
        }
    }

    /**
     * 初始化线路列表
     */
    private fun initRecyclerView(){
        recyclerView.adapter = adapter
        adapter.setData(arrayData)
    }

    private fun widgetListener(){
        common_title_back.onTap {
            finish()
        }
    }

    private fun getNetSpeed(){
        // Five URLs: three public sites and two on the app's API; the last two fall to the else
        // branch of SetNetWorkSpeedState.
        val array = arrayOf("https://www.baidu.com/", "https://www.google.com/", "https://www.aliyun.com/",
            "${AppClient.base_http_url}/tradebff/market/v1/markets",AppClient.base_http_url)
        array.forEach {
            val request = Request.Builder()
                .url(it)//请求接口。如果需要传参拼接到接口后面。
                .build()//创建Request 对象
            val call = httpBuilder?.newCall(request)
            // Only the event listener's timing matters, so the body is closed unread and failures
            // are only logged.
            call?.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    Timber.d(e)
                }

                override fun onResponse(call: Call, response: Response) {
                    response.close()
                }
            })
        }
    }

    /**
     * Called from httpBuilder's listener with the request URL and its delay, and moves to the main
     * thread before touching views. Matching by host substring fills the matching public site's
     * row, the API URLs only reveal the app panel, and every call counts once toward
     * checkTestFinish.
     */
    private fun SetNetWorkSpeedState(strUrl: String, speed: Long){
        Timber.d("------- link_http $strUrl   \n   $speed")
        async(Dispatchers.Main) {
            val color = getNetSpeedColor(speed)
            when {
                strUrl.contains("www.baidu.com") -> {
                    network_speed_baidu_tv.text = "$speed ms"
                    network_speed_baidu_tv.setTextColor(color)
                    hideNetWorkDefaultInfo()
                }
                strUrl.contains("www.google.com") -> {
                    network_speed_google_tv.text = "$speed ms"
                    network_speed_google_tv.setTextColor(color)
                    hideNetWorkDefaultInfo()
                }
                strUrl.contains("www.aliyun.com") -> {
                    network_speed_aliyun_tv.text = "$speed ms"
                    network_speed_aliyun_tv.setTextColor(color)
                    hideNetWorkDefaultInfo()
                }
                else -> {
                    hideAppDefaultInfo()
                }
            }
            checkTestFinish()
        }
    }

    /**
     * IP检测
     */
    private fun startPingNetWork(hostStr:String,foo:(String,String) ->Unit){
        var buffer: BufferedReader? = null
        var process: Process? = null
        var pingStr = ""
        async(Dispatchers.Main) {
            withContext(Dispatchers.IO) {
                try {
                    val host = Uri.parse(hostStr).host ?: hostStr
                    // Sends one packet with a one-second deadline; the first output line with
                    // "time=" is cut at the next space, e.g. "time=23.4 ms" gives "23.4".
                    val pingProcess = Runtime.getRuntime().exec(arrayOf("ping", "-c", "1", "-w", "1", host))
                    process = pingProcess
                    val reader = BufferedReader(InputStreamReader(pingProcess.inputStream))
                    buffer = reader
                    reader.lineSequence().firstOrNull { it.contains("time=") }?.let {
                        pingStr = it.substringAfter("time=").substringBefore(" ")
                    }
                } catch (e: Exception) {
                    // On any error, or with no reply, pingStr stays empty and the callback still
                    // runs with it.
                    Timber.d(e)
                } finally {
                    buffer?.close()
                    process?.destroy()
                }
            }
            // Runs on the main thread after the IO block returns.
            foo(hostStr, pingStr)
        }
    }

    //网络测试隐藏默认信息
    internal fun hideAppDefaultInfo(){
        network_device_app_default.visibility = View.GONE
        network_device_app.visibility = View.VISIBLE
    }
    //API隐藏默认信息
    private fun hideApiDefaultInfo(){
        network_device_ip_default.visibility = View.GONE
        network_device_ip.visibility = View.VISIBLE
    }
    //网络测试隐藏默认信息
    internal fun hideNetWorkDefaultInfo(){
        network_speed_net_default.visibility = View.GONE
        network_device_net.visibility = View.VISIBLE
    }
    /**
     * 测试完成：全部 7 项检测结束后提交结果
     */
    internal fun checkTestFinish(){
        // Counted on socket success or failure, on each SetNetWorkSpeedState call and by
        // getLoadSpeed; after submitting, the counter returns to zero so a later round can submit
        // again.
        ++requestFinishAmount
        if(requestFinishAmount >= 7){
            requestFinishAmount = 0
            viewModel.submitNetWorkState(stateMap)
            Timber.d("-------   checkTestFinish  "+requestFinishAmount +"  "+stateMap)
        }
    }

    /**
     * On the main thread, sets the speed on the first row whose domain the URL contains; a URL
     * matching no row changes nothing, but the list is still redrawn.
     */
    private fun refreshNetSpeed(strUrl: String, speed: Long){
        async(Dispatchers.Main) {
            arrayData.firstOrNull { strUrl.contains(it.domain) }?.speed = speed
            adapter.notifyDataSetChanged()
        }
    }

    internal fun refreshNetPing(strUrl: String, hostPing: String?) {
        // Only rows whose speed is still zero are matched, so a row already timed by
        // refreshNetSpeed keeps its ping; null becomes "-1", but an empty ping string is stored as
        // is.
        var index =arrayData.indexOfFirst {
            strUrl.contains(it.domain) && it.speed ==0L
        }
        if(index>=0) {
            arrayData[index].strPing = hostPing ?: "-1"
            adapter.notifyDataSetChanged()
        }
        // The ping goes into the report only for the line that the API base URL contains.
        if(AppClient.base_http_url.contains(strUrl)){
            stateMap["pingDelay"] = hostPing ?: "-1"
        }
    }

    /**
     *  判断SIM卡是否存在
     */
    private fun hasSim():Boolean{
        val telephonyManager = application.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val stateSim = telephonyManager.simState
        return stateSim == 5 ;//SIM ready
    }

    /**
     * 判断移动网络是否开启
     */
    private fun isMobileDataEnabled(context: Context): Boolean {
        try {
            // getMobileDataEnabled is not public API, so it is reached by reflection; any failure,
            // including a missing method, is treated as data off.
            val method = ConnectivityManager::class.java.getDeclaredMethod("getMobileDataEnabled")
            method.isAccessible = true
            val connService = application
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            val invoke = method.invoke(connService)
            return invoke as Boolean
        } catch (e: Throwable) {
            return false
        }
    }

    /**
     * 请求统计和
     */
    fun getNetworkAmount():Long{
        val totalRxBytes = TrafficStats.getTotalRxBytes()
        val totalTxBytes = TrafficStats.getTotalTxBytes()
        val mobileRxBytes = TrafficStats.getMobileRxBytes()
        val mobileTxBytes = TrafficStats.getMobileTxBytes()
        // Non-mobile traffic is the total minus the mobile counters, and the sum of received and
        // sent bytes is returned.
        val wifiRxBytes = totalRxBytes - mobileRxBytes
        val wifiTxBytes = totalTxBytes - mobileTxBytes
        Timber.d("--- getLoadSpeed  "+totalRxBytes+"  "+totalTxBytes+"  "+
                mobileRxBytes+"  "+mobileTxBytes+"  "+wifiRxBytes+"  "+wifiTxBytes)
        return wifiRxBytes + wifiTxBytes
    }

    /**
     * 应用加载流量
     */
    fun getLoadSpeed(){
        var totalWifi = getNetworkAmount()
        // Samples twice, 1500 ms apart, and shows the difference in KB, e.g. 3072 more bytes gives
        // "3.00KB/s •"; then counts this check as finished.
        Handler().postDelayed({
            network_speed_download_tv.text = String.format("%.2f", ((getNetworkAmount() - totalWifi) / 1024f)) + "KB/s •"
            textColor(network_speed_download_tv, R.color.colorPositive)
            checkTestFinish()
        }, 1500)
    }

    internal fun checkPermission(block: () -> Unit) {
        // A permission not yet held is requested, and block runs only if it is granted; a refusal
        // shows the tip. A held permission runs block directly.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            compositeDisposable.add(RxPermissions(this)
                .requestEachCombined(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribeBy(
                    onError = defaultErrorAction,
                    onNext = { permission ->
                        if (permission.granted) {
                            block()
                        } else {
                            toast(R.string.labelStoragePermissionTip)
                        }
                    }
                )
            )
        } else {
            block()
        }
    }

    /**
     * Inserts the bitmap into the shared image store off the main thread, titled "network_" plus
     * the current time in milliseconds, with no description.
     */
    internal fun saveToLocal(resource: Bitmap){
        async {
            withContext(Dispatchers.IO) {
                MediaStore.Images.Media.insertImage(
                    contentResolver,
                    resource,
                    "network_${System.currentTimeMillis()}",
                    null
                )
            }
        }
    }

}
