// Replaces xUtils 2 (com.lidroid.xutils): shows a local path or URL in an ImageView through Universal Image Loader.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class BitmapUtils {
    private int failedImage;
    private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

    public BitmapUtils(Context context) {
        if (!ImageLoader.getInstance().isInited())
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
    }

    public void configDefaultLoadFailedImage(int resId) {
        failedImage = resId;
    }

    public void configDefaultBitmapConfig(Bitmap.Config config) {
        bitmapConfig = config;
    }

    public void display(View view, String uri) {
        display(view, uri, null);
    }

    public void display(View view, String uri, BitmapDisplayConfig config) {
        if (uri != null && uri.startsWith("/")) uri = "file://" + uri;
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnFail(failedImage)
                .bitmapConfig(bitmapConfig).cacheInMemory(true).build();
        // The config argument is ignored and only an ImageView can be shown, since the cast throws
        // ClassCastException for any other View, whereas xUtils 2 applies the config and sets the
        // image as the background of other views.
        ImageLoader.getInstance().displayImage(uri, (ImageView) view, options);
    }
}
