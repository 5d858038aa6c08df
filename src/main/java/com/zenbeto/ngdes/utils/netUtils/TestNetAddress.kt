/*
 * Times a POST to the same endpoint on every configured server line and switches the app's API and
 * socket base addresses to the best one that answered. testNetAddress starts a round: it records
 * the host in use, clears old results and runs connectNet for each address in turn on one
 * background thread. Each probe puts a NetInfo at the front of the list, with its elapsed time or
 * a failure penalty. The probe that brings the count up to the number of addresses calls
 * screenHost, which sorts the results, picks a host and passes it to updateApi. chooseHost skips
 * probing and goes straight to updateApi.
 */
package com.zenbeto.ngdes.utils.netUtils

import com.google.gson.Gson
import com.zenbeto.ngdes.NgdesApplication
import com.zenbeto.ngdes.apis.network.AppClient
import com.zenbeto.ngdes.model.service.HttpService
import com.zenbeto.ngdes.model.service.HttpServiceNew
import com.zenbeto.ngdes.socket.socket.SocketUtil
import com.zenbeto.ngdes.utils.Preferences
import java.net.Proxy
import java.util.Collections
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import timber.log.Timber

object TestNetAddress {

    /**
     * Path suffix added to every probe base, and used by doPost to find where the host ends in a
     * URL.
     */
    private var api = "/ngdes/api/"

    /**
     * Results of the current round, newest first; cleared when a round starts and sorted by
     * screenHost.
     */
    private val list: ArrayList<NetInfo> by lazy { arrayListOf() }

    private var oldHost: String? = null

    private var oldTime: Long = 0

    /**
     * Built once on first access from the stored domain list, so later changes to that list are
     * not seen; each entry pairs an https API base ending in api with an https socket base.
     */
    private val netAddress: ArrayList<LocalNetAddress> by lazy {
        val localList = arrayListOf<LocalNetAddress>()
        localList.apply {
            //防止没有数据的情况
            val netAddress = Preferences.netAddress
            if (netAddress != null) {
                val networkDomainList = netAddress.networkDomainList
                if (networkDomainList != null && networkDomainList.size > 0) {
                    for (observeData in networkDomainList) {
                        val localNetAddress = LocalNetAddress(
                            netAddress = "https://${observeData.domain}$api",
                            wsNetAddress = "https://${observeData.wsDomain}"
                        )
                        add(localNetAddress)
                    }
                }
            }
            // Fallback line so that a round always probes at least one address.
            if (size == 0) {
                add(
                    LocalNetAddress(
                        netAddress = "https://route4.net.example$api",
                        wsNetAddress = "https://route4ws.net.example"
                    )
                )
            }
        }
    }

    /**
     * Probes finished in this round; also used to offset the failure penalty.
     */
    private var loopNum: Int = 0

    private val parameterMap: HashMap<String, Any> by lazy {
        val hashMap = hashMapOf<String, Any>()
        hashMap["imageType"] = "1"
        hashMap["pageType"] = "1"
        hashMap["languageType"] = "CN"
        hashMap
    }

    /**
     * Values are read from Preferences once, on first use, so a later token or language change is
     * not sent; doPost casts each value to String.
     */
    private val headers: HashMap<String, Any?> by lazy {
        val hashMap = hashMapOf<String, Any?>()
        hashMap["Content-Type"] = "application/json"
        hashMap["userLanguage"] = Preferences.language.languageHeader
        hashMap["otLanguage"] = Preferences.language.language
        hashMap["otToken"] = Preferences.token
        hashMap["otEquipId"] = Preferences.utdid
        hashMap["otSource"] = "android"
        hashMap
    }

    /**
     * Connects directly with 10-second timeouts, so a dead line fails instead of holding up the
     * probes after it.
     */
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .cache(Cache(NgdesApplication.instance.cacheDir, 20 * 1024 * 1024))
            .proxy(Proxy.NO_PROXY)
            .connectTimeout(10L, TimeUnit.SECONDS)
            .readTimeout(10L, TimeUnit.SECONDS)
            .writeTimeout(10L, TimeUnit.SECONDS)
            .build()
    }

    //网络探测任务
    private fun connectNet(x: Int, getParam: HashMap<String, Any>) {
        var result = ""
        var wsDomain = ""
        val startNetTime = System.currentTimeMillis()
        try {
            result =
                doPost(netAddress[x].netAddress + "information/v1/getIndexImage", getParam)
            wsDomain = netAddress[x].wsNetAddress
        } catch (e: Exception) {
            // a failed probe is recorded below with an empty result
        } finally {
            //记录地址与对应网络访问时间
            val time = System.currentTimeMillis() - startNetTime
            // A negative elapsed time, from the clock moving backwards, counts as 1000000 ms.
            val timeInt = if (time < 0) 1000000 else time.toInt()
            // An empty result means failure: 1000000 plus loopNum puts failures after any success
            // and keeps them in probe order, e.g. the second probe failing gets 1000001.
            if (result.isEmpty()) {
                list.add(0, NetInfo(1000000 + loopNum, result, wsDomain))
            } else {
                list.add(0, NetInfo(timeInt, result, wsDomain))
            }
            // screenHost runs on this same background thread once the last probe is counted.
            loopNum++
            if (loopNum == netAddress.size) {
                screenHost()
            }
        }
    }

    //筛选出最优地址并替换到api使用
    private fun screenHost() {
        try {
            val cTime = System.currentTimeMillis()
            oldTime = cTime
            Timber.e("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<开始切换链路")
            Collections.sort(list)

            // Failures sort last, so an empty first url means every probe failed and nothing is
            // switched.
            if (list[0].url.isNotEmpty()) {
                if (!initCall) {
                    // When the fastest host is the one already in use, switch to the runner-up if
                    // it answered; otherwise switch to the fastest.
                    if (list[0].url.contains(oldHost!!) && list.size > 1) {
                        //第一个地址是已使用的地址
                        if (list[1].url.isNotEmpty()) {
                            val netInfo = list[1]
                            updateApi(netInfo.url, netInfo.wsDomain)
                        }
                    } else {
                        val netInfo = list[0]
                        updateApi(netInfo.url, netInfo.wsDomain)
                    }
                } else {
                    // On an initial call, switch only when the fastest host differs from the one
                    // in use.
                    if (!list[0].url.contains(oldHost!!)) {
                        val netInfo = list[0]
                        updateApi(netInfo.url, netInfo.wsDomain)
                    }
                }
            }
            // Clearing the flag lets the next testNetAddress call start a new round.
            oldHost = null
            isRunTestNetAddress = false
        } catch (e: Exception) {
            // Any exception during screening still releases the flag, so later rounds are not
            // blocked.
            isRunTestNetAddress = false
        }
    }

    //手动选择切换地址
    fun chooseHost(host: String, socketUrl: String) {
        updateApi(host, socketUrl)
    }

    private var isRunTestNetAddress: Boolean = false

    private var initCall: Boolean = true
    @Synchronized
    fun testNetAddress(initCall: Boolean) {
        // One round at a time; screenHost clears the flag when the round ends.
        if (isRunTestNetAddress) return
        isRunTestNetAddress = true
        this.initCall = initCall
        // Host of the line in use, without scheme, as doPost reports a probed host.
        oldHost = AppClient.base_http_url.substringAfter("//")
        loopNum = 0
        list.clear()
        // Probes run one after another off the main thread; the last one calls screenHost.
        Thread {
            // Probes run in sequence, so a round can take the sum of all probe times.
            for (x in netAddress.indices) {
                connectNet(x, parameterMap)
            }
        }.start()
    }

    private fun updateApi(netHost: String, socketUrl: String) {
        // Does nothing when either value is empty or the current base URL already contains the
        // host; otherwise it updates every client and resets the socket.
        if (netHost.isNotEmpty() && socketUrl.isNotEmpty()) {
            if (!AppClient.base_http_url.contains(netHost)) {
                AppClient.client.updataUrl(netHost, socketUrl)
                HttpService.updataUrl()
                HttpServiceNew.updataUrl()
                HttpService.updataUrl()
                SocketUtil.resetConnect()
            }
        }
    }

    /**
     * Returns the host part of url when the server answers 200, and an empty string on a call
     * error, another status or an exception.
     */
    private fun doPost(url: String, parameter: Map<String, Any>): String {
        val builder = Request.Builder()
        val requestBuild = builder.url(url).build()
        // Starts from the headers of the bare request and then adds every entry of headers.
        val headerBuild = requestBuild.headers().newBuilder()
        for ((key, value) in headers) {
            headerBuild.add(key, value as String)
        }
        val body = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            Gson().toJson(parameter)
        )
        val newBuilder = builder.headers(headerBuild.build()).post(body)
        val request = newBuilder.build()
        val response: Response
        try {
            response = client.newCall(request).execute()
        } catch (e: Exception) {
            return ""
        }

        return try {
            // use closes the response on every path out of the block.
            response.use { detection ->
                if (detection.code() != 200) {
                    return ""
                }
                val beginIndex = url.indexOf("//") + 2
                val endIndex = url.indexOf(api)
                url.substring(beginIndex, endIndex)
            }
        } catch (e: Exception) {
            return ""
        }
    }

}
