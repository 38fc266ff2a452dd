/*
 * Shows nearby strangers as avatar markers on a Baidu map. The constructor gathers the ids to
 * leave out (local friends, in-memory friends, the current user) and shows a loading toast.
 * queryAll then runs a paged Bmob query and posts each result to the handler. The handler either
 * loads the avatar through ImageLoader and adds the marker once the image arrives, or adds a
 * default-head marker at once. Every marker is kept in listMarker, so removeMarkers can clear one
 * page before the next is drawn, while the shared head view fields are rewritten each time a
 * marker is built.
 */
package find.com.findyou.findyou.location;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobGeoPoint;
import cn.bmob.v3.listener.FindListener;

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
import find.com.findyou.findyou.UserModel;
import find.com.findyou.findyou.data.Friend;
import find.com.findyou.findyou.data.User;
import find.com.findyou.findyou.db.MyDbUtils;
import find.com.findyou.findyou.util.CircleImageConfig;
import find.com.findyou.findyou.util.CircleImageLoadOptions;
import find.com.findyou.findyou.view.CenterToast;
import find.com.findyou.findyou.view.LoadToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * 管理附近人的地图样式:：包括头像加载显示
 *
 */
public class OverlayFriendLocation {
    /**
     * queryAll compares its sex argument against MAN only, so WOMAN or any other value searches
     * for women.
     */
    public static final int MAN = 0;
    public static final int WOMAN = 1;
    /**
     * Static, so it points at the container of the head view most recently inflated by any
     * instance of this class.
     */
    public static LinearLayout container;
    public static int ONMAP = 0;
    public static int ALLMAP = 1;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private Context context;
    private BaiduMap baiduMap;
    private User me;
    private List<Marker> listMarker;
    private View headView;
    /**
     * Holds only the newest marker; listMarker is what tracks every marker for removal.
     */
    private Marker marker = null;
    private ImageView imageview;
    /**
     * Radius in kilometres for the distance filter in queryAll.
     */
    private double QUERY_KILOMETERS = 15d;
    private MyDbUtils dbUtils;
    /**
     * Feeds the not-contained-in filter; it is filled only in the constructor, so friends added
     * later stay searchable until a new instance is built.
     */
    private List<String> excludedIds = new ArrayList<String>();
    private LoadToast mLoadToast;//图标显示加载提示
    /**
     * LOAD and LOAD1 both lead to loadBitmap, while LOAD2 draws a default-head marker without
     * loading anything.
     */
    private static final int LOAD = 1;
    private static final int LOAD1 = 2;
    private static final int LOAD2 = 3;
    CustomApplcation mApplication = CustomApplcation.getInstance();
    /**
     * Created without a Looper argument, so it is bound to the thread that constructs this object,
     * and marker creation for query results runs on that thread.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD:
                    loadBitmap((User) msg.getData().get("user")); // 利用Imageloader 加载网络图片
                    break;
                case LOAD1:
                    loadBitmap((User) msg.getData().get("user"));
                    break;
                case LOAD2:
                    initOverLay((User) msg.getData().get("user")); // 未设置头像的用户
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * 管理附近人的地图样式:：包括头像加载显示
     * @param context
     * @param baiduMap 百度地图
     */
    public OverlayFriendLocation(Context context, BaiduMap baiduMap) {
        imageLoader.init(CircleImageConfig.getConfig(context));
        this.context = context;
        this.baiduMap = baiduMap;
        dbUtils = new MyDbUtils(context);
        // A logged-in user is required, because its objectId is added to excludedIds below.
        me = BmobUser.getCurrentUser(context, User.class);
        listMarker = new ArrayList<Marker>();
        // Inflated with no parent and never shown; it serves only as the source that
        // BitmapDescriptorFactory.fromView turns into a marker icon.
        headView = LayoutInflater.from(context).inflate(
                R.layout.map_overlay_head, null);
        container = (LinearLayout) headView.findViewById(R.id.container_headmap);
        imageview = (ImageView) container.findViewById(R.id.imagelocation);
        //查出联系人集合
        for (Friend friend : dbUtils.findFriends()) {
            excludedIds.add(friend.getFriendObjectId());
        }
        // 首次启动时本地好友表还是空的：MainActivity 查到的好友也不算陌生人
        for (Friend friend : UserModel.friends) {
            // A friend found in both sources is added twice, which does not matter for a not-in
            // filter.
            excludedIds.add(friend.getFriendObjectId());
        }
        excludedIds.add(me.getObjectId());
        mLoadToast = new LoadToast(context) //加载提示
                .setProgressColor(Color.RED)
                .setText("加载陌生人中...")
                .setTranslationY(100)
                .show();
        // The toast is changed after its first show and ends at translation 200 in green; queryAll
        // shows it again and the query callbacks finish it.
        mLoadToast.setTranslationY(200);
        mLoadToast.setProgressColor(Color.GREEN);
        mLoadToast.show();
    }
    
    /**
     * 隐藏图标加载提示
     */
    public void hideToast(){
    	// done() ends the toast without marking success or error.
    	mLoadToast.done();
    }
    
    /**
     *附近人加载的时候如果无头像，则显示默认头像，使用此方法
     * @param user 需要显示的用户
     */
    private void initOverLay(User user) {
        // Users with no location get no marker and no entry in listMarker.
        if (user.getLocation() != null) {
            // 更新覆盖物
            LatLng llA = new LatLng(user.getLocation().getLatitude(), user
                    .getLocation().getLongitude());

            // The image must be set before fromView, since the icon is taken from the view as it
            // stands at that moment.
            imageview.setImageResource(R.drawable.head);
            BitmapDescriptor bd = BitmapDescriptorFactory.fromView(headView);
            MarkerOptions mO = new MarkerOptions();
            // The title joins id and name with "&", e.g. objectId "a1b2" and username "Tom" give
            // "a1b2&Tom".
            OverlayOptions ooA = mO.position(llA).icon(bd).zIndex(9)
                    .perspective(true)
                    .title(user.getObjectId() + "&" + user.getUsername());
            // 加在地图上
            marker = (Marker) (baiduMap.addOverlay(ooA));
            listMarker.add(marker);
        }
    }
    
    /**
     * 
     * @param user 需要显示的用户
     * @param bitmap 用户头像
     */
    private void initOverLay(User user, Bitmap bitmap) {
        if (user.getLocation() != null) {
            // A fresh view is inflated for every avatar and replaces the shared headView, container
            // and imageview fields. After this, the one-argument initOverLay works on the newest
            // view.
            headView = LayoutInflater.from(context).inflate(
                    R.layout.map_overlay_head, null);
            container = (LinearLayout) headView
                    .findViewById(R.id.container_headmap);
            imageview = (ImageView) container.findViewById(R.id.imagelocation);
            // The avatar goes into the new imageview before fromView builds the icon from
            // headView.
            imageview.setImageBitmap(bitmap);

            // 更新覆盖物
            LatLng llA = new LatLng(user.getLocation().getLatitude(), user
                    .getLocation().getLongitude());

            BitmapDescriptor bd = BitmapDescriptorFactory.fromView(headView);
            MarkerOptions mO = new MarkerOptions();
            OverlayOptions ooA = mO.position(llA).icon(bd).zIndex(9)
                    .perspective(true)
                    .title(user.getObjectId() + "&" + user.getUsername());
            // 加在地图上
            marker = (Marker) (baiduMap.addOverlay(ooA));
            listMarker.add(marker);
        }
    }
    
    /**
     * 删除附近人的所有覆盖物
     */
    public void removeMarkers() {
        // Each marker is taken off the map first, then the list is emptied so the next page starts
        // with none tracked.
        Iterator<Marker> iterator = listMarker.iterator();
        while (iterator.hasNext()) {
            Marker marker = iterator.next();
            marker.remove();
        }
        listMarker.clear();
    }

    /**
     * 附近人查询
     * @param sex 要搜索用户的性别
     * @param point 要搜索用户的地理位置
     * @param page  要显示的第几页
     */
    public void queryAll(int sex, BmobGeoPoint point, final int page) {
        // 定义所有的查询集合
        List<BmobQuery<User>> andQuerys = new ArrayList<BmobQuery<User>>();
        mLoadToast.show(); //开始显示查询动画
        BmobQuery<User> query = new BmobQuery<User>(); // 性别匹配
        BmobQuery<User> query1 = new BmobQuery<User>();
        BmobQuery<User> query2 = new BmobQuery<User>(); // 地理位置查询
        BmobQuery<User> query3 = new BmobQuery<User>(); // 不是联系人
        // Only users whose Location1 field is the string "1" can be found.
        query1.addWhereEqualTo("Location1", "1"); //位置能否被搜到
        // With sex 0 the filter becomes sex in {"男", "猛男"}; with 1 or any other value it becomes
        // sex in {"女", "靓女"}.
        if (sex == MAN) { //用户的性别
            //用户偏好性别 0 查询男性
            String[] str = {"男", "猛男"};
            query.addWhereContainedIn("sex", Arrays.asList(str)); // 查找符合条件的人
        } else {
            // 用户偏好性别 1 查询女性
            String[] str = {"女", "靓女"};
            query.addWhereContainedIn("sex", Arrays.asList(str)); // 查找符合条件的人
        }
        //用户的地理位置
        query2.addWhereWithinKilometers("location", point, QUERY_KILOMETERS);
        // When the contact list is null, query3 has no condition but is still added, so it matches
        // everyone.
        if (mApplication.getContactList() != null) {
            query3.addWhereNotContainedIn("objectId", excludedIds); // 不是好友
        }

        andQuerys.add(query);
        andQuerys.add(query1);
        andQuerys.add(query2);
        andQuerys.add(query3);

        BmobQuery<User> queryAll = new BmobQuery<User>();
        // All four sub-queries must match at once.
        queryAll.and(andQuerys);
        // Newest updatedAt first, so users who refreshed their position recently come first.
        queryAll.order("-updatedAt"); // 位置是在不断刷新的
        queryAll.setLimit(20);
        // Page 0 skips none; page 2 skips 40 and returns at most users 41 to 60.
        queryAll.setSkip(page * 20);
        queryAll.findObjects(context, new FindListener<User>() {
            @Override
            public void onSuccess(List<User> arg0) {

                mLoadToast.success(); //查询成功
                // The old page is cleared even when the result is empty, so the last-page toast
                // leaves an empty map.
                removeMarkers(); //清楚所有覆盖物
                //20个人查询结束
                if (arg0.size() <= 0) {
                    showToast("已经是最后一波了");
                } else {
                    // Users with avatars alternate between LOAD and LOAD1, first, second, third as
                    // LOAD, LOAD1, LOAD; both reach loadBitmap, so the result is the same either
                    // way.
                    boolean flag = false;
                    for (User user : arg0) {
                        Message msg = Message.obtain();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("user", user);
                        msg.setData(bundle);
                        // A null avatar selects LOAD2 and a default-head marker.
                        if (user.getAvatar() != null) {
                            if (flag == false) {
                                msg.what = LOAD;
                            } else {
                                msg.what = LOAD1;
                            }
                            if (flag == false) {
                                flag = true;
                            } else {
                                flag = false;
                            }
                        } else {
                            imageview
                                    .setImageResource(R.drawable.location_header);
                            msg.what = LOAD2;
                        }
                        // Markers are not made inside this loop; each user becomes one queued
                        // message handled later by the handler.
                        handler.sendMessage(msg);

                    }

                }
            }

            @Override
            public void onError(int arg0, String arg1) {
                // On failure removeMarkers is not called, so markers from the previous page stay
                // on the map.
                mLoadToast.error(); //查询失败

            }
        });

    }
    
    /**
     * 通过ImageLoader加载网络头像
     * @param user 需要加载的用户
     */
    private void loadBitmap(final User user) {

        // Each avatar loads into a view of its own: on the shared imageview every new load would
        // cancel the one before it.
        imageLoader.displayImage(user.getAvatar(), new ImageView(context),
                CircleImageLoadOptions.getOptions(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        imageview.setImageResource(R.drawable.location_header);

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                        // One marker per user: the default head when the avatar cannot load,
                        // the avatar otherwise.
                        initOverLay(user);

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        // The marker is added only once the bitmap exists, so users whose avatars
                        // load slowly appear later than the others.
                        initOverLay(user, loadedImage); // 绑定图片
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        // Reposting LOAD1 sends the same user back to loadBitmap, which starts the
                        // avatar load again.
                        Message msg = Message.obtain();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("user", user);
                        msg.setData(bundle);
                        msg.what = LOAD1;
                        handler.sendMessage(msg);
                    }
                });

    }

    /**
     * 通过自定义Toast提示
     * @param str 显示的文字内容
     */
    private void showToast(String str) {
        // Used only for the empty-page notice in queryAll.
        CenterToast.centerToast(context, str);
    }
}
