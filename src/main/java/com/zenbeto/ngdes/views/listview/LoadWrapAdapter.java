/*
 * Wraps a data Adapter, listing header views before its items and footer views after them.
 * Positions split in three: the first headers.size() are headers, then the data items offset by
 * headers.size(), then footers. With 2 headers, 3 items and 1 footer there are 6 positions:
 * position 4 is data item 2 and position 5 is footer 0. Header and footer view types come from two
 * ranges starting at Integer.MIN_VALUE and Integer.MIN_VALUE / 2, which lets onCreateViewHolder
 * find their views and onBindViewHolder skip their holders.
 */
package com.zenbeto.ngdes.views.listview;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 包装数据Adapter，在数据前后加上头部和尾部视图
 */
public class LoadWrapAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // Header i has view type TYPE_HEADER + i and footer i has TYPE_FOOTER + i.
    private static final int TYPE_HEADER = Integer.MIN_VALUE;
    /**
     * The data Adapter's own view types must lie outside both ranges, or onCreateViewHolder would
     * hand out a header or footer view for them.
     */
    private static final int TYPE_FOOTER = Integer.MIN_VALUE / 2;

    private final RecyclerView.Adapter adapter;
    private final List<View> headers = new ArrayList<>();
    private final List<View> footers = new ArrayList<>();

    public LoadWrapAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        // Changes announced by the data Adapter refresh the whole wrapped list.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                // Ranges are not forwarded with the header offset; every change rebinds the whole
                // list instead.
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    public void addHeaderView(View view) {
        headers.add(view);
        // The full refresh is needed because every data and footer position moves down by one.
        notifyDataSetChanged();
    }

    public void addFooterView(View view) {
        footers.add(view);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return headers.size() + adapter.getItemCount() + footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        int dataCount = adapter.getItemCount();
        if (position < headers.size()) {
            // The type carries the header's index, so onCreateViewHolder can find the view from
            // the type alone.
            return TYPE_HEADER + position;
        }
        if (position >= headers.size() + dataCount) {
            // For example, with 2 headers and 3 items, position 6 gives TYPE_FOOTER + 1, the
            // second footer.
            return TYPE_FOOTER + position - headers.size() - dataCount;
        }
        // Data types pass through unchanged, asked with the position inside the data Adapter.
        return adapter.getItemViewType(position - headers.size());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each check is bounded by the current list size, so a type is matched only while its view
        // is still in the list.
        if (viewType >= TYPE_HEADER && viewType < TYPE_HEADER + headers.size()) {
            return new ViewHolder(headers.get(viewType - TYPE_HEADER));
        }
        if (viewType >= TYPE_FOOTER && viewType < TYPE_FOOTER + footers.size()) {
            return new ViewHolder(footers.get(viewType - TYPE_FOOTER));
        }
        // Any other type belongs to the data Adapter, which creates its own holder.
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Negative for headers and at least the data count for footers, so the range check below
        // leaves both alone.
        int dataPosition = position - headers.size();
        // A header or footer holder is never handed to the data Adapter, even while the data count is changing.
        if (!(holder instanceof ViewHolder) && dataPosition >= 0 && dataPosition < adapter.getItemCount()) {
            adapter.onBindViewHolder(holder, dataPosition);
        }
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View view) {
            super(view);
            // Views inflated without a parent get full width in the list.
            if (view.getLayoutParams() == null) {
                view.setLayoutParams(new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }
}
