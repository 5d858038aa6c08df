// Stand-in for the klinelib K-line chart library, written for this project.
package com.icechao.klinelib.model;

/** One bar: open, high, low and close prices, traded amount (the volume) and time in ms. */
public class KLineEntity {
    private float open;
    private float high;
    private float low;
    private float close;
    private float amount;
    private long time;

    public float getOpen() {
        return open;
    }

    public void setOpen(float open) {
        this.open = open;
    }

    public float getHigh() {
        return high;
    }

    public void setHigh(float high) {
        this.high = high;
    }

    public float getLow() {
        return low;
    }

    public void setLow(float low) {
        this.low = low;
    }

    public float getClose() {
        return close;
    }

    public void setClose(float close) {
        this.close = close;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
