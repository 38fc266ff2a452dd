/*
 * Shows a Baidu map following the user's live location and overlays nearby lost-or-found entries
 * loaded through OverlayFriendLocation. onCreate caches the logged-in Bmob user. onCreateView
 * builds the map, starts the location client, seeds lat/lng from the user's stored point and runs
 * the first query. Every later query reuses person (0 lost, 1 found), skip (page) and lat/lng, so
 * those fields are the shared query state. A place-search popup and a lost/found selector popup
 * are both held in the static morePop, so only the most recently shown one is reachable through
 * it.
 */
package find.com.findyou.findyou.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobGeoPoint;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import find.com.findyou.R;
import find.com.findyou.findyou.data.User;
import find.com.findyou.findyou.location.FindLocation;
import find.com.findyou.findyou.location.MapAnimation;
import find.com.findyou.findyou.location.MyLocationListener;
import find.com.findyou.findyou.location.OverlayFriendLocation;
import find.com.findyou.findyou.ui.PhotoActivity;
import find.com.findyou.findyou.util.SaveAsShare;

/**
 * @function 地图界面
 */
public class LocationFragment extends Fragment implements View.OnClickListener {
	private MapView myMap; // 地图
	private BaiduMap baiduMap;
	private MyLocationConfiguration.LocationMode mCurrentMode;// 定位图标显示模式
	private UiSettings mUiSettings;// 屏幕设置

	private ImageView floaction_iv_center; // 地图中间的小人icon
	private RelativeLayout floca_rl_container;

	private RelativeLayout layout_action;
	private LinearLayout layout_all;
	/**
	 * Holds whichever popup was shown last; showSearchPop and showListPop each replace it, and
	 * onClick dismisses it after a filter button is pressed.
	 */
	public static PopupWindow morePop;

	private Button btSecond;
	private Button btThird;

	private LocationClient mLocClient;
	private MyLocationListener myListener;

	private TextView tv_first;
	protected int mScreenWidth;

	private TextView tv_location_left;

	private ImageView fragmentloc_iv_refresh;

	private View view;

	// 是否第一次定位
	private boolean isFirstLoc = true;
	// 捡东西与丢东西 0为丢东西，1为捡东西--默认是捡东西
	private int person;
	// 跳过（页面） 默认是0
	private int skip = 0;

	private User me;

	private OverlayFriendLocation over;

	// 地图位置
	double lat;
	/**
	 * lat/lng form the centre sent with every refresh and filter query; note that BmobGeoPoint
	 * takes longitude first.
	 */
	double lng;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// me must be set before onCreateView runs, which reads me.getLocation() for the starting
		// point and the first query.
		super.onCreate(savedInstanceState);

		// 获取缓存的用户
		me = BmobUser.getCurrentUser(getActivity(), User.class);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Each newly built view starts on the found filter (1), whatever was chosen before the
		// view was destroyed.
		person = 1;
		view = inflater.inflate(R.layout.fragment_location, null);

		// 控件初始化
		layout_action = (RelativeLayout) view.findViewById(R.id.layout_action);
		tv_location_left = (TextView) view
				.findViewById(R.id.tv_location_left);
		fragmentloc_iv_refresh = (ImageView) view
				.findViewById(R.id.fragmentloc_iv_refresh);
		floca_rl_container = (RelativeLayout) view
				.findViewById(R.id.floca_rl_container);
		floaction_iv_center = (ImageView) view
				.findViewById(R.id.floaction_iv_center);

		// The left text view opens the same search popup as a tap on the map.
		tv_location_left.setOnClickListener(this);

		// 获取屏幕的宽度
		DisplayMetrics metric = new DisplayMetrics();
		mScreenWidth = metric.widthPixels; // 屏幕宽度（像素）

		initSpinner(); // 初始化丢东西和捡东西的下拉框

		// ////////////////////////////////////////////////////地图部分
		// 获取地图控件
		myMap = (MapView) view.findViewById(R.id.bmapView);
		// Relies on the MapView's child order: index 1 is taken as the logo view, so a different
		// child order would remove something else.
		myMap.removeViewAt(1); // 隐藏百度logo效果： 得到定位 View---1 就是百度 logo的效果图。
		myMap.showZoomControls(false);// 设置不显示缩放控件
		

		// 设置地图基本属性
		baiduMap = myMap.getMap();
		
		// 地图入场动画
		MapAnimation animation = new MapAnimation(getActivity(), myMap,
				floaction_iv_center, floca_rl_container);
		// The intro animation is prepared before the map status below is animated.
		animation.introAnimPrepare();
		// 设置屏幕
		mUiSettings = baiduMap.getUiSettings();

		// Tilts the camera by -30 degrees and zooms to 13; the change is animated over 1000 ms on
		// the next line.
		MapStatus ms = new MapStatus.Builder()
				// 设置百度地图的俯瞰角度。屏幕的中心位置不变。
				.overlook(-30)// 从天空按角度看下去
				// 百度地图缩放的级别，精度
				.zoom(13.0F).build();
		MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(ms);
		baiduMap.animateMapStatus(u, 1000);
		// 设置地图缩放级别范围
		baiduMap.setMaxAndMinZoomLevel(1000, 13.0F);
		// 设置指南针
		mUiSettings.setCompassEnabled(true);
		// 允许俯视手势
		mUiSettings.setOverlookingGesturesEnabled(true);

		// 定位初始化
		myListener = new MyLocationListener(baiduMap, myMap, isFirstLoc);
		 // 定位自己的位置开启
		myLocation();

		initListener();
		
		// 第一次进入app获取的定位点
		lng = me.getLocation().getLongitude();
		// The start position comes from the location saved on the user record, not from the live
		// fix that MyLocationListener receives.
		lat = me.getLocation().getLatitude();
		// 查询地图的类
		findLocation = new FindLocation(getActivity(), baiduMap, "city");
		// 地图的点击事件
		baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			
			// Any tap opens the search popup, whether it lands on a POI or on empty map.
			@Override
			public boolean onMapPoiClick(MapPoi arg0) {
				showSearchPop();
				return false;
			}
			
			@Override
			public void onMapClick(LatLng arg0) {
				showSearchPop();
			}
		});

		// 添加附近的数据
		over = new OverlayFriendLocation(getActivity(), baiduMap);
		// 查询（0：丢东西，1：捡东西）（自己的位置）（跳转页面）
		over.queryAll(person, me.getLocation(), skip);
		// 刷新按钮
		fragmentloc_iv_refresh.setOnClickListener(new View.OnClickListener() {

			// Each tap asks for the next page around lat/lng; for example, after two taps skip is
			// 2. Only buttonChange resets it to 0.
			@Override
			public void onClick(View v) {
				skip++;
				BmobGeoPoint point = new BmobGeoPoint(lng, lat);
				over.queryAll(person, point, skip);
			}
		});

		return view;
	}

	/**
	 * 当Fragment不可见的时候，隐藏提示
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		// over is created in onCreateView, so this depends on the view having been built first.
		super.onHiddenChanged(hidden);
		if (hidden) {
			over.hideToast();
		}
	}

	/**
	 * Created in onCreateView with the "city" key; showSearchPop uses it for suggestions and for
	 * searches.
	 */
	private FindLocation findLocation;

	private void initListener() {
	}

	// 百度地图初始化定位和地图缩放比例
	float zoomFirst = 13.0F;
	LatLng locFirst;

	/*
	 * 当地图位置发生变化后，把所对应的地址找出来
	 */
	private void updateMapState(MapStatus status) {
		LatLng mCenterLatLng = status.target;
		LatLng locLast = new LatLng(mCenterLatLng.latitude,
				mCenterLatLng.longitude);
		double distance = DistanceUtil.getDistance(locFirst, locLast) / 1000;
		if (locFirst != null && (distance < 7.0)) {
			// 移动距离小于7公里时只记录新位置，不重新查询
			zoomFirst = status.zoom;
			lat = mCenterLatLng.latitude;
			lng = mCenterLatLng.longitude;
			locFirst = new LatLng(lat, lng);
			
		} else {
			// 移动位置地图改变,在定义个新的点
			zoomFirst = status.zoom;
			lat = mCenterLatLng.latitude;
			lng = mCenterLatLng.longitude;
			locFirst = new LatLng(lat, lng);
			// 这个点上的数据
			BmobGeoPoint point = new BmobGeoPoint(lng, lat);
			// 查询表(现在点-点改变地址的上的)
			over.queryAll(person, point, skip);
		}
	}

	/**
	 * tv_first keeps the tag "first" until changeTextView sets "second" or "third"; a tap on
	 * layout_all reaches onClick and opens the selector popup.
	 */
	private void initSpinner() {
		layout_all = (LinearLayout) view.findViewById(R.id.layout_all);
		layout_all.setOnClickListener(this);
		tv_first = (TextView) layout_all.findViewById(R.id.tv_lost);
		tv_first.setTag("first");
	}

	/**
	 * Must run after baiduMap, mUiSettings and myListener are set, because it uses all three.
	 */
	public void myLocation() {
		mUiSettings.setRotateGesturesEnabled(true);
		mUiSettings.setCompassEnabled(true);
		// 开启定位图层
		baiduMap.setMyLocationEnabled(true);
		// 设置自己的地址显示的样子
		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
				mCurrentMode, true, null));

		// 定位初始化
		mLocClient = new LocationClient(getActivity());
		// The listener is registered before start() so that it receives the first fix; with a 1000
		// ms scan span, a fix is requested every second.
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型 不能改变
		option.setScanSpan(1000);// 1000毫秒
		mLocClient.setLocOption(option);

		// 定位自己的位置开启
		mLocClient.start();

		baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker arg0) {
				// 拿到标签上保存的值
				if (arg0.getTitle() != null && arg0.getTitle().contains("&")) {
					// Marker titles are read as "objectId&name"; for example, "a1b2&Tom" gives
					// objectId "a1b2" and name "Tom", and any text after a second '&' is ignored.
					// Titles without '&' do nothing.
					String objectId = arg0.getTitle().split("&")[0];
					String name = arg0.getTitle().split("&")[1];
					 /**
					 * 跳转：
					 *  @参数 objectId 对应的位置上标签存的用户id
					 *  @参数（"robot"）系统用户，"unknown"陌生用户,"me"自己，"friend"好友 ,"black"黑名单
					 * 
					 */
					Intent intent = new Intent(getActivity(),
							PhotoActivity.class);
					// Every marker opens PhotoActivity in the "unknown" user mode, whatever user
					// it belongs to.
					intent.putExtra("from", "unknown");
					intent.putExtra("userName", name);
					intent.putExtra("userID", objectId);
					startActivity(intent);
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// btSecond and btThird stay null until showListPop has run, so those branches only match
		// buttons in the selector popup.
		if (v == layout_all) {
			showListPop();
		} else if (v == btSecond) {
			changeTextView(v);
			buttonChange(1);// 1表示捡东西
			// Closes the selector once the new filter has been applied and queried.
			morePop.dismiss();
		} else if (v == btThird) {
			changeTextView(v);
			buttonChange(0);// 0表示丢东西
			morePop.dismiss();
		}else if (v == tv_location_left) {
			showSearchPop();
		}
	}

	@SuppressLint("InlinedApi")
	private void showSearchPop() {
		// A new popup view is inflated on every call, so text typed earlier is not kept.
		View viewpop = LayoutInflater.from(getActivity()).inflate(
				R.layout.pop_location_search, null);
		LinearLayout ll_location_search = (LinearLayout) viewpop.findViewById(R.id.ll_location_search);
		// An alpha of 200 out of 255 leaves the panel about 78% opaque, so the map shows through.
		ll_location_search.getBackground().setAlpha(200);
		
		// 地址
		EditText et_location_name = (EditText) viewpop
				.findViewById(R.id.et_location_name);
		// 搜索
		Button btn_location_search = (Button) viewpop
				.findViewById(R.id.btn_location_search);
		// 查询到的listview
		ListView lv_serch_suggestion = (ListView) viewpop
				.findViewById(R.id.lv_serch_suggestion);
		// 查询的城市
		EditText et_location_city = (EditText) viewpop.findViewById(R.id.et_location_city);
		// 从本地获取到上次定位的位置
		SaveAsShare read = new SaveAsShare(getActivity());
		// The last saved city fills the city field and seeds the first suggestion lookup, before
		// the user types anything.
		String city = read.readData("city", SaveAsShare.LOCATIONINFO);
		et_location_city.setText(city);
		// The 600-pixel height set here is replaced by WRAP_CONTENT, and the width by
		// MATCH_PARENT, further down.
		morePop = new PopupWindow(viewpop, mScreenWidth, 600);
		// 搜索框里马上出现模糊查询的记忆
		findLocation.findLocation(city, et_location_name, lv_serch_suggestion, morePop);
		// 给搜索的城市添加监听事件
		et_location_city.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each edit of the city field reruns the suggestions for the new city, using the
				// same name field and list.
				findLocation.findLocation(s.toString(), et_location_name, lv_serch_suggestion, morePop);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		// 最后在给搜索按钮添加点击事件
		btn_location_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 从输入框获取到城市和搜索的东西
				String textcity = et_location_city.getText().toString();
				String textlocation = et_location_name.getText().toString();
				// When the place field is empty, the city text is used as the keyword as well; for
				// example, city "Beijing" searches for "Beijing" inside "Beijing".
				if(TextUtils.isEmpty(textlocation)){
					findLocation.searchButtonProcess(textcity,textcity);
				}else{
					findLocation.searchButtonProcess(textcity,textlocation);
				}
			}
		});
		
		// A touch outside the popup dismisses it and is consumed; all other touches go to the
		// popup as usual.
		morePop.setTouchInterceptor(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// 这里如果返回true的话，touch事件将被拦截
				// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					morePop.dismiss();
					return true;
				} else {
					return false;
				}
			}
		});
		morePop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		morePop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		morePop.setTouchable(true); // 设置popupwindow可点击
		morePop.setFocusable(true);
		morePop.setOutsideTouchable(true); // 设置popupwindow外部可点击
		// PopupWindow needs a non-null background to handle outside touches and the back key for
		// dismissal.
		morePop.setBackgroundDrawable(new BitmapDrawable());
		morePop.setAnimationStyle(R.style.MenuPop); // 设置动画效果

		// Anchored under layout_action and moved up by 2 dp so that it slightly overlaps the bar.
		morePop.showAsDropDown(layout_action, 0, -dip2px(getActivity(), 2));
	}

	@SuppressLint("InlinedApi")
	private void showListPop() {
		// The buttons are reassigned on each call, so onClick always compares against the popup
		// shown most recently.
		View viewpop = LayoutInflater.from(getActivity()).inflate(R.layout.pop_sex, null);
		btSecond = (Button) viewpop.findViewById(R.id.bt_spinner_second);
		btThird = (Button) viewpop.findViewById(R.id.bt_spinner_third);

		btSecond.setOnClickListener(this);
		btThird.setOnClickListener(this);

		morePop = new PopupWindow(viewpop, mScreenWidth, 600);
		morePop.setTouchInterceptor(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// 这里如果返回true的话，touch事件将被拦截
				// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					morePop.dismiss();
					return true;
				} else {
					return false;
				}
			}
		});
		morePop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		morePop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		morePop.setTouchable(true); // 设置popupwindow可点击
		morePop.setFocusable(true);
		morePop.setOutsideTouchable(true); // 设置popupwindow外部可点击
		morePop.setBackgroundDrawable(new BitmapDrawable());
		morePop.setAnimationStyle(R.style.MenuPop); // 设置动画效果
		morePop.showAsDropDown(layout_action, 0, -dip2px(getActivity(), 2));
	}

	/**
	 * Converts dp to pixels, rounding to the nearest pixel; for example, 2 dp at density 2.75
	 * gives 5.5 + 0.5 = 6.0, which becomes 6.
	 */
	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * Both cases set person, restart at page 0 and query around lat/lng; any other value leaves
	 * the state unchanged.
	 */
	private void buttonChange(int button) {
		switch (button) {
		case 0: // 丢东西
			BmobGeoPoint point = new BmobGeoPoint(lng, lat);
			// 0表示丢东西，1表示捡东西
			person = 0;
			// 0表示第一页
			skip = 0;
			over.queryAll(person, point, skip);
			break;
		case 1: // 捡东西
			BmobGeoPoint point2 = new BmobGeoPoint(lng, lat);
			// 0表示丢东西，1表示捡东西
			person = 1;
			// 0表示第一页
			skip = 0;
			over.queryAll(person, point2, skip);
			break;
		default:
			break;
		}
	}

	/**
	 * The tag records the chosen filter ("second" for found, "third" for lost) along with the
	 * visible label.
	 */
	private void changeTextView(View v) {
		if (v == btSecond) {
			tv_first.setTag("second");
			tv_first.setText(R.string.location_spinner2);
		} else if (v == btThird) {
			tv_first.setTag("third");
			tv_first.setText(R.string.location_spinner3);
		}
	}

	/**
	 * Stops the client if it is still running, turns off the location layer and destroys the
	 * MapView. myMap is then set to null so later lifecycle calls skip it.
	 */
	@Override
	public void onDestroy() {
		// 退出时销毁定位
		if (mLocClient != null && mLocClient.isStarted()) {
			mLocClient.stop();
		}
		// 关闭定位图层
		baiduMap.setMyLocationEnabled(false);
		if (myMap != null) {
			myMap.onDestroy();
			myMap = null;
		}
		super.onDestroy();
	}

	/**
	 * 生命周期
	 */
	@Override
	public void onPause() {
		// Stops location updates while the fragment is not in the foreground; onResume restarts
		// them.
		super.onPause();
		// 退出时销毁定位
		if (mLocClient != null && mLocClient.isStarted()) {
			mLocClient.stop();
		}
		// 关闭定位图层
		baiduMap.setMyLocationEnabled(false);
		if (myMap != null) {
			myMap.onPause();
		}
	}

	/**
	 * The location layer and the location client stopped in onPause are started again before the
	 * MapView resumes, reversing the order used in onPause.
	 */
	@Override
	public void onResume() {
		// 重新开启定位图层
		baiduMap.setMyLocationEnabled(true);
		// The isStarted check prevents a second start on the first resume, because myLocation
		// already started the client in onCreateView.
		if (mLocClient != null && !mLocClient.isStarted()) {
			mLocClient.start();
		}
		if (myMap != null) {
			myMap.onResume();
		}
		super.onResume();
	}
}
