package com.zenbeto.ngdes.bean;

import com.icechao.klinelib.model.KLineEntity;

/**
 * One K-line bar for the chart, with the bar's start time in milliseconds as ts and as id.
 */
public class KChartBean extends KLineEntity {
    private long ts;
    private long id;

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
