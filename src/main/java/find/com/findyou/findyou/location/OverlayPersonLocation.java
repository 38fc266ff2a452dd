package find.com.findyou.findyou.location;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import find.com.findyou.R;
import find.com.findyou.findyou.CustomApplcation;
import find.com.findyou.findyou.data.User;
import find.com.findyou.findyou.util.CircleImageConfig;
import find.com.findyou.findyou.util.CircleImageLoadOptions;
import find.com.findyou.findyou.view.ProgressBlack;

/**
 * 查个人的地图覆盖样式
 *
 */
public class OverlayPersonLocation {
    public static int ONMAP = 0;
    public static int ALLMAP = 1;
    public static LinearLayout container;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private Marker marker = null;
    private Context context;
    private View headView;
    private ImageView imageview;
    CustomApplcation mApplication = CustomApplcation.getInstance();

    /**
     * 查个人的地图覆盖样式
     * @param context
     */
    public OverlayPersonLocation(Context context) {
        // The image loader is set up before queryTa requests an avatar.
        imageLoader.init(CircleImageConfig.getConfig(context));
        headView = LayoutInflater.from(context).inflate(
                R.layout.map_overlay_head, null);
        container = (LinearLayout) headView.findViewById(R.id.container_headmap);
        imageview = (ImageView) container.findViewById(R.id.imagelocation);
        this.context = context;
    }

    /**
     * 更新覆盖样式
     * @param mBaiduMap 百度的地图类
     * @param user 需要显示的用户
     * @param viewload 用户的头像样式
     */
    private void initOverLay(BaiduMap mBaiduMap, User user, View viewload) {
        // 更新覆盖物
        LatLng llA = new LatLng(user.getLocation().getLatitude(), user
                .getLocation().getLongitude());
        BitmapDescriptor bd = BitmapDescriptorFactory.fromView(viewload);
        MarkerOptions mO = new MarkerOptions();
        OverlayOptions ooA = mO.position(llA).icon(bd).zIndex(9)
                .perspective(true)
                .title(user.getObjectId() + "&" + user.getUsername());
        // Only the latest marker is held. removeMarker removes just that one.
        marker = (Marker) (mBaiduMap.addOverlay(ooA));
    }

    /**
     * 根据图片初始化覆盖物
     * @param mBaiduMap 百度的BaiduMap类
     * @param user 要显示的用户
     * @param bitmap 用户头像
     */
    private void initOverLay(BaiduMap mBaiduMap, User user, Bitmap bitmap) {
        // A fresh view is inflated, and headView, container and imageview are reassigned together so
        // that imageview stays inside headView.
        headView = LayoutInflater.from(context).inflate(
                R.layout.map_overlay_head, null);
        container = (LinearLayout) headView.findViewById(R.id.container_headmap);
        imageview = (ImageView) container.findViewById(R.id.imagelocation);
        imageview.setImageBitmap(bitmap);
        // 更新覆盖物
        LatLng llA = new LatLng(user.getLocation().getLatitude(), user
                .getLocation().getLongitude());

        BitmapDescriptor bd = BitmapDescriptorFactory.fromView(headView);
        MarkerOptions mO = new MarkerOptions();
        OverlayOptions ooA = mO.position(llA).icon(bd).zIndex(9)
                .perspective(true)
                .title(user.getObjectId() + "&" + user.getUsername());
        marker = (Marker) (mBaiduMap.addOverlay(ooA));
    }

    /**
     * 删除某个覆盖物
     */
    public void removeMarker() {
        // A marker must have been added first, since the field starts as null.
        marker.remove();
    }

    /**
     * 查找某个用户
     * @param mBaiduMap 百度的BaiduMap类
     * @param user 查找的用户
     */
    public void queryTa(final BaiduMap mBaiduMap, final User user) {
        final ProgressBlack progress = new ProgressBlack(context, "正在为您寻找好友...");
        // With an avatar, the marker is added only once the avatar has loaded or failed, and the
        // progress shown at start is hidden there too.
        if (user.getAvatar() != null) {
            // 使用ImageLoader缓存加载头像
            imageLoader.displayImage(user.getAvatar(), imageview,
                    CircleImageLoadOptions.getOptions(), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            progress.showProgress();

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                                    FailReason failReason) {
                            // The default image goes into headView, which then makes the marker,
                            // as without an avatar.
                            imageview.setImageResource(R.drawable.location_header);
                            initOverLay(mBaiduMap, user, headView);
                            progress.hideProgress();
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                                      Bitmap loadedImage) {
                            Log.i("image", "" + loadedImage.getWidth());
                            initOverLay(mBaiduMap, user, loadedImage); // 绑定图片
                            progress.hideProgress();
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }
                    });

        } else {
            // Without an avatar, the default image is put into headView before fromView takes its
            // picture of that view.
            imageview.setImageResource(R.drawable.location_header);
            initOverLay(mBaiduMap, user, headView);

        }
    }
}
