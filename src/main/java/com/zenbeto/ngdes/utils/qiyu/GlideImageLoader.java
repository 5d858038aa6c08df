/*
 * Adapts Glide to the UnicornImageLoader interface so the SDK can fetch pictures through it.
 * loadImage decodes the URI into a Bitmap through a SimpleTarget sized from the requested
 * dimensions. It then reports the bitmap, or an Exception naming the URI, to the supplied
 * ImageLoaderListener. Requests use the application context taken in the constructor.
 */
package com.zenbeto.ngdes.utils.qiyu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.qiyukf.unicorn.api.ImageLoaderListener;
import com.qiyukf.unicorn.api.UnicornImageLoader;

public class GlideImageLoader implements UnicornImageLoader {

    private Context context;
    public GlideImageLoader(Context context) {
        // The application context is kept instead of the passed one, so Glide.with binds requests
        // to the application and no Activity is held by the loader.
        this.context = context.getApplicationContext();
    }

    @Override
    public Bitmap loadImageSync(String uri, int width, int height) {
        // 此过程是同步的，需要等结果返回后才能继续，建议使用带ImageLoaderListener参数的方法
        return null;
    }

    @Override
    public void loadImage(String uri, int width, int height, final ImageLoaderListener listener) {
        // 根据实际项目采用不同的图片加载库进行图片加载
        int w = (width > 0 ? width : Target.SIZE_ORIGINAL);
        // A non-positive width or height means no size was asked for, so Glide's SIZE_ORIGINAL
        // keeps the source dimension; e.g. width 0 and height 200 load at original width and
        // height 200.
        int h = (height > 0 ? height : Target.SIZE_ORIGINAL);
        Glide.with(context).asBitmap().load(uri).into(new SimpleTarget<Bitmap>(w, h) {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                // 图片加载完成，通知七鱼
                if (listener != null) {
                    // With a null listener the decoded bitmap is simply dropped.
                    listener.onLoadComplete(resource);
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                if (listener != null) {
                    // Glide's error drawable is ignored; the failure is passed on as an Exception
                    // whose message carries the URI.
                    listener.onLoadFailed(new Exception("image load failed: " + uri));
                }
            }
        });
    }

}
