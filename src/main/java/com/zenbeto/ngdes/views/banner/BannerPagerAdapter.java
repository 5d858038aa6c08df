/*
 * Supplies ViewPager pages that show banner images loaded with Glide from a list of URL strings,
 * falling back to a default image where no URL is available. With more than one entry the adapter
 * reports Integer.MAX_VALUE pages and maps each pager position onto the list by modulo, so swiping
 * seems endless. Rounded-corner RequestOptions are built in the constructor and rebuilt by
 * setmRoundCorners.
 */
package com.zenbeto.ngdes.views.banner;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zenbeto.ngdes.R;

import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {

    private List<String> mList;
    private Context mContext;
    private int defaultImg = -1;
    //默认为圆角
    private int mRoundCorners = 1;
    private RequestOptions options = null;
    private OnClickImagesListener mImagesListener;

    public BannerPagerAdapter(List<String> list, Context context) {
        this.mList = list;
        this.mContext = context;
        //  设置一下圆角
        setmRoundCorners(mRoundCorners);
    }

    public void setDefaultImg(int defaultImg) {
        this.defaultImg = defaultImg;
    }

    public void setmRoundCorners(int mRoundCorners) {
        this.mRoundCorners = mRoundCorners;
        options = RequestOptions.bitmapTransform(new RoundedCorners(mRoundCorners));
        // The placeholder is taken from defaultImg at this moment, so setDefaultImg must be called
        // before this method for a custom placeholder to apply.
        options.placeholder(defaultImg == -1 ? R.mipmap.banner_default_1_cn : defaultImg);
    }

    public void setData(List<String> data) {
        // Edits the list passed to the constructor in place, so the caller's list changes too.
        mList.clear();
        mList.addAll(data);
        notifyDataSetChanged();
    }

    public void setOnClickImagesListener(OnClickImagesListener imagesListener) {
        mImagesListener = imagesListener;
    }

    @Override
    public int getCount() {
        // For example, 3 URLs give Integer.MAX_VALUE pages, while zero or one URL gives a single
        // page.
        return (mList != null && mList.size() > 1) ? (Integer.MAX_VALUE) : 1;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the pager discard and recreate every page after
        // notifyDataSetChanged, so new data shows at once.
        return POSITION_NONE;
    }


    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.banner_img_layout, container, false);
        ImageView img = view.findViewById(R.id.img);
        // an empty list still has one page, which shows the default image
        boolean empty = mList == null || mList.isEmpty();
        // For example, position 7 with 3 URLs maps to index 1, and the click listener receives
        // that list index, not the pager position.
        int newPosition = empty ? 0 : position % mList.size();
        if (!empty && !TextUtils.isEmpty(mList.get(newPosition))) {
            if (img != null) {
                Glide.with(mContext).load(mList.get(newPosition)).apply(options).into(img);
                img.setOnClickListener(v -> {
                    if (mImagesListener != null) {
                        mImagesListener.onImagesClick(newPosition);
                    }
                });
            }
        } else {
            // Empty URLs and empty lists get the default image and no click listener.
            Glide.with(mContext)
                    .load(defaultImg == -1 ? R.mipmap.banner_default_1_cn : defaultImg)
                    .apply(options)
                    .into(img);
        }
        container.addView(view);
        return view;
    }

    public interface OnClickImagesListener {
        void onImagesClick(int position);
    }
}
