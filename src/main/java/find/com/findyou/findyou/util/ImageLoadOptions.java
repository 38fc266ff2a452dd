package find.com.findyou.findyou.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import find.com.findyou.R;

/**
 * 大图浏览的显示配置：内存和磁盘缓存，失败或地址为空时显示加载失败图。
 */
public class ImageLoadOptions {

    public static DisplayImageOptions getOptions() {
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.chat_picture_failload)
                .showImageOnFail(R.drawable.chat_picture_failload)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }
}
