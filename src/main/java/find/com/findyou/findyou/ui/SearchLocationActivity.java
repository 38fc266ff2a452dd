/*
 * Lets the signed-in user pick a place on a Baidu map and hands it back to the caller as a result
 * Intent. onCreate builds the map around the user's stored location and reverse-geocodes that
 * point, so the header text and the result carry an address from the start. A search popup opens
 * 300 ms after each onStart and again on any map or POI click; it feeds city and keyword text to
 * FindLocationDiscuss. Choosing a suggestion overwrites latitude, longitude and location in
 * markerIntent. The right header button returns markerIntent with RESULT_OK and finishes, so
 * whatever that Intent holds at that moment is the answer.
 */
package find.com.findyou.findyou.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import find.com.findyou.R;
import find.com.findyou.findyou.data.User;
import find.com.findyou.findyou.location.FindLocationDiscuss;
import find.com.findyou.findyou.location.MapAnimation;
import find.com.findyou.findyou.location.OverlayPersonLocation;
import find.com.findyou.findyou.util.SaveAsShare;
import find.com.findyou.findyou.view.HeaderLayout;

public class SearchLocationActivity extends ActivityBaseN implements
		OnGetGeoCoderResultListener {

	/**
	 * Message code that the handler turns into a showPop call.
	 */
	private static final int SHOWPOP = 1;
	private MapView mv_location_discuss;
	private ImageView flocdiscuss_iv_center;
	private User me;
	private BaiduMap baiduMap;

	/**
	 * Search helper bound to baiduMap and the "shoploc" preference key; every popup built by
	 * showPop reuses it.
	 */
	private FindLocationDiscuss findLocation;

	/**
	 * Rebuilt on every showPop, so it refers only to the latest popup, which the touch interceptor
	 * dismisses.
	 */
	private PopupWindow morePop;

	/**
	 * Result sent back to the caller. It is created in initMap and filled by reverse geocoding, by
	 * the popup's suggestion callback and by marker clicks.
	 */
	private Intent markerIntent;

	private RelativeLayout locdis_rl_container;
	private TextView search_tv_loc;

	private UiSettings mUiSettings;
	private HeaderLayout common_actionbar;

	/**
	 * Its answers arrive in onGetReverseGeoCodeResult, because this activity registers itself as
	 * the listener.
	 */
	private GeoCoder mSearch = null;

	private OverlayPersonLocation overlay;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOWPOP:
				showPop();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_locationdiscuss);
		me = BmobUser.getCurrentUser(this, User.class);
		common_actionbar = (HeaderLayout) findViewById(R.id.common_actionbar);
		initMap();
		initTopBarForRightText(getString(R.string.search_loc),
				getString(R.string.commit),
				new HeaderLayout.onRightImageButtonClickListener() {
					@Override
					public void onClick() {
						setResult(RESULT_OK, markerIntent);
						finish();
					}
				});

		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);

		double latitude = me.getLocation().getLatitude();
		double longitude = me.getLocation().getLongitude();

		// markerIntent exists here only because initMap ran above; calling initMap after these
		// lines would leave it null.
		markerIntent.putExtra("latitude", latitude);
		markerIntent.putExtra("longitude", longitude);
		LatLng ptCenter = new LatLng(latitude, longitude);

		// The answer comes back asynchronously in onGetReverseGeoCodeResult, which writes the
		// address into markerIntent and the header text.
		mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
	}

	@SuppressLint("NewApi")
	private void initMap() {
		flocdiscuss_iv_center = (ImageView) findViewById(R.id.flocdiscuss_iv_center);
		locdis_rl_container = (RelativeLayout) findViewById(R.id.locdis_rl_container);

		mv_location_discuss = (MapView) findViewById(R.id.mv_location_discuss);
		search_tv_loc = (TextView) findViewById(R.id.search_tv_loc);
		search_tv_loc.setVisibility(View.VISIBLE);
		// Placeholder until reverse geocoding reports an address or fails.
		search_tv_loc.setText(getString(R.string.no_loc));
		markerIntent = new Intent();
		// 去掉百度logo
		mv_location_discuss.removeViewAt(1);
		// 去掉缩放按钮
		mv_location_discuss.showZoomControls(false);
		baiduMap = mv_location_discuss.getMap();

		mUiSettings = baiduMap.getUiSettings();

		LatLng center = new LatLng(me.getLocation().getLatitude(), me
				.getLocation().getLongitude());
		// Status holding only the user's point as target; it is applied with setMapStatus below,
		// separately from the tilt and zoom status that gets animated.
		MapStatus mMapStatus = new MapStatus.Builder().target(center).build();

		// 创建MapStatus.Builder对象，设置俯视角和缩放比例
		MapStatus ms = new MapStatus.Builder().overlook(-30).zoom(15f).build();

		// 创建MapStatusUpdate对象，传入MapStatus对象
		MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(ms);

		// 更新地图状态
		baiduMap.animateMapStatus(u, 1000);

		// 设置地图的放大级别范围
		baiduMap.setMaxAndMinZoomLevel(1000, 13);

		// 可以显示指南针
		mUiSettings.setCompassEnabled(true);
		// 设置地图的空中俯视图形 可以用三维显示地理数据
		mUiSettings.setOverlookingGesturesEnabled(true);
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(mMapStatus);
		baiduMap.setMapStatus(mMapStatusUpdate);

		overlay = new OverlayPersonLocation(SearchLocationActivity.this);
		overlay.queryTa(baiduMap, me);

		findLocation = new FindLocationDiscuss(this, baiduMap, "shoploc");
		// The user's own coordinates are captured by the marker listener and reused on every
		// matching marker click.
		setListener(me.getLocation().getLatitude(), me.getLocation()
				.getLongitude());
		MapAnimation animation = new MapAnimation(this, mv_location_discuss,
				flocdiscuss_iv_center, locdis_rl_container);
		animation.introAnimPrepare();

		// Any tap on the map or on a POI builds and shows a new search popup.
		baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

			@Override
			public boolean onMapPoiClick(MapPoi arg0) {
				showPop();
				return false;
			}

			@Override
			public void onMapClick(LatLng arg0) {
				showPop();

			}
		});

	}

	@Override
	protected void onStart() {
		super.onStart();

		// The thread only schedules SHOWPOP with a 300 ms delay; showPop itself runs on the main
		// thread through handler. This happens on every onStart, so coming back to the activity
		// opens a fresh popup.
		new Thread(new PopThread()).start();
	}

	class PopThread implements Runnable {
		@Override
		public void run() {
			handler.sendEmptyMessageDelayed(SHOWPOP, 300);
		}
	}

	private void setListener(final double latitude, final double longitude) {

		baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				// Only markers whose title contains "&" react. For these, markerIntent is replaced
				// by a new Intent holding the coordinates given to setListener, and a reverse
				// geocode refills its location, so a location picked earlier from the popup is
				// dropped.
				if (marker.getTitle() != null
						&& marker.getTitle().contains("&")) {
					markerIntent = new Intent();
					markerIntent.putExtra("latitude", latitude);
					markerIntent.putExtra("longitude", longitude);
					LatLng ptCenter = new LatLng(latitude, longitude);

					mSearch.reverseGeoCode(new ReverseGeoCodeOption()
							.location(ptCenter));
				}
				return false;
			}
		});
	}

	@SuppressLint("InlinedApi")
	private void showPop() {
		View viewpop = LayoutInflater.from(this).inflate(
				R.layout.pop_location_search, null);
		LinearLayout ll_location_search = (LinearLayout) viewpop
				.findViewById(R.id.ll_location_search);
		ll_location_search.getBackground().setAlpha(200);
		final EditText et_location_name = (EditText) viewpop
				.findViewById(R.id.et_location_name);
		Button btn_location_search = (Button) viewpop
				.findViewById(R.id.btn_location_search);
		final ListView lv_serch_suggestion = (ListView) viewpop
				.findViewById(R.id.lv_serch_suggestion);

		final EditText et_location_city = (EditText) viewpop
				.findViewById(R.id.et_location_city);
		SaveAsShare read = new SaveAsShare(this);

		// The 600 px height is replaced below by MATCH_PARENT width and WRAP_CONTENT height before
		// the popup is shown.
		morePop = new PopupWindow(viewpop, mScreenWidth, 600);
		// The city stored under "shoploc" prefills the city field and drives the first suggestion
		// search.
		String str = read.readData("shoploc", SaveAsShare.LOCATIONINFO);
		et_location_city.setText(str);

		findLocation.findLocation(str, et_location_name, lv_serch_suggestion,
				morePop, new FindLocationDiscuss.onLocClickListener() {

					@Override
					public void onLocClick(double lat, double lon,
							String location) {
						// A picked suggestion overrides the coordinates and address that reverse
						// geocoding put in, and the header shows the same place.
						markerIntent.putExtra("latitude", lat);
						markerIntent.putExtra("longitude", lon);
						markerIntent.putExtra("location", location);

						search_tv_loc.setText(location);

					}
				});
		// 动态检索
		et_location_city.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each edit of the city text re-runs the search through the overload without a
				// click callback.
				findLocation.findLocation(s.toString(), et_location_name,
						lv_serch_suggestion, morePop);

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		btn_location_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String textcity = et_location_city.getText().toString();
				String textlocation = et_location_name.getText().toString();

				// With an empty keyword the city is also used as the keyword, e.g. city "Beijing"
				// and an empty name search as ("Beijing", "Beijing").
				if (TextUtils.isEmpty(textlocation)) {
					findLocation
							.searchButtonProcess(textcity, textcity);
				} else {
					findLocation.searchButtonProcess(textcity,
							textlocation);
				}

			}
		});

		// Touches outside the popup are consumed by dismissing it; all other touches pass through.
		morePop.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					morePop.dismiss();
					return true;
				}
				return false;
			}
		});

		morePop.setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
		morePop.setHeight(FrameLayout.LayoutParams.WRAP_CONTENT);
		morePop.setTouchable(true);
		morePop.setFocusable(true);
		morePop.setOutsideTouchable(true);

		// An empty background drawable, together with setOutsideTouchable, lets outside touches
		// reach the interceptor above.
		morePop.setBackgroundDrawable(new BitmapDrawable());
		morePop.setAnimationStyle(R.style.MenuPop);
		// Anchored under the header bar and raised by 2 dp, converted to pixels by dip2px, so it
		// overlaps the bar slightly.
		morePop.showAsDropDown(common_actionbar, 0, -dip2px(this, 2));

	}

	@Override
	public void onDestroy() {
		// The map view is nulled after being destroyed, so the null checks in onPause and onResume
		// skip it later.
		baiduMap.setMyLocationEnabled(false);
		if (mv_location_discuss != null) {
			mv_location_discuss.onDestroy();
			mv_location_discuss = null;
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		baiduMap.setMyLocationEnabled(false);
		if (mv_location_discuss != null) {
			mv_location_discuss.onPause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		// The location layer follows the activity's visibility, and the MapView gets the lifecycle
		// calls that the Baidu MapView expects.
		baiduMap.setMyLocationEnabled(true);
		if (mv_location_discuss != null) {
			mv_location_discuss.onResume();
		}
		super.onResume();
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {

	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {

		// On a null result or an error, the no-location text is shown, while any coordinates
		// already put in markerIntent stay.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			search_tv_loc.setText(getString(R.string.no_loc));

		} else {
			markerIntent.putExtra("location", result.getAddress());
			search_tv_loc.setText(result.getAddress());

		}

	}

}
