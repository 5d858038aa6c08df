package com.zenbeto.ngdes.apis.network.netState

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import com.zenbeto.ngdes.GlobalValue

/**
 * Keeps GlobalValue.isNetAvailable and netType in step with connectivity broadcasts, and tells
 * every registered observer about each change.
 */
object NetStateReceiver : BroadcastReceiver() {
    private val observers = ArrayList<NetChangeObserver>()
    private var registered = false

    /**
     * Registered once, on the application context, so later calls from pages do nothing.
     */
    @Synchronized
    fun registerNetworkStateReceiver(context: Context) {
        if (registered) return
        registered = true
        context.applicationContext.registerReceiver(this, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    @Synchronized
    fun registerObserver(observer: NetChangeObserver?) {
        if (observer != null && !observers.contains(observer)) observers.add(observer)
    }

    @Synchronized
    fun removeRegisterObserver(observer: NetChangeObserver?) {
        observers.remove(observer)
    }

    override fun onReceive(context: Context, intent: Intent) {
        val info = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        GlobalValue.isNetAvailable = info != null && info.isConnected
        GlobalValue.netType = when {
            !GlobalValue.isNetAvailable -> GlobalValue.NetType.NONE
            info!!.type == ConnectivityManager.TYPE_WIFI -> GlobalValue.NetType.WIFI
            info.extraInfo?.lowercase() == "cmnet" -> GlobalValue.NetType.CMNET
            else -> GlobalValue.NetType.CMWAP
        }
        // A copy, so an observer may unregister itself while being told.
        val list = synchronized(this) { ArrayList(observers) }
        list.forEach {
            if (GlobalValue.isNetAvailable) it.onNetConnected(GlobalValue.netType) else it.onNetDisConnect()
        }
    }
}
