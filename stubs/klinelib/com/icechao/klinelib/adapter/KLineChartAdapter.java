// Stand-in for the klinelib K-line chart library, written for this project.
package com.icechao.klinelib.adapter;

import com.icechao.klinelib.model.KLineEntity;

import java.util.ArrayList;
import java.util.List;

/** Holds the chart's bars, oldest first, and tells the chart when they change. */
public class KLineChartAdapter<T extends KLineEntity> {
    /** The chart listens through this; toLatest asks it to scroll to the newest bar. */
    public interface DataObserver {
        void onDataChanged(boolean toLatest);
    }

    private final List<T> datas = new ArrayList<>();
    private DataObserver observer;

    public void setDataObserver(DataObserver observer) {
        this.observer = observer;
    }

    public List<T> getDatas() {
        return datas;
    }

    public int getCount() {
        return datas.size();
    }

    public T getItem(int position) {
        return datas.get(position);
    }

    public void resetData(List<T> data) {
        resetData(data, true);
    }

    /** Replaces all bars with a copy of data; resetShowPosition scrolls to the newest bar. */
    public void resetData(List<T> data, boolean resetShowPosition) {
        List<T> copy = new ArrayList<>(data);
        datas.clear();
        datas.addAll(copy);
        notifyChanged(resetShowPosition);
    }

    @SuppressWarnings("unchecked")
    public void addLast(KLineEntity entity) {
        datas.add((T) entity);
        notifyChanged(false);
    }

    @SuppressWarnings("unchecked")
    public void changeItem(int position, KLineEntity entity) {
        datas.set(position, (T) entity);
        notifyChanged(false);
    }

    public void notifyDataSetChanged() {
        notifyChanged(false);
    }

    private void notifyChanged(boolean toLatest) {
        if (observer != null) observer.onDataChanged(toLatest);
    }
}
