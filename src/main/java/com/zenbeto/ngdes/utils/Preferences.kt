/*
 * Keeps the app's persisted settings and session data in one object, backed by the PrefUtils
 * string, boolean, int and string-set delegates, each addressed by a private key constant.
 * Structured values such as the login account, the network address and the per-client
 * PreferencesBean map are stored as Gson JSON strings and parsed back on every read. List values
 * are kept either as a single string joined with ";" or as a string set. Resets run through
 * clearAll, clearHistory and outLogin; clearHistory runs from the account setter, so changing the
 * stored account also wipes account-bound data.
 */
package com.zenbeto.ngdes.utils

import com.google.gson.Gson
import com.zenbeto.ngdes.NgdesApplication
import com.zenbeto.ngdes.bean.AccountInfoBean
import com.zenbeto.ngdes.bean.NetWorkAddressBean
import com.zenbeto.ngdes.bean.PreferencesBean
import com.zenbeto.ngdes.i18n.Language
import com.zenbeto.ngdes.utils.PrefUtils.boolPref
import com.zenbeto.ngdes.utils.PrefUtils.intPref
import com.zenbeto.ngdes.utils.PrefUtils.strPref
import com.zenbeto.ngdes.utils.PrefUtils.stringSetPref
import java.util.Locale

object Preferences {
    /**
     * Steps of the account-opening flow; stepOfOpenAccount reads STEP_ONE when nothing is stored,
     * and both reset methods put it back to STEP_ONE.
     */
    const val VALUE_OPEN_ACCOUNT_STEP_ONE = 1

    const val VALUE_OPEN_ACCOUNT_STEP_TWO = 2

    const val VALUE_OPEN_ACCOUNT_STEP_THREE = 3

    private const val PREFERENCE_ACCOUNT =  "PREFERENCE_ACCOUNT"

    private const val PREFERENCE_LOGIN_SUCCESS_ACCOUNT =  "PREFERENCE_LOGIN_SUCCESSACCOUNT"    //登录成功账号

    private const val PREFERENCE_TOKEN =  "PREFERENCE_TOKEN"

    private const val PREFERENCE_VERIFY_TOKEN = "PREFERENCE_VERIFY_TOKEN"

    private const val PREFERENCE_EMAIL_TOKEN = "PREFERENCE_EMAIL_TOKEN"

    private const val PREFERENCE_UPDATA_APP_CANCEL_TIME =  "PREFERENCE_UPDATA_APP_CANCEL_TIME"

    private const val PREFERENCE_RECOMMEND_URL =  "PREFERENCE_RECOMMEND_URL"

    private const val PREFERENCE_RECOMMEND_CODE =  "PREFERENCE_RECOMMEND_CODE"

    private const val PREFERENCE_FIAT_RISK_DIALOGTIME =  "PREFERENCE_FIAT_RISK_DIALOGTIME"

    private const val PREFERENCE_CONTRACT_VALUE_MAP =  "PREFERENCE_CONTRACT_VALUE_MAP"

    private const val PREFERENCE_MAP_PRICE_DECIMALS =  "PREFERENCE_MAP_PRICE_DECIMALS"


    private const val PREFERENCE_CLIENT_ID =  "PREFERENCE_CLIENT_ID"

    private const val PREFERENCE_STEP_OF_OPEN_ACCOUNT =  "PREFERENCE_STEP_OF_OPEN_ACCOUNT"

    private const val PREFERENCE_PHONE =  "PREFERENCE_PHONE"

    private const val PREFERENCE_ERROR =  "PREFERENCE_ERROR"

    private const val PREFERENCE_OTCMERCHANT =  "PREFERENCE_OTCMERCHANT"

    private const val PREFERENCE_PERSONAL_TOP_LIST =  "PREFERENCE_PERSONAL_TOP_LIST"

    private const val PREFERENCE_SHOW_ME_THE_MONEY_IN_ACCOUNT =  "PREFERENCE_SHOW_ME_THE_MONEY_IN_ACCOUNT"

    private const val PREFERENCE_PHONENEW_CODE =  "PREFERENCE_PHONENEW_CODE"

    private const val PREFERENCE_BOUNDKYC_CODE = "PREFERENCE_BOUNDKYC_CODE"

    private const val PREFERENCE_AUTHENTICATION_TIMES = "PREFERENCE_AUTHENTICATION_TIMES"

    private const val PREFERENCE_PAYMENTNEW_CODE =  "PREFERENCE_PAYMENTNEW_CODE"

    private const val PREFERENCE_PAYMENTNEW_OPEN_CODE =  "PREFERENCE_PAYMENTNEW_OPEN_CODE"

    private const val PREFERENCE_ACCOUNT_AVAIL =  "PREFERENCE_ACCOUNT_AVAIL"

    private const val PREFERENCE_GOOGLENEW_CODE =  "PREFERENCE_GOOGLENEW_CODE"

    private const val PREFERENCE_IS_NIGHT = "PREFERENCE_IS_NIGHT"

    private const val PREFERENCE_IS_HAVE_NOTIFICATION_PERMISSIONS =  "PREFERENCE_IS_HAVE_NOTIFICATION_PERMISSIONS"

    private const val PREFERENCE_IS_OTC_RISK_TIPS_READ = "PREFERENCE_IS_OTC_RISK_TIPS_READ"

    private const val PREFERENCE_UTDID =  "PREFERENCE_UTDID"

    private const val PREFERENCE_LOCALE_LANGUAGE = "PREFERENCE_LOCALE_LANGUAGE"

    private const val PREFERENCE_LANGUAGE =  "PREFERENCE_LANGUAGE"

    private const val PREFERENCE_LANGUAGE_MODIFIED =  "PREFERENCE_LANGUAGE_MODIFIED"

    private const val PREFERENCE_GESTURE = "PREFERENCE_GESTURE"

    private const val PREFERENCE_GESTURE_IGNORE_LIST = "PREFERENCE_GESTURE_IGNORE_LIST"

    private const val PREFERENCE_NEED_VERIFY_GESTURE = "PREFERENCE_NEED_VERIFY_GESTURE"

    private const val PREFERENCE_POINT =  "PREFERENCE_POINT"

    private const val PREFERENCE_SEARCH_KEY_LIST =  "PREFERENCE_SEARCH_KEY_LIST"

    private const val PREFERENCE_INFORMATION_READ_LIST = "PREFERENCE_INFORMATION_READ_LIST"

    private const val PREFERENCE_TRADING_DAY =  "PREFERENCE_TRADING_DAY"

    /**
     * Used by addKeyIntoKeyList, which only drops the oldest key once the list holds more than
     * six. A seven-entry list loses its first entry and then gains the new one, so the search
     * history stays at seven entries or fewer.
     */
    private const val MAX_LENGTH_KEYS_COUNT = 6

    private const val PREFERENCE_NO_MORE_SETTLE_TIPS = "PREFERENCE_NO_MORE_SETTLE_TIPS"

    private const val PREFERENCE_NO_MORE_PLAN_TIPS = "PREFERENCE_NO_MORE_PLAN_TIPS"

    private const val PREFERENCE_FLOATING_WINDOWS_ENABLED =  "PREFERENCE_FLOATING_WINDOWS_ENABLED"

    private const val PREFERENCE_FLOATING_MARKETS = "PREFERENCE_FLOATING_MARKETS"

    private const val PREFERENCE_LOGIN_BEAN = "PREFERENCE_LOGIN_BEAN"

    private const val PREFERENCE_PREFERENCES_BEAN = "PREFERENCE_PREFERENCES_BEAN"

    private const val PREFERENCE_NET_ADDRESS = "PREFERENCE_NET_ADDRESS"

    var preferences: HashMap<String, PreferencesBean>? = null

    var isHaveNotificationPermissions: Boolean
        get() {
            // The flag is stored as text. An empty value reads as false, and any other text goes
            // through toBoolean, so only "true" in any letter case reads as true.
            val boolean = strPref(PREFERENCE_IS_HAVE_NOTIFICATION_PERMISSIONS).get()
            return if (boolean.isNullOrEmpty()) false else boolean.toBoolean()
        }
        set(value) {
            strPref(PREFERENCE_IS_HAVE_NOTIFICATION_PERMISSIONS).set("$value".ifEmpty { "${false}" }
            )
        }

    /**
     * 保存登录bean的信息
     */
    var loginBean: AccountInfoBean?
        get() {
            // Gson returns null for an empty stored string. Text that cannot be parsed throws, and
            // the catch turns that into null too, so callers see null both before any login has
            // been saved and after a parse failure.
            return try{
                val loginBean = Gson().fromJson<AccountInfoBean>(
                    strPref(PREFERENCE_LOGIN_BEAN).get(),
                    AccountInfoBean::class.java
                )
               loginBean
            }catch (e: Exception){
                null
            }
        }
        set(value) {
            // Gson writes a null bean as the text "null", which the getter parses back to null;
            // outLogin relies on this to erase the login.
            val json = Gson().toJson(value)
            strPref(PREFERENCE_LOGIN_BEAN).set(json)
        }

    fun setPreferences(clientId: String, bean: PreferencesBean) {
        // The whole client map is read back from JSON. Because the raw HashMap class is passed,
        // Gson does not build PreferencesBean values, so each entry is converted again below.
        val preferencesMap: HashMap<String, PreferencesBean?>? =
            Gson().fromJson<Any>(
                strPref(PREFERENCE_PREFERENCES_BEAN).get(),
                HashMap::class.java
            ) as HashMap<String, PreferencesBean?>?
        val preferencesHashMap = HashMap<String, PreferencesBean>()
        if (preferencesMap != null) {
            for (key in preferencesMap.keys) {
                // Each entry is turned into a PreferencesBean by feeding its toString() text back
                // into Gson.
                preferencesHashMap[key] =
                    Gson().fromJson(
                        preferencesMap[key].toString(),
                        PreferencesBean::class.java
                    )
            }
        }
        // Inserts or replaces only this client's entry. The full map is then written back, so
        // other clients' settings survive the read-modify-write.
        preferencesHashMap[clientId] = bean
        val json = Gson().toJson(preferencesHashMap)
        strPref(PREFERENCE_PREFERENCES_BEAN).set(json)
    }

    /**
     * Reads one client's PreferencesBean from the stored JSON map, creating an all-true default
     * the first time a client is asked for. Any exception during parsing makes the method return
     * null rather than throw.
     */
    fun getPreferences(clientId: String): PreferencesBean? {
        try {
            val preferencesMap1 = HashMap<String, PreferencesBean>()
            val preferencesMap: HashMap<String, PreferencesBean?>? =
                Gson().fromJson<Any>(
                    strPref(PREFERENCE_PREFERENCES_BEAN).get(),
                    HashMap::class.java
                ) as HashMap<String, PreferencesBean?>?

            if (preferencesMap == null) {
                // With nothing stored yet, a default bean is written for this client. The
                // recursive call then finds the map and the entry, so it recurses only once.
                setPreferences(clientId, PreferencesBean(true, true, true, true))
                return getPreferences(clientId)
            }

            for (key in preferencesMap.keys) {
                preferencesMap1[key] = Gson().fromJson(
                    preferencesMap[key].toString(),
                    PreferencesBean::class.java
                )
            }


            val preferencesBeanOnly = preferencesMap1[clientId]

            // Same default path for a map that exists but lacks this client. For example, if the
            // map holds only "A" and "B" is requested, "B" is added with all four flags true and
            // then returned.
            if (preferencesBeanOnly == null) {
                setPreferences(clientId, PreferencesBean(true, true, true, true))
                return getPreferences(clientId)
            }

            return preferencesBeanOnly

        }catch (e: Exception){
            return null
        }
    }

    var netAddress: NetWorkAddressBean?
        get() {
            return try{
                // Same pattern as loginBean: empty text or a parse failure gives null, and setting
                // null stores "null".
                Gson().fromJson<NetWorkAddressBean>(
                    strPref(PREFERENCE_NET_ADDRESS).get(),
                    NetWorkAddressBean::class.java
                )
            }catch (e: Exception){
                null
            }
        }
        set(value) {
            val json = Gson().toJson(value)
            strPref(PREFERENCE_NET_ADDRESS).set(json)
        }

    var account: String
        get() = strPref(PREFERENCE_ACCOUNT).get()
        set(value) {
            // The old value must be read before the new one is written, so the comparison comes
            // first. A switch from "a" to "b" runs clearHistory; setting "a" again keeps the
            // history. outLogin's empty string also clears whenever an account was stored.
            if (value != account) {
                clearHistory()
            }
            strPref(PREFERENCE_ACCOUNT).set(value)
        }

    var loginSuccessAccount: String
        get() = strPref(PREFERENCE_LOGIN_SUCCESS_ACCOUNT).get()
        set(value) = strPref(PREFERENCE_LOGIN_SUCCESS_ACCOUNT).set(value)

    var recommendUrl: String
        get() = strPref(PREFERENCE_RECOMMEND_URL).get()
        set(value) = strPref(PREFERENCE_RECOMMEND_URL).set(value)

    var recommendCode: String
        get() = strPref(PREFERENCE_RECOMMEND_CODE).get()
        set(value) = strPref(PREFERENCE_RECOMMEND_CODE).set(value)

    var fiatRiskDialogTime: String
        get() = strPref(PREFERENCE_FIAT_RISK_DIALOGTIME).get()
        set(value) = strPref(PREFERENCE_FIAT_RISK_DIALOGTIME).set(value)

    var updataAppCancelTime: String
        get() = strPref(PREFERENCE_UPDATA_APP_CANCEL_TIME).get().ifEmpty { "0" }
        set(value) = strPref(PREFERENCE_UPDATA_APP_CANCEL_TIME).set(value)

    var token: String
        get() = strPref(PREFERENCE_TOKEN).get()
        set(value) = strPref(PREFERENCE_TOKEN).set(value)

    var contractValueMap: String
        get() = strPref(PREFERENCE_CONTRACT_VALUE_MAP).get()
        set(value) = strPref(PREFERENCE_CONTRACT_VALUE_MAP).set(value)

    var mapPriceDecimals: String
        get() = strPref(PREFERENCE_MAP_PRICE_DECIMALS).get()
        set(value) = strPref(PREFERENCE_MAP_PRICE_DECIMALS).set(value)

    var verifyToken: String
        get() = strPref(PREFERENCE_VERIFY_TOKEN).get()
        set(value) = strPref(PREFERENCE_VERIFY_TOKEN).set(value)

    var emailToken: String
        get() = strPref(PREFERENCE_EMAIL_TOKEN).get()
        set(value) = strPref(PREFERENCE_EMAIL_TOKEN).set(value)

    var informationReadList: Set<String>
        get() = stringSetPref(PREFERENCE_INFORMATION_READ_LIST).get()
        set(value) = stringSetPref(PREFERENCE_INFORMATION_READ_LIST).set(value)

    val personalTopList: List<String>
        get() = strPref(PREFERENCE_PERSONAL_TOP_LIST).get().split(";")

    var showMeTheMoneyInAccount: Boolean
        get() = boolPref(PREFERENCE_SHOW_ME_THE_MONEY_IN_ACCOUNT,true).get()
        set(value) = boolPref(PREFERENCE_SHOW_ME_THE_MONEY_IN_ACCOUNT).set(value)

    var clientId: String
        get() = strPref(PREFERENCE_CLIENT_ID).get()
        set(value) = strPref(PREFERENCE_CLIENT_ID).set(value)

    var hasBindPhoneNew: Boolean
        get() = boolPref(PREFERENCE_PHONENEW_CODE).get()
        set(value) = boolPref(PREFERENCE_PHONENEW_CODE).set(value)

    var hasBindKYC: Boolean
        get() = boolPref(PREFERENCE_BOUNDKYC_CODE).get()
        set(value) = boolPref(PREFERENCE_BOUNDKYC_CODE).set(value)

    var authenticationLiveTimes: Int
        get() = intPref(PREFERENCE_AUTHENTICATION_TIMES + loginBean?.clientId, 0).get()
        set(value) = intPref(PREFERENCE_AUTHENTICATION_TIMES + loginBean?.clientId).set(value)

    var hasBindPaymentNew: Boolean
        get() = boolPref(PREFERENCE_PAYMENTNEW_CODE).get()
        set(value) = boolPref(PREFERENCE_PAYMENTNEW_CODE).set(value)

    var hasOpenPayment: Boolean
        get() = boolPref(PREFERENCE_PAYMENTNEW_OPEN_CODE).get()
        set(value) = boolPref(PREFERENCE_PAYMENTNEW_OPEN_CODE).set(value)

    var hasAvail: Boolean
        get() = boolPref(PREFERENCE_ACCOUNT_AVAIL, false).get()
        set(value) = boolPref(PREFERENCE_ACCOUNT_AVAIL).set(value)

    var hasBindGoogleCodeNew: Boolean
        get() = boolPref(PREFERENCE_GOOGLENEW_CODE).get()
        set(value) = boolPref(PREFERENCE_GOOGLENEW_CODE).set(value)

    var isNight: Boolean
        get() = boolPref(PREFERENCE_IS_NIGHT).get()
        set(value) = boolPref(PREFERENCE_IS_NIGHT).set(value)

    var utdid: String
        get() = strPref(PREFERENCE_UTDID).get()
        set(value) = strPref(PREFERENCE_UTDID).set(value)

    var stepOfOpenAccount: Int
        get() = intPref(PREFERENCE_STEP_OF_OPEN_ACCOUNT, VALUE_OPEN_ACCOUNT_STEP_ONE).get()
        set(value) = intPref(PREFERENCE_STEP_OF_OPEN_ACCOUNT, VALUE_OPEN_ACCOUNT_STEP_ONE).set(value)

    var phone: String
        get() = strPref(PREFERENCE_PHONE).get()
        set(value) = strPref(PREFERENCE_PHONE).set(value)

    var error: String
        get() = strPref(PREFERENCE_ERROR).get()
        set(value) = strPref(PREFERENCE_ERROR).set(value)

    var point: String
        get() = strPref(PREFERENCE_POINT).get()
        set(value) = strPref(PREFERENCE_POINT).set(value)

    var otcMerchant: String
        get() = strPref(PREFERENCE_OTCMERCHANT).get()
        set(value) = strPref(PREFERENCE_OTCMERCHANT).set(value)

    val keyList: List<String>
        get() { //从存储里读到的是一串字符串用“;”分割，转换成list
            val listString = strPref(PREFERENCE_SEARCH_KEY_LIST).get()
            // Unlike personalTopList, an empty stored string becomes an empty list here, so
            // keyList.size is 0 with no history.
            return if (listString.isNotEmpty()) {
                listString.split(";")
            } else {
                emptyList()
            }
        }

    fun addPersonalIntoTopList(id:String){
        // Ids are appended in insertion order with ";" between them. The empty check avoids a
        // leading separator on the first id, so adding "x" to an empty list stores "x", and adding
        // "y" after it stores "x;y".
        if(!personalTopList.contains(id)){
            strPref(PREFERENCE_PERSONAL_TOP_LIST).run {
                var string = this.get()
                this.set(if(string.isEmpty()) id else "$string;${id}")
            }
        }
    }

    fun removePersonalFromTopList(id:String){
        if(personalTopList.contains(id)){
            strPref(PREFERENCE_PERSONAL_TOP_LIST).run {
                var string = this.get()
                // The position comes from the same split that personalTopList uses, so it matches
                // the index that the contains check saw.
                val index = string.split(";").indexOf(id)
                // Only the first entry equal to the id is removed.
                var result = string.split(";").filterIndexed { i, _ -> i != index }.joinToString(";")
                // Collapsing ";;" drops any empty entries left in the stored string.
                result = result.replace(";;",";")
                this.set(result)
            }
        }
    }

    fun addInformationId(informationId: String) {
        // Works on a HashSet copy and writes it back only when the id is new, so re-adding an id
        // that is already present skips the write.
        val informationSet = informationReadList.toHashSet()
        if (!informationSet.contains(informationId)) {
            informationSet.add(informationId)
            informationReadList = informationSet
        }
    }

    private fun clearInformationReadList() {
        // Writes an empty set back under the same key; called from both clearAll and clearHistory.
        val informationSet = informationReadList.toHashSet()
        informationSet.clear()
        informationReadList = informationSet
    }

    fun addKeyIntoKeyList(key: String) {
        // Empty keys are ignored. Stored keys are trimmed before they are appended, using the same
        // ";" joining as the personal top list.
        if (key.isEmpty()) return
        if (!keyList.contains(key)) {//如果没有找到Key值就加一项进list
            // Eviction happens before the append, so the entry removed is always the oldest one,
            // at index 0.
            if (keyList.size > MAX_LENGTH_KEYS_COUNT) removeKeyFromKeyList(keyList[0])
            strPref(PREFERENCE_SEARCH_KEY_LIST).run {
                val string = this.get()
                this.set(if (string.isEmpty()) key.trim() else "$string;${key.trim()}")
            }
        }
    }

    /**
     * Removes a key by cutting its first text occurrence out of the raw joined string and then
     * repairing the separators. For example, removing "a" from "a;b;c" gives ";b;c" and then
     * "b;c", while removing "b" gives "a;;c" and then "a;c".
     */
    private fun removeKeyFromKeyList(key: String) {
        if (keyList.contains(key)) { //如果有找到Key值就移除一项从list
            strPref(PREFERENCE_SEARCH_KEY_LIST).run {
                val string = this.get()
                val index = string.indexOf(key)
                var result = string.removeRange(index, index + key.length)
                result = result.replace(";;", ";")
                if (result.startsWith(";")) {
                    result = result.substring(1)
                }
                this.set(result)
            }
        }
    }

    var isOtcRiskTipsRead: Boolean
        get() = boolPref(PREFERENCE_IS_OTC_RISK_TIPS_READ).get()
        set(value) = boolPref(PREFERENCE_IS_OTC_RISK_TIPS_READ).set(value)


    var localeLanguage: String
        get() {
            var result = strPref(PREFERENCE_LOCALE_LANGUAGE).get()
            // With nothing stored, the default comes from the device locale: a language containing
            // "zh" gives "zh_CN", and anything else gives "en_US". This fallback is returned but
            // never written back.
            if (result.isEmpty()) {
                result = Locale.getDefault().language
                return if (result.contains("zh")) "zh_CN" else "en_US"
            }
            return result
        }
        set(value) = strPref(PREFERENCE_LOCALE_LANGUAGE).set(value)


    var language: Language
        get() {
            val result = strPref(PREFERENCE_LANGUAGE).get()
            return if (result.isEmpty()) {
                 // With nothing stored, the choice follows getAppLocale for the application
                 // instance: Chinese when its language contains "zh", English otherwise. As with
                 // localeLanguage, the fallback is not saved.
                 if(getAppLocale(NgdesApplication.instance).language.contains("zh")) Language.Chinese else Language.English
            } else {
                // The stored text is the enum name written by the setter. Language.valueOf throws
                // IllegalArgumentException for any name the enum does not declare.
                Language.valueOf(result).also { it.isChinese }
            }
        }
        set(value) = strPref(PREFERENCE_LANGUAGE).set(value.name)

    var languageModified: Boolean
        get() = boolPref(PREFERENCE_LANGUAGE_MODIFIED).get()
        set(value) = boolPref(PREFERENCE_LANGUAGE_MODIFIED).set(value)

    var noMoreSettleTips: String
        get() = strPref(PREFERENCE_NO_MORE_SETTLE_TIPS).get()
        set(value) = strPref(PREFERENCE_NO_MORE_SETTLE_TIPS).set(value)

    var tradingDay: String
        get() = strPref(PREFERENCE_TRADING_DAY).get()
        set(value) = strPref(PREFERENCE_TRADING_DAY).set(value)

    var noMorePlanTips: Boolean
        get() = boolPref(PREFERENCE_NO_MORE_PLAN_TIPS).get()
        set(value) = boolPref(PREFERENCE_NO_MORE_PLAN_TIPS).set(value)

    var gesture: String
        get() = strPref(PREFERENCE_GESTURE).get()
        set(value) = strPref(PREFERENCE_GESTURE).set(value)

    var gestureIgnoreList: String
        get() = strPref(PREFERENCE_GESTURE_IGNORE_LIST).get()
        set(value) = strPref(PREFERENCE_GESTURE_IGNORE_LIST).set(value)

    var needVerifyGesture: Int
        get() = intPref(PREFERENCE_NEED_VERIFY_GESTURE, 1).get()
        set(value) = intPref(PREFERENCE_NEED_VERIFY_GESTURE).set(value)

    var floatingMarkets: Set<String>
        get() = stringSetPref(PREFERENCE_FLOATING_MARKETS).get()
        set(value) = stringSetPref(PREFERENCE_FLOATING_MARKETS).set(value)

    /**
     * Returns false without writing when the market is already present or the set already holds 10
     * markets. For example, an 11th distinct id is refused, and it can only be added after
     * removeFromFloatingMarkets frees a slot.
     */
    fun addIntoFloatingMarkets(marketId: String): Boolean {
        val stringSet = floatingMarkets.toHashSet()
        if (stringSet.contains(marketId)) return false
        if (stringSet.size >= 10) return false
        stringSet.add(marketId)
        floatingMarkets = stringSet
        return true
    }

    fun removeFromFloatingMarkets(marketId: String) {
        // The set is only rewritten when the id is actually present, so removing an unknown id
        // leaves the store untouched.
        val stringSet = floatingMarkets.toHashSet()
        if (stringSet.contains(marketId)) {
            stringSet.remove(marketId)
            floatingMarkets = stringSet
        }
    }

    fun isInFloatingMarkets(marketId: String?): Boolean {
        val stringSet = floatingMarkets.toHashSet()
        // A null or empty id is never reported as present.
        return !marketId.isNullOrEmpty() && stringSet.contains(marketId)
    }

    private fun clearFloatingMarkets() {
        // Stores an empty set; reached only through clearAll and clearHistory.
        val stringSet = floatingMarkets.toHashSet()
        stringSet.clear()
        floatingMarkets = stringSet
    }

    var isFloatingWindowEnabled: Boolean
        get() = boolPref(PREFERENCE_FLOATING_WINDOWS_ENABLED, false).get()
        set(value) = boolPref(PREFERENCE_FLOATING_WINDOWS_ENABLED).set(value)

    /**
     * 清除所有App,但保留我个人经历的账户信息
     */
    fun clearAll() {
        // Does everything clearHistory does plus clearing the token, while account, loginBean and
        // the other login fields are left untouched.
        token = ""
        clearInformationReadList()
        PrefUtils.strPref(PREFERENCE_PERSONAL_TOP_LIST).set("")
        showMeTheMoneyInAccount = true
        clientId = ""
        stepOfOpenAccount = VALUE_OPEN_ACCOUNT_STEP_ONE
        phone = ""
        emailToken = ""
        isOtcRiskTipsRead = false
        clearFloatingMarkets()
    }

    /**
     * 清除账户相关的数据，在不同的账户登录的时候，清除这些数据
     */
    private fun clearHistory() {
        // Runs inside the account setter before the new account is written. It also clears
        // clientId, phone and emailToken, which outLogin and clearAll reset as well.
        clearInformationReadList()
        PrefUtils.strPref(PREFERENCE_PERSONAL_TOP_LIST).set("")
        showMeTheMoneyInAccount = true
        clientId = ""
        stepOfOpenAccount = VALUE_OPEN_ACCOUNT_STEP_ONE
        phone = ""
        emailToken = ""
        isOtcRiskTipsRead = false
        clearFloatingMarkets()
    }

    /**
     * 清除Token
     */
    fun clearToken() {
        // Clears only the two tokens; verifyToken is left as it is.
        token = ""
        emailToken = ""
    }

    /**
     * 清除登录信息，登出
     */
    fun outLogin(){
        // Setting account first triggers clearHistory whenever an account was stored. That also
        // clears clientId, so the following reset only matters when no account was set. clearToken
        // then clears emailToken on top of the token reset here.
        account = ""
        clientId = ""
        token = ""
        otcMerchant = ""
        // Stored as the JSON text "null", which loginBean reads back as null;
        // authenticationLiveTimes then falls back to its key ending in "null".
        loginBean = null
        hasAvail = false
        clearToken()
    }
}
