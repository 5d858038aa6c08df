/*
 * Keeps a candlestick chart adapter in step with kline socket pushes. subscribePush runs under a
 * class-wide lock and drops pushes whose period differs from SocketUtil.klineTime. add converts
 * each proto kline with getData, then either reloads the whole series or updates or appends the
 * last bar. observe must run first to attach the adapter and a lifecycle-bound observer; each full
 * reload posts true to klineUpdata, which runs the caller's callback while isReceive is set.
 * unObserve detaches these, and onDestroy clears the data.
 */
package com.zenbeto.ngdes.socket.socket.listener

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.icechao.klinelib.adapter.KLineChartAdapter
import com.zenbeto.ngdes.bean.KChartBean
import com.zenbeto.ngdes.socket.socket.SocketInfo
import com.zenbeto.ngdes.socket.socket.SocketUtil
import com.zenbeto.ngdes.socket.socket.TimeBlock
import com.ourbit.market.v3.proto.MarketProto
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

class KlineInfo : SocketInfo() {

    private var mAdapter : KLineChartAdapter<KChartBean>? = null
    var owner : LifecycleOwner?=null
    private var klineObserve: Observer<Boolean>? = null
    var call : (()->Unit)? = null

    var switchInfo = false//k线切换需清除数据
    val klineDatas : ArrayList<KChartBean> by lazy { ArrayList<KChartBean>() }//展示数据

    private val klineUpdata :  MutableLiveData<Boolean> by lazy { MutableLiveData(false) }//数据更新通知
    var timeFormat : String = "MM-dd HH:mm"

    override fun subscribePush(msg: Any) {
        // The lock is the Class object, so it is shared by every KlineInfo instance; pushes before
        // observe or after unObserve are skipped because mAdapter is null.
        mSynchronized {
            mAdapter?.let { adapter ->
                timeFormat = initTimeFormat()
                // Any other message type makes this cast throw ClassCastException.
                msg as MarketProto.KlineResp
                if (msg.getPeriod() == SocketUtil.klineTime) {
                    val kline = msg.getKlinesList()
                    add(adapter,kline)
                }
            }
        }

    }

    private fun add(adapter: KLineChartAdapter<KChartBean>,klineList : MutableList<MarketProto.Kline>) {
        // More than two klines is treated as a full snapshot; one or two is treated as an
        // incremental update that reads only the first element.
        if (klineList.size>2){
            klineDatas.clear()
            klineList.forEach { klineDatas.add(getData(it)) }
            if (klineDatas.isNotEmpty()){
                klineUpdata.postValue(true)
                adapter.resetData(klineDatas,true)
                adapter.changeItem(adapter.datas.size-1,adapter.datas[adapter.datas.size-1])
            }
            switchInfo = false
        }else if (klineList.isNotEmpty()){
            val it = getData(klineList[0])
            // A matching timestamp means the current bar is still forming, so it is replaced;
            // otherwise a new bar is appended. The adapter must already hold at least one item.
            if (adapter.datas[adapter.datas.size-1].getTs() == it.getTs()){
                adapter.changeItem(adapter.datas.size-1,it)
            }else{
                adapter.addLast(it)
            }
        }

    }

    private fun mSynchronized(foo: () -> Unit) {
        kotlin.synchronized(this@KlineInfo.javaClass) {
            foo()
        }
    }

    private fun getData(it : MarketProto.Kline): KChartBean {
        val bean = KChartBean()
        bean.setOpen(it.getOPEN().toFloat())
        bean.setClose(it.getCLOSE().toFloat())
        bean.setHigh(it.getHIGH().toFloat())
        bean.setLow(it.getLOW().toFloat())
        bean.setAmount(it.getCOUNT().toFloat())
        // Appending "000" turns seconds into milliseconds, e.g. 60 becomes 60000; that value is
        // also reused as time and id.
        bean.setTs((it.getTS().toString() + "000").toLong())
        bean.setTime(bean.getTs())
        bean.setId(bean.getTs())
        return bean
    }

    //初始化时间格式
    private fun initTimeFormat() = SocketUtil.klineTime.run {
        // Periods up to thirty minutes show the day, one hour adds month and hour, and every other
        // period falls back to MM/dd.
        when {
            this == TimeBlock.ONEMIN.value -> {
                "HH:mm"
            }
            this == TimeBlock.FIVEMIN.value -> {
                "dd-HH:mm"
            }
            this == TimeBlock.FIFTEENMIN.value -> {
                "dd-HH:mm"
            }
            this == TimeBlock.THIRTYMIN.value -> {
                "dd-HH:mm"
            }
            this == TimeBlock.ONEHOUR.value -> {
                "MM/dd-HH"
            }
            else -> {
                "MM/dd"
            }
        }
    }

    /**
     * 时间戳转换为指定格式
     */
    fun stampToDate(time: String, pattern : String): String {
        val simpleDateFormat = SimpleDateFormat(pattern)
        // time must be a numeric epoch-millisecond string, or toLong throws NumberFormatException.
        val i = time.toLong()
        val date = Date(i)
        return simpleDateFormat.format(date)
    }

    fun observe(mAdapter: KLineChartAdapter<KChartBean>, owner : LifecycleOwner, call : ()->Unit ) {
        isReceive = true
        this.owner = owner
        this.call = call
        this.mAdapter = mAdapter
        klineObserve = object : Observer<Boolean>{
            override fun onChanged(b: Boolean) {
                // Checking isReceive stops the callback after unObserve even if a posted value is
                // still delivered.
                if (b && isReceive) call.invoke()
            }

        }
        klineObserve?.let { klineUpdata.observe(owner, it) }
    }

    fun unObserve(){
        isReceive = false
        mAdapter = null
        // When observe was never called, only isReceive and mAdapter are reset.
        owner?.let {
            klineUpdata.removeObservers(it)
            klineObserve = null
            owner = null
            call = null
        }


    }

    fun onDestroy(){
        isReceive = false
        // The adapter's own list is cleared as well as klineDatas, but mAdapter stays attached,
        // unlike in unObserve.
        mAdapter?.datas?.clear()
        mAdapter?.notifyDataSetChanged()
        klineDatas.clear()
    }

}
