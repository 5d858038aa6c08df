/*
 * Builds the app's HTTP stack. One lazily created AppClient holds a plain OkHttpClient for
 * synchronous gets and four Retrofit instances on different base paths of one host. The companion
 * stores the host-derived URLs as shared state. Its init block sets them before any instance
 * exists, so the field initializers can read BASE_URL and base_http_url. Every client shares one
 * disk cache and the same header interceptor. updataUrl switches host by rewriting those URLs and
 * rebuilding all four Retrofits.
 */
package com.zenbeto.ngdes.apis.network

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.NgdesApplication
import com.zenbeto.ngdes.apis.NewConverterFactory
import com.zenbeto.ngdes.utils.Preferences
import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import timber.log.Timber
import java.io.IOException
import java.net.Proxy
import java.util.concurrent.TimeUnit

class AppClient private constructor() {
    companion object {
        lateinit var netHost: String
        lateinit var  BASE_CONTRACT_US_CN: String
        lateinit var  BASE_CONTRACT_US_EN: String
        lateinit var base_http_url: String
        lateinit var socket_url: String
        lateinit var BASE_URL: String
        /**
         * These links can be read anywhere but set only inside this companion, and updataUrl
         * leaves them unchanged.
         */
        var USER_AGREEMENT = "https://m1.tradeapp.example/service/48"
            private set
        var USER_AGREEMENT_NIGHT = "https://m1.tradeapp.example/service-dark/48"
            private set
        var PRIVACY_CLAUSE = "https://m1.tradeapp.example/service/50"
            private set
        var PRIVACY_CLAUSE_NIGHT = "https://m1.tradeapp.example/service-dark/50"
            private set

        init {
            netHost = "route4.tradeapi.example"
            BASE_CONTRACT_US_CN = "https://"+netHost+"/view/service/details.html?informationId=fca80d3e442346f68d078b6f18f48627&categoryNo=33"
            BASE_CONTRACT_US_EN = "https://"+netHost+"/view/service/details.html?informationId=4182ae1b2e164b3b886ac11fb9be4ace&categoryNo=66"
            base_http_url = "https://$netHost"
            socket_url = "https://route4ws.tradeapi.example"
            BASE_URL = "$base_http_url/ngdes/api/"
            USER_AGREEMENT = "https://m1.tradeapp.example/service/48"
            USER_AGREEMENT_NIGHT = "https://m1.tradeapp.example/service-dark/48"
            PRIVACY_CLAUSE = "https://m1.tradeapp.example/service/50"
            PRIVACY_CLAUSE_NIGHT = "https://m1.tradeapp.example/service-dark/50"
        }

        /**
         * The private constructor makes this the only way to obtain an instance. The raised
         * dispatcher limits, 72 requests overall and 10 per host, apply only to okHttpClient,
         * because each Retrofit gets its own client.
         */
        val client: AppClient by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            AppClient().apply {
                okHttpClient.dispatcher().maxRequests = 72
                okHttpClient.dispatcher().maxRequestsPerHost = 10
            }
        }

        /**
         * One Cache for every client built here, since they all share the same directory.
         */
        private val httpCache: Cache by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            // 20 * 1024 * 1024 gives a 20,971,520-byte limit in the app cache directory.
            Cache(
                NgdesApplication.instance.cacheDir,
                (20 * 1024 * 1024).toLong()
            )
        }
    }

    val okHttpClient: OkHttpClient = buildHttpClient()
    // Internet Account
    var internetAccountRetrofit: Retrofit = buildRetrofit(BASE_URL)
    var internetAccountRetrofitNew: Retrofit = buildRetrofit(base_http_url+ "/tradebff/")
    var internetAccountRetrofitNew1: Retrofit = buildRetrofit(base_http_url+ "/")
    var internetAccountRetrofitNew2: Retrofit = buildRetrofitNew(base_http_url+ "/")

    /**
     * Writes the new host into the shared companion URLs, then replaces all four Retrofits.
     * Services already created from the old Retrofits keep the old base URL, and okHttpClient is
     * not rebuilt.
     */
    fun updataUrl(netHost: String,socketUrl: String) {
        BASE_CONTRACT_US_CN = "https://"+netHost+"/view/service/details.html?informationId=fca80d3e442346f68d078b6f18f48627&categoryNo=33"
        BASE_CONTRACT_US_EN = "https://"+netHost+"/view/service/details.html?informationId=4182ae1b2e164b3b886ac11fb9be4ace&categoryNo=66"
        base_http_url = "https://$netHost"
        socket_url = socketUrl
        BASE_URL = "$base_http_url/ngdes/api/"
        internetAccountRetrofit= buildRetrofit(BASE_URL)
        internetAccountRetrofitNew= buildRetrofit(base_http_url+"/tradebff/")
        internetAccountRetrofitNew1= buildRetrofit(base_http_url+ "/")
        internetAccountRetrofitNew2 = buildRetrofitNew(base_http_url+ "/")
    }

    /**
     * The RxJava2 adapter is registered before the coroutine adapter, so Retrofit asks it first
     * for each return type.
     */
    private fun buildRetrofit(base_http_url: String): Retrofit {
        return Retrofit.Builder()
            .baseUrl(base_http_url)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .client(buildHttpClient())
            .build()
    }

    /**
     * Same as buildRetrofit except that bodies go through NewConverterFactory instead of Gson.
     */
    private fun buildRetrofitNew(base_http_url: String): Retrofit {
        var retrofit:Retrofit = Retrofit.Builder()
            .baseUrl(base_http_url)
            .addConverterFactory(NewConverterFactory())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .client(buildHttpClient())
            .build()
        return retrofit
    }

    /**
     * Each call creates a new client with its own connection pool and dispatcher, sharing only the
     * cache. Connect, read and write each time out after 20 seconds.
     */
    private fun buildHttpClient(): OkHttpClient {
        val builder = OkHttpClient.Builder().cache(httpCache)
            .addInterceptor(headerInterceptor())
            .addInterceptor(logger())
            .proxy(Proxy.NO_PROXY)
        builder.connectTimeout(20, TimeUnit.SECONDS)
        builder.readTimeout(20, TimeUnit.SECONDS)
        builder.writeTimeout(20, TimeUnit.SECONDS)
        var client = builder.build()
        return client
    }

    @Synchronized
    private fun logger() = HttpLoggingInterceptor(HttpLoggingInterceptor.Logger { Timber.d(it) })
        .apply {
            // BODY logs headers and full bodies of every request and response through Timber
            // debug.
            level = HttpLoggingInterceptor.Level.BODY
        }

    private fun headerInterceptor(): Interceptor {
        // Values are read on each request, so a changed token or language applies without
        // rebuilding clients. addHeader appends, so a header already set by a call is sent twice.
        return Interceptor { chain ->
            chain.proceed(
                chain.request()
                    .newBuilder()
                    .addHeader("Content-Type", "application/json")
                    .addHeader("userLanguage", "${Preferences.language.languageHeader}")
                    .addHeader("otLanguage", "${Preferences.language.language}")
                    .addHeader("otToken", GlobalValue.token)
                    .addHeader("token", GlobalValue.token)
                    .addHeader("otEquipId", GlobalValue.utdid)
                    .addHeader("otSource", "android")
                    .addHeader("APP_VERSION", "1.6.5")
                    .addHeader("Cookie", "locale=" + Preferences.localeLanguage)
                    .build()
            )
        }
    }

    /**
     * Blocks until the whole body is read. HTTP error statuses still return their text, network
     * failures throw IOException, and a null body throws NullPointerException.
     */
    @Throws(IOException::class)
    fun get(url: String): String {
        var request = Request.Builder().url(url).build() // 设置下载链接
        var response = okHttpClient.newCall(request).execute() // 执行
        val responseString = response.body()!!.string()
        return responseString
    }
}
