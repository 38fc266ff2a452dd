package find.com.findyou.findyou.util;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import find.com.findyou.R;

/**
 * 用 ImageLoader 把网络（或 file://）图片显示到 ImageView 上，加载中和失败时显示默认头像。
 */
public class ImageLoaderUtils {

    private static DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.default_head)
            .showImageForEmptyUri(R.drawable.default_head)
            .showImageOnFail(R.drawable.default_head)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .build();

    public static void loadNetImage(Context context, ImageView view, String url) {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(CircleImageConfig.getConfig(context));
        }
        loader.displayImage(url, view, options);
    }
}
