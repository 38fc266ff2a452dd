package find.com.findyou.findyou.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import find.com.findyou.R;

/**
 * 地图覆盖物头像的显示配置：圆形显示，缓存，失败时显示默认定位头像。
 */
public class CircleImageLoadOptions {

    public static DisplayImageOptions getOptions() {
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.location_header)
                .showImageOnFail(R.drawable.location_header)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new CircleBitmapDisplayer())
                .build();
    }
}
