// Stand-in for the exchange's server, written for this project's tests: accounts and security
// (sign-up, sign-in and its second step, codes sent by SMS and mail, passwords, two-step settings,
// identity checks with uploads and the liveness token).
package com.zenbeto.ngdes.standin

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.util.Base64
import java.util.Random
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import okhttp3.mockwebserver.MockResponse

class AccountDesk {
    // Mail address or phone number -> the last code sent there; a test reads it as the user reads the message.
    val codes = ConcurrentHashMap<String, String>()
    // randomId -> (accountId it was given for, randomCode)
    val salts = ConcurrentHashMap<String, Pair<String, String>>()
    // loginKey -> account whose password step passed
    val loginKeys = ConcurrentHashMap<String, Account>()
    // clientId -> the invitation code it registered with
    val invitedBy = ConcurrentHashMap<String, String>()
    // clientId -> identity check: statuses "0" none, "1" in review, "3" refused, "4" passed; what was submitted
    val identities = ConcurrentHashMap<String, Identity>()
    // Addresses whose code a validation request accepted (a new phone or mail to bind)
    val verified: MutableSet<String> = ConcurrentHashMap.newKeySet()
    // clientId -> an authenticator secret handed out and not yet bound
    val pendingGoogle = ConcurrentHashMap<String, String>()
    // The dictionary of phone country codes (name, code)
    val countries = listOf("China" to "86", "Hong Kong" to "852", "Japan" to "81", "Singapore" to "65",
        "United Kingdom" to "44", "United States" to "1")
    // url -> file name of each upload; liveness tokens the server checked
    val files = ConcurrentHashMap<String, String>()
    val liveTokens: MutableSet<String> = ConcurrentHashMap.newKeySet()
    private val random = Random()

    fun secret(): String = (1..16).map { "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567"[random.nextInt(32)] }.joinToString("")

    fun identity(a: Account): Identity = identities.getOrPut(a.clientId) { Identity() }

    fun send(to: String): String = String.format("%06d", random.nextInt(1_000_000)).also { codes[to] = it }

    // A code is good once.
    fun check(to: String, code: String): Boolean = to.isNotEmpty() && code.isNotEmpty() && codes.remove(to, code)
}

class Identity {
    var status = "0"
    var faceStatus = "0"
    var reason = ""
    var remainingFaceCount = 3
    val submitted = ConcurrentHashMap<String, Any?>()
}

// What the stand-in keeps for a password: sha256 of the md5 the app makes, with the account appended.
fun passwordDigest(md5: String, login: String): String =
    MessageDigest.getInstance("SHA-256").digest((md5 + login).toByteArray()).joinToString("") { "%02x".format(it) }

fun ExchangeState.findAccount(login: String): Account? =
    if (login.isEmpty()) null else accounts.firstOrNull { it.email == login || it.phone == login }

// The app RSA-encrypts the password digest with the real server's public key; the stand-in can't
// decrypt it, so it only checks that whole 128-byte blocks were sent.
private fun rsaBlocks(text: String): Boolean =
    try { Base64.getDecoder().decode(text).let { it.isNotEmpty() && it.size % 128 == 0 } } catch (e: Exception) { false }

private val FOR_ACCOUNTS = setOf("login", "findLoginPass")

fun ExchangeHttp.accountRoutes() {
    val desk = state.desk
    routes["tradebff/user/getLoginSaltV1"] = { r ->
        val id = UUID.randomUUID().toString()
        val code = UUID.randomUUID().toString().replace("-", "").take(16)
        desk.salts[id] = r.str("accountId") to code
        ExchangeHttp.ok(mapOf("randomId" to id, "randomCode" to code))
    }
    // Sign-up codes go to new addresses only, sign-in and recovery codes to an account's own.
    fun send(to: String, businessType: String): MockResponse {
        val known = state.findAccount(to) != null
        return when {
            businessType == "register" && known -> ExchangeHttp.fail("2031", "Already registered")
            businessType in FOR_ACCOUNTS && !known ->
                ExchangeHttp.fail("2003", "No such account")
            else -> ExchangeHttp.ok(null.also { desk.send(to) })
        }
    }
    routes["tradebff/msg/sendEmailCode"] = { r ->
        if (!r.str("email").contains("@")) ExchangeHttp.fail("2010", "Invalid mail address") else send(r.str("email"), r.str("businessType"))
    }
    routes["tradebff/msg/sendValidationCode"] = { r ->
        if (r.str("mobile").length < 5) ExchangeHttp.fail("2011", "Invalid phone number") else send(r.str("mobile"), r.str("businessType"))
    }
    // Checks a code and leaves it for the request it was sent for.
    fun validate(to: String, code: String): MockResponse =
        if (to.isNotEmpty() && desk.codes[to] == code) ExchangeHttp.ok(null.also { desk.verified.add(to) })
        else ExchangeHttp.fail("2060", "Wrong verification code")
    routes["tradebff/msg/validationEmailCodeByEmail"] = { r -> validate(r.str("email"), r.str("reqCode")) }
    routes["tradebff/msg/validationSmsCodeByMobile"] = { r -> validate(r.str("mobile"), r.str("reqCode")) }
    routes["tradebff/user/resetPassWord"] = { r ->
        val a = state.findAccount(r.str("accountId"))
        when {
            a == null -> ExchangeHttp.fail("2003", "No such account")
            r.str("passWord").length != 64 || r.str("passWord") != r.str("comfirmPassWord") -> ExchangeHttp.fail("2002", "The passwords differ")
            !desk.check(r.str("accountId"), r.str("validateCode")) -> ExchangeHttp.fail("2060", "Wrong verification code")
            else -> ExchangeHttp.ok(null.also { a.password = r.str("passWord") })
        }
    }
    routes["tradebff/user/registerDetected"] = { r ->
        when {
            state.findAccount(r.str("email")) != null -> ExchangeHttp.fail("2031", "This mail address is registered")
            state.findAccount(r.str("mobile")) != null -> ExchangeHttp.fail("2076", "This phone number is registered")
            else -> ExchangeHttp.ok()
        }
    }
    // Keeps the password digest the app sends (sha256 of md5 with the account) in place of a password.
    routes["tradebff/user/register"] = { r ->
        val to = if (r.str("regKind") == "1") r.str("email") else r.str("mobile")
        when {
            state.findAccount(to) != null -> ExchangeHttp.fail(if (r.str("regKind") == "1") "2031" else "2076", "Already registered")
            r.str("passWord").length != 64 -> ExchangeHttp.fail("2002", "Password missing")
            !desk.check(to, r.str("validateCode")) -> ExchangeHttp.fail("2060", "Wrong verification code")
            else -> {
                val id = ((state.accounts.maxOfOrNull { it.clientId.toLong() } ?: 100000) + 1).toString()
                val a = if (r.str("regKind") == "1") Account(id, to, "", r.str("passWord"))
                else Account(id, "", to, r.str("passWord")).apply { mobileArea = r.str("mobileArea") }
                state.accounts.add(a)
                if (r.str("recommendCode").isNotEmpty()) desk.invitedBy[a.clientId] = r.str("recommendCode")
                ExchangeHttp.ok()
            }
        }
    }
    routes["tradebff/login/v1/ext/logout"] = { r ->
        if (state.signOut(r.token) != null) ExchangeHttp.ok() else ExchangeHttp.fail(ExchangeHttp.NEED_SIGNIN, "Please sign in again")
    }
    // Each signed-in route answers NEED_SIGNIN without a session.
    fun signedIn(block: (Req, Account) -> MockResponse): (Req) -> MockResponse = { r ->
        r.account?.let { block(r, it) } ?: ExchangeHttp.fail(ExchangeHttp.NEED_SIGNIN, "Please sign in again")
    }
    // The codes of every check the account has turned on (sms, mail, Google) must be sent right.
    fun passes(a: Account, r: Req, skipPhone: Boolean = false, skipEmail: Boolean = false): Boolean =
        (skipPhone || a.openPhone != 1 || desk.check(a.phone, r.str("smsCode"))) &&
            (skipEmail || a.openEmail != 1 || desk.check(a.email, r.str("emailCode"))) &&
            (a.openGoogle != 1 || googleOk(a.googleKey, r.str("googleCode")))
    routes["tradebff/account/v1/updatePassWord"] = signedIn { r, a ->
        when {
            r.str("newPassWord").length != 32 || r.str("newPassWord") != r.str("comfirmPassWord") -> ExchangeHttp.fail("2002", "The passwords differ")
            !passes(a, r) -> ExchangeHttp.fail("2060", "Wrong verification code")
            else -> ExchangeHttp.ok(null.also { a.password = passwordDigest(r.str("newPassWord"), a.email.ifEmpty { a.phone }) })
        }
    }
    routes["tradebff/safty/v3/updateTradePassword"] = signedIn { r, a ->
        when {
            r.str("newTradePassword").isEmpty() || r.str("newTradePassword") != r.str("confirmPassword") ->
                ExchangeHttp.fail("2002", "The passwords differ")
            !passes(a, r) -> ExchangeHttp.fail("2060", "Wrong verification code")
            else -> ExchangeHttp.ok(null.also { a.assetPassword = r.str("newTradePassword") })
        }
    }
    // Turns one check on (its own code) or off (the codes of all checks on; another check stays on).
    routes["tradebff/safty/safetySwitch"] = signedIn { r, a ->
        val on = r.str("openState") == "1"
        val which = when {
            r.str("mobile").isNotEmpty() -> "phone"
            r.str("email").isNotEmpty() -> "email"
            r.str("googleCodeKey").isNotEmpty() -> "google"
            else -> ""
        }
        val others = listOf(a.openPhone, a.openEmail, a.openGoogle).sum() - when (which) {
            "phone" -> a.openPhone; "email" -> a.openEmail; else -> a.openGoogle
        }
        val passed = if (!on) passes(a, r) else when (which) {
            "phone" -> desk.check(a.phone, r.str("smsCode"))
            "email" -> desk.check(a.email, r.str("emailCode"))
            else -> googleOk(a.googleKey, r.str("googleCode"))
        }
        when {
            which.isEmpty() || which == "phone" && r.str("mobile") != a.phone || which == "email" && r.str("email") != a.email ->
                ExchangeHttp.fail("2004", "Not bound to this account")
            !on && others == 0 -> ExchangeHttp.fail("2070", "Keep at least one verification on")
            !passed -> ExchangeHttp.fail("2060", "Wrong verification code")
            else -> {
                val v = if (on) 1 else 0
                when (which) { "phone" -> a.openPhone = v; "email" -> a.openEmail = v; else -> a.openGoogle = v }
                ExchangeHttp.ok(state.accountInfo(a, r.token))
            }
        }
    }
    routes["tradebff/safty/v1/isExistEmail"] = { r ->
        if (state.findAccount(r.str("email")) != null) ExchangeHttp.fail("2031", "This mail address is registered") else ExchangeHttp.ok()
    }
    routes["tradebff/safty/validateMobile"] = { r ->
        if (state.findAccount(r.str("mobile")) != null) ExchangeHttp.fail("2076", "This phone number is registered") else ExchangeHttp.ok()
    }
    // A new address is bound once its code was validated (or is sent along), with the codes of the
    // checks the account has on; replacing a phone (type "1") asks for the old phone's code too.
    routes["tradebff/safty/v1/updateAccountEmail"] = signedIn { r, a ->
        val email = r.str("email")
        when {
            state.findAccount(email) != null -> ExchangeHttp.fail("2031", "This mail address is registered")
            !(desk.verified.remove(email) || desk.check(email, r.str("emailCode"))) -> ExchangeHttp.fail("2060", "Wrong verification code")
            !passes(a, r, skipEmail = true) -> ExchangeHttp.fail("2060", "Wrong verification code")
            else -> ExchangeHttp.ok(null.also { a.email = email; a.openEmail = 1 })
        }
    }
    routes["tradebff/safty/v3/updateAccountMobile"] = signedIn { r, a ->
        val mobile = r.str("mobile")
        val replace = r.str("type") == "1"
        when {
            state.findAccount(mobile) != null -> ExchangeHttp.fail("2076", "This phone number is registered")
            !desk.verified.remove(mobile) -> ExchangeHttp.fail("2060", "Wrong verification code")
            replace && !desk.check(a.phone, r.str("smsCode")) || !passes(a, r, skipPhone = true) ->
                ExchangeHttp.fail("2060", "Wrong verification code")
            else -> ExchangeHttp.ok(null.also { a.phone = mobile; a.mobileArea = r.str("mobileArea").removePrefix("+"); a.openPhone = 1 })
        }
    }
    // Binding an authenticator: a new secret, its code checked, then the codes of the checks on.
    routes["tradebff/safty/v3/getGoogleQrCodeUrl"] = signedIn { _, a ->
        val key = desk.secret().also { desk.pendingGoogle[a.clientId] = it }
        ExchangeHttp.ok(mapOf("userId" to a.clientId, "key" to key,
            "url" to "otpauth://totp/Exchange:${a.email.ifEmpty { a.phone }}?secret=$key&issuer=Exchange"))
    }
    routes["tradebff/safty/v3/validateGoogleCode"] = signedIn { r, a ->
        val key = desk.pendingGoogle[a.clientId] ?: a.googleKey
        if (googleOk(key, r.str("googleCode"))) ExchangeHttp.ok(null.also { desk.verified.add("google:" + a.clientId) })
        else ExchangeHttp.fail("2060", "Wrong verification code")
    }
    routes["tradebff/safty/v3/updateGoogleCode"] = signedIn { r, a ->
        val key = desk.pendingGoogle[a.clientId]
        when {
            key == null || !desk.verified.remove("google:" + a.clientId) -> ExchangeHttp.fail("2060", "Wrong verification code")
            !passes(a, r) -> ExchangeHttp.fail("2060", "Wrong verification code")
            else -> ExchangeHttp.ok(null.also { desk.pendingGoogle.remove(a.clientId); a.googleKey = key; a.openGoogle = 1 })
        }
    }
    routes["tradebff/dict/v3/queryDictByType"] = { r ->
        val list = if (r.str("type") != "MOBILEAREA") emptyList() else desk.countries.mapIndexed { i, (name, code) ->
            mapOf("id" to (i + 1).toString(), "type" to "MOBILEAREA", "typeName" to "Phone area", "name" to name, "code" to code, "parentCode" to "")
        }
        ExchangeHttp.ok(mapOf("list" to list, "pagination" to mapOf("current" to 1, "pageSize" to list.size, "total" to list.size)))
    }
    // isFaceAuth "1": the liveness check may still be tried.
    routes["tradebff/safty/v3/getAuthLevelStatus"] = signedIn { _, a ->
        val id = desk.identity(a)
        ExchangeHttp.ok(mapOf("identityAuthStatus" to id.status, "faceAuthStatus" to id.faceStatus,
            "realNameAuthStatus" to id.status, "isFaceAuth" to if (id.faceStatus != "4" && id.remainingFaceCount > 0) "1" else "0",
            "remainingFaceCount" to id.remainingFaceCount, "reason" to id.reason))
    }
    routes["tradebff/file/upload"] = { r ->
        val name = Regex("filename=\"([^\"]*)\"").find(r.text)?.groupValues?.get(1)
        if (r.account == null) ExchangeHttp.fail(ExchangeHttp.NEED_SIGNIN, "Please sign in again")
        else if (name == null) ExchangeHttp.fail("2080", "No file")
        else ExchangeHttp.ok("https://127.0.0.1/files/${UUID.randomUUID()}-$name".also { desk.files[it] = name })
    }
    // An ID number can belong to one account only.
    fun idTaken(a: Account, no: String) = desk.identities.any { (id, i) -> id != a.clientId && i.submitted["identityNo"] == no }
    routes["tradebff/safty/detectedKyc"] = signedIn { r, a ->
        if (r.str("identityNo").isEmpty() || idTaken(a, r.str("identityNo"))) ExchangeHttp.fail("2081", "This ID number is in use")
        else ExchangeHttp.ok(null)
    }
    // The stand-in liveness SDK's tokens start "standin-"; the real server asks the SDK's maker.
    routes["tradebff/safty/reCheck"] = signedIn { r, a ->
        val passed = r.str("token").startsWith("standin-")
        if (passed) desk.liveTokens.add(r.str("token"))
        ExchangeHttp.ok(mapOf("actionImages" to "", "avatar" to if (passed) "https://127.0.0.1/files/avatar-${a.clientId}.jpeg" else "",
            "lpCheckStatus" to if (passed) 1 else 2, "message" to "", "picType" to r.str("picType"), "reasonType" to if (passed) 1 else 2,
            "success" to passed, "taskId" to UUID.randomUUID().toString()))
    }
    routes["tradebff/safty/reduceFaceCount"] = signedIn { _, a ->
        val id = desk.identity(a)
        id.remainingFaceCount = maxOf(0, id.remainingFaceCount - 1)
        ExchangeHttp.ok(null)
    }
    // With a checked liveness token the check passes at once; with the three uploaded photos it
    // waits for review.
    routes["tradebff/safty/v3/submitIdentityAuth"] = signedIn { r, a ->
        val id = desk.identity(a)
        val face = r.str("detectedToken").isNotEmpty()
        val photos = listOf("identityFront", "identityBack", "handCertify").map { r.str(it) }
        when {
            r.str("name").length < 2 || r.str("identityNo").isEmpty() -> ExchangeHttp.fail("2082", "Name and ID number are needed")
            idTaken(a, r.str("identityNo")) -> ExchangeHttp.fail("2081", "This ID number is in use")
            id.status == "1" || id.status == "4" -> ExchangeHttp.fail("2083", "Already submitted")
            face && !desk.liveTokens.remove(r.str("detectedToken")) -> ExchangeHttp.fail("2084", "Liveness check not passed")
            !face && photos.any { !desk.files.containsKey(it) } -> ExchangeHttp.fail("2085", "Three photos are needed")
            else -> {
                id.submitted.clear()
                id.submitted.putAll(r.body)
                id.status = if (face) "4" else "1"
                if (face) id.faceStatus = "4"
                id.reason = ""
                ExchangeHttp.ok(null)
            }
        }
    }
    // Step one (captcha token, salted password) answers a loginKey and the check step two asks
    // for; step two sends the loginKey with that check's code and gets the session.
    routes["tradebff/user/signin"] = { r ->
        val key = r.str("loginKey")
        if (key.isEmpty()) {
            val salt = desk.salts.remove(r.str("randomId"))
            val a = state.findAccount(r.str("accountId"))
            when {
                salt == null || salt.first != r.str("accountId") -> ExchangeHttp.fail("2050", "Login expired, try again")
                r.str("validate").isEmpty() -> ExchangeHttp.fail("2051", "Captcha not passed")
                a == null || !rsaBlocks(r.str("password")) -> ExchangeHttp.fail("2003", "Wrong account or password")
                else -> {
                    val loginKey = UUID.randomUUID().toString()
                    desk.loginKeys[loginKey] = a
                    val type = when {
                        a.openGoogle == 1 -> 2
                        a.email.isEmpty() || a.openPhone == 1 && a.phone.isNotEmpty() -> 0
                        else -> 1
                    }
                    ExchangeHttp.ok(mapOf("accountId" to if (type == 0) a.phone else a.email,
                        "loginKey" to loginKey, "accountType" to type, "mobileArea" to a.mobileArea))
                }
            }
        } else {
            val a = desk.loginKeys[key]
            val passed = a != null && (desk.check(a.email, r.str("emailCode")) || desk.check(a.phone, r.str("smsCode")) ||
                googleOk(a.googleKey, r.str("googleCode")))
            if (a == null) ExchangeHttp.fail("2050", "Login expired, try again")
            else if (!passed) ExchangeHttp.fail("2060", "Wrong verification code")
            else {
                desk.loginKeys.remove(key)
                val token = state.signIn(a.email.ifEmpty { a.phone }, a.password)!!
                ExchangeHttp.ok(state.accountInfo(a, token))
            }
        }
    }
}

// A code of this or the last 30 s step passes, as phone clocks and typing lag a little.
fun googleOk(secret: String, code: String): Boolean {
    val now = System.currentTimeMillis()
    return secret.isNotEmpty() && (code == googleCode(secret, now) || code == googleCode(secret, now - 30_000))
}

// The code an authenticator shows now for a base32 secret (RFC 6238: 30 s steps, HMAC-SHA1, 6 digits).
fun googleCode(secret: String, now: Long = System.currentTimeMillis()): String {
    val key = ByteArrayOutputStream()
    var bits = 0
    var n = 0
    for (c in secret.uppercase()) {
        val v = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".indexOf(c)
        if (v < 0) continue
        bits = (bits shl 5 or v) and 0xFFFF
        n += 5
        if (n >= 8) { key.write(bits shr (n - 8) and 0xFF); n -= 8 }
    }
    val mac = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec(key.toByteArray(), "HmacSHA1")) }
    val h = mac.doFinal(ByteBuffer.allocate(8).putLong(now / 30_000).array())
    val v = ByteBuffer.wrap(h, h[19].toInt() and 15, 4).int and 0x7FFFFFFF
    return String.format("%06d", v % 1_000_000)
}
