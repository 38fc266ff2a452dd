/*
 * Runs keyword place searches on a Baidu map and keeps a local search history in an xUtils
 * database. searchButtonProcess starts a city POI search and stores the keyword and city in strLoc
 * and strCitySQL. The results arrive asynchronously at this object, and onGetPoiResult places one
 * marker per POI and then inserts or refreshes the history row. Tapping a marker requests that
 * POI's details, shown in a dialog that can open LocationDiscussNextActivity. findLocation must
 * run before any result arrives, because the callbacks use the sugAdapter it creates.
 */
package find.com.findyou.findyou.location;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchOption;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import find.com.findyou.R;
import find.com.findyou.findyou.config.DbConfig;
import find.com.findyou.findyou.data.LocationLoc;
import find.com.findyou.findyou.fragment.LocationFragment;
import find.com.findyou.findyou.ui.LocationDiscussNextActivity;
import find.com.findyou.findyou.util.ListUtil;
import find.com.findyou.findyou.util.SaveAsShare;
import find.com.findyou.findyou.view.CenterToast;
import find.com.findyou.findyou.view.ProgressBlackSmile;
import find.com.findyou.findyou.view.dialog.DialogCityList;
import find.com.findyou.findyou.view.dialog.DialogLocList;
import find.com.findyou.findyou.view.dialog.DialogTips;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class FindLocation implements OnGetPoiSearchResultListener,
		OnGetSuggestionResultListener {
	private PoiSearch mPoiSearch = null;
	private SuggestionSearch mSuggestionSearch = null;
	private BaiduMap mBaiduMap;
	private Context context;

	/**
	 * Keyword and city of the latest search; onGetPoiResult reads them to write the history row,
	 * so they are set before the search is sent.
	 */
	private String strLoc = "";
	private String strCitySQL;
	private DbUtils db = null;
	/**
	 * History rows, held oldest first; the adapter shows them reversed, so adapter position p maps
	 * to index size - 1 - p.
	 */
	private List<LocationLoc> listLoc;
	/**
	 * Markers added by searchPoint, kept so removeMarkers can take them off the map before the
	 * next result is drawn.
	 */
	private List<Marker> listMarker;
	private ProgressBlackSmile progressOverlay = null;

	private ArrayAdapter<String> sugAdapter;

	private SaveAsShare save;
	private String saveLoc;

	/**
	 * Both search clients report back to this object, so the callbacks below run for every search
	 * this instance starts.
	 */
	public FindLocation(Context context, BaiduMap mBaiduMap, String saveLoc) {
		this.context = context;
		this.mBaiduMap = mBaiduMap;
		this.saveLoc = saveLoc;
		db = DbUtils.create(DbConfig.getDaoConfig(context
				.getApplicationContext()));

		listMarker = new ArrayList<Marker>();
		save = new SaveAsShare(context);
		// 初始化搜索模块，注册搜索事件监听
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(this);
		mSuggestionSearch = SuggestionSearch.newInstance();
		mSuggestionSearch.setOnGetSuggestionResultListener(this);

		listLoc = new ArrayList<LocationLoc>();
		progressOverlay = new ProgressBlackSmile(context, "请稍等...");
	}

	/**
	 * The search is asynchronous, so strLoc and strCitySQL are assigned first for onGetPoiResult
	 * to use. The city is saved right away, whether or not the search later finds anything.
	 */
	public void searchButtonProcess(String city, String location) {
		strLoc = location;
		strCitySQL = city;
		mPoiSearch.searchInCity(new PoiCitySearchOption().city(city)
				.keyword(location).pageNum(0).pageCapacity(0));

		save.saveData(saveLoc, city, SaveAsShare.LOCATIONINFO);

	}

	@Override
	public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult) {
	}

	@Override
	public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {
	}

	// 结果展示列表
	List<PoiInfo> pois = new ArrayList<PoiInfo>();

	/**
	 * Rebuilds the history list from the database and attaches the text, click and long-click
	 * handlers; each call adds one more text watcher to keyWorldsView.
	 */
	public void findLocation(final String city, final TextView keyWorldsView,
			ListView listView, final PopupWindow pop) {
		// 按时间排序查询位置记录，最多20条
		listLoc.clear();
		try {
			// Loads the 20 newest history rows, put back in ascending time.
			List<LocationLoc> listChild = db.findAll(Selector
					.from(LocationLoc.class).orderBy("time", true).limit(20));
			if (listChild != null) {
				listLoc.addAll(listChild);
				Collections.reverse(listLoc);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

		// 建议搜索结果列表适配器
		sugAdapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_dropdown_item_1line);
		// Fills the adapter newest first. For example, listLoc [A, B, C] with C the newest gives
		// the items C, B, A, then the delete-all entry, which is added only when there is some
		// history.
		for (int i = listLoc.size() - 1; i >= 0; i--) {
			sugAdapter.add(listLoc.get(i).getCity() + ":"
					+ listLoc.get(i).getLocation());
		}
		if (listLoc.size() > 0)
			sugAdapter.add("删除所有记录");

		// With four or more rows the list is set to half the screen height, e.g. 960 px on a 1920
		// px screen; this casts context to Activity and the list's params to
		// LinearLayout.LayoutParams.
		if (listLoc.size() >= 4) {
			DisplayMetrics dpMetrics = new DisplayMetrics();
			((Activity) context).getWindow().getWindowManager()
					.getDefaultDisplay().getMetrics(dpMetrics);
			int screenHeight = dpMetrics.heightPixels;
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) listView
					.getLayoutParams();
			params.height = screenHeight / 2;
			listView.setLayoutParams(params);
		}
		listView.setAdapter(sugAdapter);

		keyWorldsView.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2,
					int arg3) {
				// Empty text sends no request, so clearing the field leaves the last suggestions
				// showing.
				if (cs.length() > 0) {
					/**
					 * 使用建议搜索服务获取建议列表，结果在onGetSuggestionResult()中更新
					 */
					mSuggestionSearch.requestSuggestion((new SuggestionSearchOption())
							.keyword(cs.toString()).city(city));
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				// The delete-all entry is matched by its text; confirming removes every
				// LocationLoc row and empties both the history and the adapter.
				if (sugAdapter.getItem(pos).contains("删除所有记录")) {
					DialogTips dialog = new DialogTips(context, "提示",
							"清空历史记录", "确定", true, true);
					dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface,
								int i) {
							try {
								db.deleteAll(LocationLoc.class);
								listLoc.clear();
								sugAdapter.clear();
							} catch (DbException e) {
								e.printStackTrace();
							}
						}
					});
					dialog.show();
				} else {
					// Items with a colon are treated as city:location history rows, found through
					// the reversed index; e.g. pos 0 of three rows reads listLoc.get(2), the
					// newest.
					if (sugAdapter.getItem(pos).contains(":")) {
						strLoc = listLoc.get(listLoc.size() - 1 - pos)
								.getLocation().toString();
						strCitySQL = listLoc.get(listLoc.size() - 1 - pos)
								.getCity().toString();
						searchButtonProcess(strCitySQL, strLoc);

						LocationLoc loc = new LocationLoc();
						try {
							// Refreshes the time of the row that ListUtil.checkLoc returns for
							// strLoc, or else saves a new row with the listener's city;
							// onGetPoiResult repeats this when the search succeeds.
							if (ListUtil.checkLoc(listLoc, strLoc) != null) {
								loc = ListUtil.checkLoc(listLoc, strLoc);
								loc.setTime(System.currentTimeMillis());
								db.update(loc, "time");
							} else {
								loc.setLocation(strLoc);
								loc.setCity(city);
								loc.setTime(System.currentTimeMillis());
								db.save(loc);
							}
						} catch (DbException e) {
							e.printStackTrace();
						}

					} else {
						// Any other item is a suggestion key: it is copied into the text field and
						// searched in the fixed city.
						strLoc = sugAdapter.getItem(pos).toString();
						strCitySQL = city;
						keyWorldsView.setText(strLoc);
						searchButtonProcess(city, strLoc);

					}
					if (pop != null)
						pop.dismiss();

				}
			}
		});
		// Returning true consumes the long press, so the click handler does not also fire.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					final int position, long arg3) {
				context.setTheme(R.style.dialogno);
				// Only history rows (city:location) are deleted; the delete-all item and suggestions
				// are not.
				if (sugAdapter.getItem(position).contains(":")) {
					// 列表按倒序显示记录
					final int index = listLoc.size() - 1 - position;
					// index is fixed when the dialog opens; confirming deletes that row from the
					// database and from listLoc, and removes the adapter entry by its text.
					DialogLocList dialog = new DialogLocList(context) {
						@Override
						protected void onDialogEnterListener() {
							try {
								db.delete(listLoc.get(index));
								listLoc.remove(index);
								sugAdapter.remove(sugAdapter.getItem(position)
										.toString());
								sugAdapter.notifyDataSetChanged();
							} catch (DbException e) {
								e.printStackTrace();
							}
						}
					};
					dialog.showDialogLocDiscuss(sugAdapter.getItem(position)
							.toString());
				}
				return true;
			}
		});

	}

	@Override
	public void onGetSuggestionResult(SuggestionResult res) {
		// A missing result leaves the list as it is. Otherwise the list is replaced by the
		// non-null suggestion keys, so history rows vanish while suggestions show.
		if (res == null || res.getAllSuggestions() == null) {
			return;
		}
		sugAdapter.clear();
		for (SuggestionResult.SuggestionInfo info : res.getAllSuggestions()) {
			if (info.key != null) {
				sugAdapter.add(info.key);
			}
		}
		sugAdapter.notifyDataSetChanged();
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {

		progressOverlay.hideProgress();
		if (result.error != SearchResult.ERRORNO.NO_ERROR) {
			showToast("抱歉，未能找到结果");
		} else {
			showDialog(result.getName() + ":" + result.getAddress(), result
					.getLocation().latitude, result.getLocation().longitude);
		}
	}

	/**
	 * The dialog shows name:address; confirming starts LocationDiscussNextActivity with the extras
	 * latitude, longitude and location.
	 */
	private void showDialog(final String location, final double latitude,
			final double longitude) {
		DialogLocList dialog = new DialogLocList(context) {

			@Override
			protected void onDialogEnterListener() {
				Intent intent = new Intent(context,
						LocationDiscussNextActivity.class);
				intent.putExtra("latitude", latitude);
				intent.putExtra("longitude", longitude);
				intent.putExtra("location", location);
				context.startActivity(intent);
			}
		};
		dialog.showDialogLoc(location);
	}

	@Override
	public void onGetPoiResult(PoiResult result) {
		// The LocationFragment.morePop popup is closed and the suggestion list emptied whatever
		// the outcome.
		if (LocationFragment.morePop != null) {
			LocationFragment.morePop.dismiss();
		}
		sugAdapter.clear();

		if (result == null
				|| result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
			showToast("抱歉，未能找到结果");
			return;
		}
		// Success draws the markers, then inserts or refreshes the history row for strLoc with
		// strCitySQL as its city.
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {

			searchPoint(result);

			CenterToast.planeToast(context);
			LocationLoc loc = new LocationLoc();
			try {
				if (ListUtil.checkLoc(listLoc, strLoc) != null) {
					loc = ListUtil.checkLoc(listLoc, strLoc);
					loc.setTime(System.currentTimeMillis());
					db.update(loc, "time");
				} else {
					loc.setLocation(strLoc);
					loc.setCity(strCitySQL);
					loc.setTime(System.currentTimeMillis());
					db.save(loc);
				}
			} catch (DbException e) {
				e.printStackTrace();
			}

			return;
		}
		// An ambiguous keyword lists the cities in the result; picking one repeats the search with
		// the same keyword in that city. Error codes other than the three checked here are
		// ignored.
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {

			// 关键字不明确时，弹出城市列表供选择
			DialogCityList dialog = new DialogCityList(context) {

				@Override
				public void onSearchListener(AdapterView<?> parent, View vi,
						int pos, long arg3) {
					searchButtonProcess(parent.getAdapter().getItem(pos)
							.toString(), strLoc);
					strCitySQL = parent.getAdapter().getItem(pos).toString();
				}
			};
			dialog.showDialog(result);
			return;
		}
	}

	public void removeMarkers() {
		for (Iterator<Marker> it = listMarker.iterator(); it.hasNext();) {
			Marker marker = it.next();
			marker.remove();
		}

		listMarker.clear();
	}

	BaiduMap.OnMarkerClickListener markerListener;
	Overlay overlay;

	/**
	 * The previous click listener is removed first, so only one listener from this class stays
	 * registered.
	 */
	private void searchPoint(PoiResult result) {
		if (markerListener != null) {
			mBaiduMap.removeMarkerClickListener(markerListener);
			markerListener = null;
		}
		pois.clear();
		overlay = new Overlay() {
			@Override
			public boolean isVisible() {
				return super.isVisible();
			}
		};
		// 移除已有的Marker
		removeMarkers();

		List<OverlayOptions> ops = new ArrayList<OverlayOptions>();
		ops.clear();

		pois.addAll(result.getAllPoi());

		// 添加marker到地图
		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.findlocation_overlay);
		if (pois != null) {
			for (int i = 0; i < pois.size(); i++) {

				OverlayOptions op = new MarkerOptions()
						.position(pois.get(i).location).icon(bitmap)
						.title("position");
				ops.add(op);
				Marker marker = (Marker) mBaiduMap.addOverlay(op);
				// Each marker's zIndex is its index in pois, which the click listener uses to find
				// the POI; e.g. the third marker has zIndex 2 and looks up pois.get(2).uid.
				marker.setZIndex(i);
				listMarker.add(marker);
			}
			final PoiDetailSearchOption option = new PoiDetailSearchOption();

			// 点击Marker时按其zIndex查询对应POI的详情
			markerListener = new BaiduMap.OnMarkerClickListener() {
				@Override
				public boolean onMarkerClick(Marker marker) {
					boolean bInfo = false;
					// Only markers titled position start a detail search and consume the tap, and
					// the progress they show stays until onGetPoiDetailResult hides it; other
					// markers return false.
					if (marker.getTitle() != null
							&& marker.getTitle().equals("position")) {
						mPoiSearch.searchPoiDetail((option.poiUid(pois.get(
								marker.getZIndex()).uid)));
						progressOverlay.showProgress();
						bInfo = true;
					}
					return bInfo;
				}
			};

			mBaiduMap.setOnMarkerClickListener(markerListener);
		} else {
			showToast("未在该地找到结果");
		}

	}

	private void showToast(String str) {
		CenterToast.centerToast(context, str);
	}
}
