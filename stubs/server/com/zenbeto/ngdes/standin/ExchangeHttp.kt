// Stand-in for the exchange's server, written for this project's tests: the HTTPS side.
// JSON replies take the app's Result shape (code "0" is success); MarketProto replies are raw bytes.
// Each screen's endpoints go into routes (path without the leading "/" -> handler).
package com.zenbeto.ngdes.standin

import com.google.gson.Gson
import com.google.protobuf.MessageLite
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

// text: the raw body (a multipart upload, say); origin: the server's address as the request reached it
class Req(val path: String, val body: Map<String, Any?>, val token: String, val state: ExchangeState, val text: String = "",
          val origin: String = "") {
    val account: Account? get() = state.account(token)
    fun str(key: String): String = body[key]?.toString() ?: ""

    // Pictures and pages this server holds are kept by path; a reply gives them at its own address.
    fun addresses(item: Map<String, Any?>, vararg keys: String): Map<String, Any?> = item + keys.mapNotNull { key ->
        (item[key] as? String)?.takeIf { it.isNotEmpty() && !it.contains("://") }?.let { key to origin + it }
    }
}

class ExchangeHttp(val state: ExchangeState) : Dispatcher() {
    val routes = LinkedHashMap<String, (Req) -> MockResponse>()

    init {
        startRoutes()
        accountRoutes()
        assetRoutes()
        mainRoutes()
        perpetualRoutes()
        fiatRoutes()
    }

    override fun dispatch(request: RecordedRequest): MockResponse {
        val path = request.requestUrl.encodedPath().removePrefix("/")
        val text = request.body.readUtf8()
        val body = try {
            @Suppress("UNCHECKED_CAST")
            (gson.fromJson(text, Map::class.java) as Map<String, Any?>?) ?: emptyMap()
        } catch (e: Exception) {
            emptyMap<String, Any?>()
        }
        val token = request.getHeader("token").orEmpty().ifEmpty { request.getHeader("otToken").orEmpty() }
        val handler = routes[path] ?: return fail("404", "No such path on the server stand-in: /$path", 404)
        // A GET's query parameters are read like a body's fields.
        val query = request.requestUrl.let { u -> u.queryParameterNames().associateWith { u.queryParameter(it) } }
        val origin = "https://${request.getHeader("Host") ?: request.getHeader(":authority")}/"
        return handler(Req(path, query + body, token, state, text, origin))
    }

    companion object {
        val gson = Gson()
        const val NEED_SIGNIN = "30001"

        fun json(value: Any, status: Int = 200): MockResponse = MockResponse().setResponseCode(status)
            .setHeader("Content-Type", "application/json;charset=UTF-8").setBody(gson.toJson(value))

        fun ok(data: Any? = null): MockResponse = json(mapOf("code" to "0", "message" to "success", "data" to data))

        fun fail(code: String, message: String, status: Int = 200): MockResponse =
            json(mapOf("code" to code, "message" to message), status)

        fun proto(message: MessageLite): MockResponse = MockResponse()
            .setHeader("Content-Type", "application/x-protobuf").setBody(Buffer().write(message.toByteArray()))

        // Proto endpoints can't carry a Result: a missing session is an HTTP error with a Result body.
        fun signedOut(): MockResponse = fail(NEED_SIGNIN, "Please sign in again", 401)
    }
}

// The start and the main screen.
fun ExchangeHttp.startRoutes() {
    routes["ngdes/api/information/v1/getIndexImage"] = { r ->
        ExchangeHttp.ok(state.banners.filter { it["imageType"] == r.str("imageType") && it["pageTypeId"] == r.str("pageType") }
            .map { r.addresses(it, "coverUrl") })
    }
    routes["tradebff/ops/networkDomainList"] = {
        // The stand-in listens on loopback only, so that is where every caller is.
        ExchangeHttp.ok(mapOf("ipAddr" to "127.0.0.1", "location" to "loopback",
            "networkDomainList" to state.lines.map { mapOf("id" to it.id, "domain" to it.domain, "wsDomain" to it.wsDomain) }))
    }
    routes["tradebff/ops/saveNetworkRecord"] = { r ->
        state.networkRecords.add(r.body)
        ExchangeHttp.ok()
    }
    routes["tradebff/medium/lastAppVersion"] = { r ->
        ExchangeHttp.ok(mapOf("id" to 1, "type" to r.str("type").toIntOrNull(), "status" to 1,
            "forceUpdate" to state.appForceUpdate, "version" to state.appVersion, "zhContent" to "", "enContent" to "",
            "publishTime" to "", "downloadUrl" to state.appDownloadUrl))
    }
    routes["tradebff/medium/activitys"] = { r ->
        ExchangeHttp.ok(mapOf("activity" to state.activities.map { r.addresses(it, "url", "imageUrl") },
            "banner" to state.banners.map { r.addresses(it, "coverUrl") }))
    }
    routes["tradebff/medium/announceList"] = { r ->
        val size = r.str("size").toIntOrNull() ?: 10
        val page = r.str("page").toIntOrNull() ?: 1
        ExchangeHttp.ok(state.announcements.drop((page - 1) * size).take(size))
    }
    routes["tradebff/market/v1/markets"] = { ExchangeHttp.proto(state.markets(System.currentTimeMillis())) }
    routes["tradebff/market/v1/entrust"] = { r ->
        val c = state.contract(r.str("instrumentId"))
        if (c == null) ExchangeHttp.fail("1", "Unknown instrumentId", 400)
        else ExchangeHttp.proto(state.entrust(c, System.currentTimeMillis()))
    }
    routes["tradebff/asset/v2/allAssetValue"] = { r ->
        val a = r.account
        if (a == null) ExchangeHttp.signedOut() else ExchangeHttp.proto(state.accountResp(a, System.currentTimeMillis()))
    }
    routes["tradebff/account/v1/getAccountInfo"] = { r ->
        val a = r.account
        if (a == null) ExchangeHttp.fail(ExchangeHttp.NEED_SIGNIN, "Please sign in again")
        else ExchangeHttp.ok(state.accountInfo(a, r.token))
    }
}
