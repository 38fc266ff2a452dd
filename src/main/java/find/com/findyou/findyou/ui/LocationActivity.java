/*
 * Shows one target's position on a Baidu map: a friend or the current user fetched from Bmob, or a
 * shop taken from an Advert. onCreate binds the bottom buttons and calls initBaiduMap, which reads
 * the intent extras and calls findUser. Both branches of findUser post message 2 to the handler,
 * which centers the map, draws the marker overlay, builds the geocoder and sets the title bar for
 * the mode. The user, overlay and geoCoder fields set there are later read by onClick and
 * refreshLOcation, and a background thread posts message 1 three seconds on to hide the
 * update-time label.
 */
package find.com.findyou.findyou.ui;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.GetListener;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.lidroid.xutils.BitmapUtils;

import find.com.findyou.R;
import find.com.findyou.findyou.data.Advert;
import find.com.findyou.findyou.data.User;
import find.com.findyou.findyou.location.FriendGeoCoder;
import find.com.findyou.findyou.location.GuideSystem;
import find.com.findyou.findyou.location.MapAnimation;
import find.com.findyou.findyou.location.OverlayPersonLocation;
import find.com.findyou.findyou.util.ListUtil;
import find.com.findyou.findyou.util.TimeUtil;
import find.com.findyou.findyou.view.CenterToast;
import find.com.findyou.findyou.view.HeaderLayout;
import find.com.findyou.findyou.view.ProgressBlack;
import find.com.findyou.findyou.view.ShowTopToast;
import find.com.findyou.findyou.view.dialog.DialogTips;

import java.io.File;
import java.util.TimerTask;

/**
 * 在地图上显示好友、自己或商家位置的界面
 *
 */
public class LocationActivity extends ActivityBaseN implements View.OnClickListener {
    public static final String ROUTE_PLAN_NODE = "routePlanNode";
    public static final String TAG = "NaviSDkDemo";
    MapView mMapView;
    private UiSettings mUiSettings;
    private RelativeLayout aloc_rl_container;
    private ImageView aloc_iv_icon;
    BaiduMap mBaiduMap;
    LocationClient mLocClient;
    /**
     * The logged-in Bmob user, read once in onCreate and not refreshed afterwards.
     */
    private User me;
    /**
     * The target whose location is drawn, null until findUser resolves it; in shop mode it is a
     * locally built User that carries only the advert's point.
     */
    private User user;
    private FriendGeoCoder geoCoder;
    private OverlayPersonLocation overlay;
    private ImageView loc_chat_iv_start, loc_chat_iv_person;
    private TextView tv_update_time, fl_tv_guide, fl_tv_trace, fl_tv_other, fl_tv_refresh;
    /**
     * Object id of the target, taken from the "location" extra and used only by the Bmob fetch in
     * findUser.
     */
    private String userId = "";
    /**
     * Mode string from the "from" extra: "shop" and "me" get their own handling, and any other
     * value is treated as a chat or friend view; the extra must be present because it is compared
     * with equals.
     */
    private String from = "";
    /**
     * Only read when from is "shop", for its point, update time and address.
     */
    private Advert advert;

    private GuideSystem mGuideSystem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        me = BmobUser.getCurrentUser(this, User.class);
        mGuideSystem = new GuideSystem(this);

        aloc_rl_container = (RelativeLayout) findViewById(R.id.aloc_rl_container);
        aloc_iv_icon = (ImageView) findViewById(R.id.aloc_iv_icon);

        fl_tv_guide = (TextView) findViewById(R.id.fl_tv_guide);
        fl_tv_trace = (TextView) findViewById(R.id.fl_tv_trace);
        fl_tv_other = (TextView) findViewById(R.id.fl_tv_other);
        fl_tv_refresh = (TextView) findViewById(R.id.fl_tv_refresh);

        tv_update_time = (TextView) findViewById(R.id.tv_update_time);

        // These listeners are live before the target loads, but the guide, trace-route and refresh
        // actions read user, so they act on a target only after findUser has set it.
        fl_tv_refresh.setOnClickListener(this);
        fl_tv_guide.setOnClickListener(this);
        fl_tv_trace.setOnClickListener(this);
        fl_tv_other.setOnClickListener(this);
        // 地图初始化
        initBaiduMap();
        // 在sdcard上创建应用目录
        if (initDirs()) {
        }


    }

    /**
     * Reached only from the Bmob success path, so in shop mode the chat icons are never bound; the
     * avatar URL from user is loaded into the person icon by BitmapUtils.
     */
    private void initView() {
        loc_chat_iv_start = (ImageView) findViewById(R.id.loc_chat_iv_start);
        loc_chat_iv_person = (ImageView) findViewById(R.id.loc_chat_iv_person);
        BitmapUtils bitmapUtils = new BitmapUtils(this);
        bitmapUtils.display(loc_chat_iv_person, user.getAvatar());
        loc_chat_iv_start.setOnClickListener(this);
        loc_chat_iv_person.setOnClickListener(this);
    }

    // 导航
    private String mSDCardPath = null;
    public static final String APP_FOLDER_NAME = "FindYou";

    /**
     * Creates a FindYou folder at the external storage root and returns false when storage is not
     * mounted or mkdir throws; a folder that already exists counts as success.
     */
    public boolean initDirs() {
        mSDCardPath = getSdcardDir();
        if (mSDCardPath == null) {
            return false;
        }
        File f = new File(mSDCardPath, APP_FOLDER_NAME);
        if (!f.exists()) {
            try {
                f.mkdir();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the external storage root only when the state is exactly MEDIA_MOUNTED (compared
     * ignoring case), so read-only or absent storage yields null.
     */
    public String getSdcardDir() {
        if (Environment.getExternalStorageState().equalsIgnoreCase(
                Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().toString();
        }
        return null;
    }

    public void routeNow() {

    }

    private void routeplanToNavi() {

    }

    /**
     * 初始化百度地图
     */
    private void initBaiduMap() {
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();

        mMapView.removeViewAt(1);

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.map_in);
        mMapView.setAnimation(animation);
        //去掉百度地图的缩放
        mMapView.showZoomControls(false);

        mUiSettings = mBaiduMap.getUiSettings();

        // The -30 overlook tilts the view, animated over 1000 ms; refreshLOcation reuses the same
        // tilt.
        MapStatus ms = new MapStatus.Builder().overlook(-30).build();
        MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(ms);
        mBaiduMap.animateMapStatus(u, 1000);
        // Caps zoom between level 13 and the upper value, so the level 18 used later for the
        // target falls inside the allowed range.
        mBaiduMap.setMaxAndMinZoomLevel(1000, 13);
        mUiSettings.setCompassEnabled(true);    //是否显司南
        mUiSettings.setOverlookingGesturesEnabled(true);  //开启俯视手势

        // The extras must be read before findUser, which branches on from and needs either advert
        // or userId.
        userId = getIntent().getStringExtra("location");
        from = getIntent().getStringExtra("from");
        advert = (Advert) getIntent().getSerializableExtra("advert");
        findUser();
        // Runs the intro animation over the icon and container views, separately from the map's
        // own map_in animation.
        MapAnimation animationMap = new MapAnimation(this, mMapView, aloc_iv_icon, aloc_rl_container);
        animationMap.introAnimPrepare();
    }

    /**
     * 获得用户信息
     */
    private void findUser() {
        // The shop branch is synchronous: message 2 is queued on the main looper and handled after
        // onCreate returns, so the views found in onCreate already exist.
        if (from.equals("shop")){
            user = new User();
            user.setLocation(advert.getPoint());
            handler.sendEmptyMessage(2);
        }else{
            // Asynchronous fetch by id; on success the avatar views are bound first and then
            // message 2 builds the map state from the fetched object.
            BmobQuery<User> bmobQuery = new BmobQuery<User>();
            bmobQuery.getObject(this, userId, new GetListener<User>() {

                @Override
                public void onSuccess(User object) {
                    user = object;
                    initView();
                    handler.sendEmptyMessage(2);

                }

                // Without the user there is nothing to show and the buttons have no target, so
                // the screen says so and closes.
                @Override
                public void onFailure(int i, String arg0) {
                    ShowToast("网络不太好哟");
                    finish();
                }
            });
        }
    }

    @Override
    protected void onPause() {
        // activity 暂停时同时暂停地图控件
        mMapView.onPause();
        // 停止定位

        if (mLocClient != null && mLocClient.isStarted()) {
            // mLocClient is created in message 2 but not started in this class, so the isStarted
            // check keeps stop from running on a client that never ran.
            mLocClient.stop();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // activity 恢复时同时恢复地图控件
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (mLocClient != null && mLocClient.isStarted()) {
            mLocClient.stop();
        }
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        // 退出时销毁地图控件
        mMapView.onDestroy();
        mMapView = null;
        super.onDestroy();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loc_chat_iv_person:
                // Opens the person page for the target, passing its object id, its friend name and
                // the getCeshi value as "friendId".
                Intent intenthead = new Intent(this, PhotoActivity.class);
                intenthead.putExtra("from", "other");
                intenthead.putExtra("userID", user.getObjectId());
                intenthead.putExtra("userName", user.getFriendName());
                intenthead.putExtra("friendId", user.getCeshi());
                startAnimActivity(intenthead);
                break;
            case R.id.fl_tv_guide: //开始导航
                // The array is ordered latitude then longitude, and startGuide receives it in that
                // order; when startGuide returns false, routeNow is called instead.
                double[] location = {user.getLocation().getLatitude(), user.getLocation().getLongitude()};
                boolean guide = mGuideSystem.startGuide(location);
                if (!guide) {
                    routeNow();
                }
                break;
            case R.id.fl_tv_trace: //历史轨迹
                tv_update_time.setText("为您提供好友24小时之内的历史轨迹");
                tv_update_time.setVisibility(View.VISIBLE);
                // Shows the notice in tv_update_time for 3000 ms via ShowTopToast; nothing else is
                // loaded here.
                ShowTopToast toast = new ShowTopToast(this, tv_update_time, 3000);
                toast.startToast();
                break;
            case R.id.fl_tv_other: //其他路线
                // me is the current Bmob user, and its stored location is the route origin; without
                // it no page opens, as for the guide.
                if (me.getLocation() == null) {
                    break;
                }
                double latMe = me.getLocation().getLatitude();
                double lonMe = me.getLocation().getLongitude();
                double latOther = user.getLocation().getLatitude();
                double lonOther = user.getLocation().getLongitude();

                // Coordinates are joined as "lat,lon"; for example latMe 39.9 and lonMe 116.4 give
                // "39.9,116.4", which becomes origin=latlng:39.9,116.4 in the URL.
                String strMe = latMe + "," + lonMe;
                String strOther = latOther + "," + lonOther;

                // Builds a Baidu direction web URL in transit mode from the current user to the
                // target, with the region fixed to 北京 and HTML output, which WebMapActivity loads
                // from the "url" extra.
                String url = "http://api.map.baidu.com/direction?origin=latlng:" + strMe + "|name:我的位置&destination=latlng:" + strOther + "|name:好友位置&mode=transit&region=北京&output=html&src=示例公司|寻你";
                Intent baiduIntent = new Intent(this, WebMapActivity.class);
                baiduIntent.putExtra("url", url);
                startActivity(baiduIntent);

                break;
            case R.id.fl_tv_refresh: //刷新位置
                refreshLOcation();
                break;
        }
    }

    /**
     * Refetches the target by its object id and redraws it: on success the old marker is removed,
     * the map moves to the new point at zoom 18 with the -30 tilt, the overlay redraws the target,
     * and a new geocoder is bound to a "去找Ta" title button. It needs overlay, which only message 2
     * creates.
     */
    private void refreshLOcation() {
        BmobQuery<User> bmobQuery = new BmobQuery<User>();
        // The progress view is shown before the query and hidden in both callbacks, so it never
        // stays on screen after a reply.
        final ProgressBlack progress = new ProgressBlack(this, "正在刷新...");
        progress.showProgress();
        bmobQuery.getObject(this, user.getObjectId(), new GetListener<User>() {

            @Override
            public void onSuccess(User object) {
                progress.hideProgress();
                // The hotspot and the routes follow the fresh position too.
                user = object;
                overlay.removeMarker();
                LatLng center = new LatLng(object.getLocation().getLatitude(), object.getLocation().getLongitude());
                // The same status is passed both to animateMapStatus and to setMapStatus, so the
                // map also gets the target directly as well as through the animation.
                MapStatus ms = new MapStatus.Builder().overlook(-30).target(center)
                        .zoom(18).build();
                MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(ms);
                mBaiduMap.animateMapStatus(u, 1000);
                // 将地点显示到地图上面
                MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(ms);
                mBaiduMap.setMapStatus(mMapStatusUpdate);
                overlay.queryTa(mBaiduMap, object);
                geoCoder = new FriendGeoCoder(LocationActivity.this, object, object.getLocation().getLatitude(), object.getLocation().getLongitude());
                initTopBarForRightText("去找Ta", "地点",
                        new HeaderLayout.onRightImageButtonClickListener() {

                            @Override
                            public void onClick() {
                                geoCoder.findLocation();
                            }
                        });
            }

            @Override
            public void onFailure(int arg0, String arg1) {
                progress.hideProgress();
                ShowToast("网络不太好哟");
            }
        });
    }

    /**
     * Holds the name shown on the hotspot page; it is set in message 2 and read later by the
     * marker listener.
     */
    String locStr = "";
    /**
     * Message 1 hides the update-time label with the scale_top_out animation; message 2 does the
     * one-time setup once user is known. Both run on the main thread, so they can touch views.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    tv_update_time.setVisibility(View.INVISIBLE);
                    Animation animation = AnimationUtils.loadAnimation(LocationActivity.this, R.anim.scale_top_out);
                    tv_update_time.startAnimation(animation);
                    break;
                case 2:
                    long time;
                    if (!from.equals("shop")){
                        // Parses the target's Bmob update time with the "yyyy-MM-dd HH:mm:ss"
                        // pattern; in shop mode the advert's update time is used instead, since
                        // user there is a locally built object.
                        time = TimeUtil.stringToLong(user.getUpdatedAt(), "yyyy-MM-dd HH:mm:ss");
                    }else{
                        time = TimeUtil.stringToLong(advert.getUpdatedAt(), "yyyy-MM-dd HH:mm:ss");
                    }
                    tv_update_time.setText("上次更新时间：" + TimeUtil.getDescriptionTimeFromTimestamp(time));
                    // Each time message 2 runs, it starts one new plain Thread on the shared
                    // timeTask, which posts message 1 about three seconds later to hide the label
                    // shown here.
                    new Thread(timeTask).start();
                    // 显示一个指定级别的地图
                    LatLng center = new LatLng(user.getLocation().getLatitude(), user.getLocation().getLongitude());
                    // Jumps to the target at zoom 18 with no animation and no tilt; the tilt is
                    // applied only on refresh.
                    MapStatus mMapStatus = new MapStatus.Builder().target(center)
                            .zoom(18).build();
                    MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
                    mBaiduMap.setMapStatus(mMapStatusUpdate);

                    // The overlay is created only here, and refreshLOcation reuses it to remove
                    // and redraw the marker.
                    overlay = new OverlayPersonLocation(LocationActivity.this);
                    overlay.queryTa(mBaiduMap, user);

                    // 定位初始化
                    mLocClient = new LocationClient(LocationActivity.this);

                    // Built from user's stored coordinates and used by the "去找Ta" and "我的位置" title
                    // buttons.
                    geoCoder = new FriendGeoCoder(LocationActivity.this, user, user.getLocation().getLatitude(), user.getLocation().getLongitude());

                    ListUtil listUtils = new ListUtil(LocationActivity.this);

                    // locStr is a field so the marker listener reads the value current at click
                    // time. It takes the remark name from getRealName when isRealName is true, and
                    // the nick otherwise.
                    if (!from.equals("shop")){ //不是来自商家时，点击标记查看所在热点
                        if (listUtils.isRealName(user.getObjectId())){
                            locStr = listUtils.getRealName(user.getObjectId());
                        }else{
                            locStr=user.getNick();
                        }
                        // Any marker tap opens the hotspot discussion page for the target's
                        // position, labelled "<name>所在热点" and marked as coming from "friend".
                        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
                            @Override
                            public boolean onMarkerClick(Marker marker) {

                                Intent intent = new Intent(LocationActivity.this, LocationDiscussNextActivity.class);
                                intent.putExtra("location", locStr + "所在热点");
                                intent.putExtra("from", "friend");
                                intent.putExtra("latitude", user.getLocation().getLatitude());
                                intent.putExtra("longitude", user.getLocation().getLongitude());
                                startActivity(intent);
                                return false;
                            }
                        });
                    }
                    // Viewing one's own position hides all four action buttons and leaves the
                    // 24-hour trace notice visible under a "我的位置" title.
                    if (from.equals("me")) { //来自自己查看自己的位置

                        initTopBarForRightText("我的位置", "地点",
                                new HeaderLayout.onRightImageButtonClickListener() {

                                    @Override
                                    public void onClick() {
                                        geoCoder.findLocation();
                                    }
                                });

                        fl_tv_guide.setVisibility(View.INVISIBLE);
                        fl_tv_trace.setVisibility(View.INVISIBLE);
                        fl_tv_other.setVisibility(View.INVISIBLE);
                        fl_tv_refresh.setVisibility(View.INVISIBLE);
                        tv_update_time.setText("为您提供好友24小时之内的历史轨迹");
                        tv_update_time.setVisibility(View.VISIBLE);
                    } else {
                        // In shop mode the title button shows the advert's address in a copy
                        // dialog rather than geocoding.
                        if (from.equals("shop")){ //来自商家，显示商家地址
                            initTopBarForRightText(getString(R.string.shop_loc), "地点",
                                    new HeaderLayout.onRightImageButtonClickListener() {

                                        @Override
                                        public void onClick() {
                                            showShopAdressDialog(advert.getAddress());
                                        }
                                    });
                        }else{ //来自聊天
                            // Any mode other than "me" and "shop" gets the "去找Ta" title button,
                            // which reverse-geocodes the target's point.
                            initTopBarForRightText("去找Ta", "地点",
                                    new HeaderLayout.onRightImageButtonClickListener() {

                                        @Override
                                        public void onClick() {
                                            geoCoder.findLocation();
                                        }
                                    });
                        }
                    }

                    break;
                default:
                    break;
            }
        }

        ;
    };

    // 3秒后发送消息隐藏更新时间提示
    TimerTask timeTask = new TimerTask() {
        @Override
        public void run() {
            try {
                Thread.sleep(3000);
                handler.sendEmptyMessage(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 显示商家地址的对话框
     *
     * @param loc 商家地址
     */
    private void showShopAdressDialog(final String loc) {
        // Builds a tips dialog with the shop_loc title, the address as body and "复制" as its
        // confirm label; confirming copies the address to the clipboard and shows a centered
        // toast.
        DialogTips dialog = new DialogTips(this, getString(R.string.shop_loc), loc, "复制", true, true);
        // 设置成功事件
        dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
            @SuppressLint("NewApi")
            public void onClick(DialogInterface dialogInterface, int which) {
                // 拷贝到粘贴板
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(loc);
                CenterToast.centerToast(LocationActivity.this, "已复制到粘贴板");
            }
        });
        // 显示确认对话框
        dialog.show();
    }
}
