/*
 * Runs a place search on the BaiduMap. A city-scoped keyword search puts one marker per returned
 * place on the map, and tapping a marker fetches that place's details. The details either open
 * LocationDiscussNextActivity or go to the onLocClickListener. findLocation wires a text field and
 * a ListView: typing requests suggestions, while the list first shows up to 20 past searches read
 * from the database plus a delete-all row. PoiSearch and SuggestionSearch answer asynchronously
 * into the callbacks here. These callbacks share sugAdapter, listLoc and the strLoc/strCitySQL
 * pair, which searchButtonProcess sets before each search so the result handler can record it as
 * history.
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
import find.com.findyou.findyou.data.LocationLocDiscuss;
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

/**
 * 位置搜索
 */
public class FindLocationDiscuss implements OnGetPoiSearchResultListener,
        OnGetSuggestionResultListener{

    /**
     * 获取到地点详情时，将位置信息返回给调用方
     */
    public interface onLocClickListener{
        /**
         * Called with the place's coordinates and a "name:address" label, only when saveLoc is
         * "shoploc" and a place's details arrive.
         */
        void onLocClick(double latitude, double longitude, String want);
    }

    /**
     * 选择好输出参数接口之后，应当将接口赋予全局变量
     * 方便后续调用
     */
    onLocClickListener listener;

    /**
     * Must be an Activity when findLocation shows four or more history rows, because it is cast to
     * Activity there to read the screen height.
     */
    private Context context;
    private BaiduMap mBaiduMap;
    //地点检索工具
    private PoiSearch mPoiSearch = null;
    //模糊搜索工具
    private SuggestionSearch mSuggestionSearch = null;
    /**
     * 数据库工具
     */
    private DbUtils db = null;
    /**
     * History records held oldest first, so the adapter row at position p is the record at index
     * size - 1 - p.
     */
    private List<LocationLocDiscuss> listLoc;
    /**
     * One list model shared by history rows, the delete-all row and suggestion keys. findLocation
     * creates it, so findLocation must run before any search callback touches it.
     */
    private ArrayAdapter<String> sugAdapter;

    //标记本次信息是用在哪里
    private String saveLoc;

    //记录变量
    private String strLoc;
    //本次搜索所用的城市，保存记录时使用
    private String strCitySQL;

    private ProgressBlackSmile progressOverlay = null;
    private SaveAsShare save;

    /**
     * Both search objects register this instance as their listener here, so every result for
     * searches started through it arrives in the callbacks below.
     */
    public FindLocationDiscuss(Context context, BaiduMap mBaiduMap, String saveLoc) {
        this.context = context;
        this.mBaiduMap = mBaiduMap;
        this.saveLoc = saveLoc;

        //初始化Db
        db = DbUtils.create(DbConfig.getDaoConfig(context.getApplicationContext()));

        list = new ArrayList<>();
        //搜索城市或地址的记录工具
        save = new SaveAsShare(context);
        mPoiSearch = PoiSearch.newInstance();
        listMarker = new ArrayList<>();
        mPoiSearch.setOnGetPoiSearchResultListener(this);
        //初始化模糊搜索工具，并注册搜索事件监听
        mSuggestionSearch = SuggestionSearch.newInstance();
        mSuggestionSearch.setOnGetSuggestionResultListener(this);
        listLoc = new ArrayList<>();
        progressOverlay = new ProgressBlackSmile(context, "请稍等...");
    }

    /**
     * 发起搜索，并记录城市信息
     * @param city
     * @param location
     */
    public void searchButtonProcess(String city, String location) {
        // Stored before the asynchronous search starts so that onGetPoiResult can save this
        // keyword and city once places come back.
        strLoc = location;
        strCitySQL = city;
        // 搜索
        mPoiSearch.searchInCity(new PoiCitySearchOption()
                .city(city)
                .keyword(location)
                .pageNum(0)
                .pageCapacity(0));
        // The city is recorded under the saveLoc key when the request is sent, whether or not the
        // search finds anything.
        save.saveData(saveLoc, city, SaveAsShare.LOCATIONINFO);
    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult arg0) {
    }

    /**
     * Places from the latest result, kept in the same order as their markers' z-index so that a
     * tapped marker maps back to its place uid.
     */
    List<PoiInfo> pois = new ArrayList<PoiInfo>();

    /**
     * 利用布局中提供的View查找位置，此处为3要素：
     * 城市，输入框，结果列表框
     *
     * 前两者主要用于启动搜索，并提供实时建议，后者则是显示结果
     * @param city
     * @param keyWorldsView
     * @param listView
     */
    public void findLocation(final String city, TextView keyWorldsView, final ListView listView,
                             final PopupWindow pop) {

        // Emptied on each call so that calling findLocation again does not duplicate history rows.
        listLoc.clear();

        //读取近期历史
        try {
            // Reads the 20 newest records, put back in ascending time.
            List<LocationLocDiscuss> listChild = db.findAll(Selector.from(LocationLocDiscuss.class)
                    .orderBy("time", true).limit(20));
            if (listChild != null) {
                listLoc.addAll(listChild);
                Collections.reverse(listLoc);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        //初始化列表框，并添加适配器
        sugAdapter = new ArrayAdapter<String>(context
                , android.R.layout.simple_dropdown_item_1line);

        //倒序添加，使较新的记录位于列表顶端
        for (int i = listLoc.size() - 1; i >= 0; i--) {
            // Example: listLoc [A, B, C] with C newest gives the rows C, B, A, followed by the
            // delete-all row.
            sugAdapter.add(listLoc.get(i).getCity() + ":" + listLoc.get(i).getLocation());
        }
        if (listLoc.size() > 0) {
            // Appended only when there is history, and always after the history rows, so it is the
            // last row.
            sugAdapter.add("删除所有记录");
        }

        /**
         * 设置listView的最大长度为中等
         */
        if (listLoc.size() >= 4) {
            // With four or more history rows the list is capped at half the screen height, e.g.
            // 1920 px gives 960 px. The casts need an Activity context and LinearLayout params on
            // listView.
            DisplayMetrics dpMetrics = new DisplayMetrics();
            ((Activity) context).getWindow().getWindowManager().getDefaultDisplay()
                    .getMetrics(dpMetrics);
            int screenHeight = dpMetrics.heightPixels;
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) listView.getLayoutParams();
            params.height = screenHeight / 2;
            listView.setLayoutParams(params);
        }

        listView.setAdapter(sugAdapter);

        /**
         * 键入监听，当键入改变时，就应该发动建议搜索
         */
        keyWorldsView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2,
                                      int arg3) {
                // Empty text, such as a cleared field, sends no request, so the list keeps
                // whatever it showed last.
                if (cs.length() <= 0) {
                    return;
                }
                // Every change sends a request limited to the city passed to findLocation. The
                // reply replaces the whole list in onGetSuggestionResult.
                mSuggestionSearch.requestSuggestion((new SuggestionSearchOption())
                        .keyword(cs.toString()).city(city));
            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });

        /**
         * 列表出现时的点击监听
         */
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The delete-all row is recognised by its text, not by its position.
                if (sugAdapter.getItem(position).contains("删除所有记录")) {
                    DialogTips dialog = new DialogTips(context,
                            "提示", "清空历史记录", "确定", true, true);
                    dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            //清空列表
                            try {
                                // The database rows go first. If deleteAll throws, the in-memory
                                // history and the shown rows stay as they were.
                                db.deleteAll(LocationLocDiscuss.class);
                                listLoc.clear();
                                sugAdapter.clear();
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    dialog.show();
                }else {
                    //说明前面是存在城市信息的，并且点击的是Item
                    if (sugAdapter.getItem(position).contains(":")){
                        //此处需要点击对应的数据，数据中有两个信息，我们要取出地址信息去做搜索
                        strLoc = listLoc.get(listLoc.size() - 1 - position).getLocation().toString();
                        strCitySQL = listLoc.get(listLoc.size() - 1 - position).getCity().toString();
                        searchButtonProcess(strCitySQL, strLoc);
                        // Refreshes or adds this record right away, before the search result
                        // arrives.
                        saveLocal(strLoc, city);
                    }else {
                        // A suggestion row searches its own text in the findLocation city. Setting
                        // it into the field also fires the watcher above, which sends a new
                        // suggestion request.
                        strLoc = sugAdapter.getItem(position).toString();
                        strCitySQL = city;
                        keyWorldsView.setText(strLoc);
                        searchButtonProcess(city, strLoc);
                    }
                    // pop may be null when the list is not shown in a popup.
                    if (pop != null){
                        pop.dismiss();
                    }
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long l) {
                //改变主题
                context.setTheme(R.style.dialogno);
                // Only history rows (city:location) ask before deleting the record; the delete-all
                // row and suggestions are left out.
                if (sugAdapter.getItem(position).contains(":")){
                    DialogLocList dialog = new DialogLocList(context) {
                        @Override
                        protected void onDialogEnterListener() {
                            try {
                                // Uses the same position-to-index mapping as a tap. The record
                                // leaves the database before it leaves the two lists.
                                db.delete(listLoc.get(listLoc.size() - 1 - position));
                                listLoc.remove(listLoc.size() - 1 - position);
                                // Removal by text drops the first row with the same label.
                                sugAdapter.remove(sugAdapter.getItem(position).toString());
                                sugAdapter.notifyDataSetChanged();
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    dialog.showDialogLocDiscuss(sugAdapter.getItem(position).toString());
                }
                // Returning true consumes the long press, so no tap handling follows.
                return true;
            }
        });
    }

    /**
     * 留下个接口，允许找到地址以后做回调
     * @param city
     * @param keyWorldsView
     * @param listView
     * @param listener
     */
    public void findLocation(final String city, TextView keyWorldsView, final ListView listView,
                             final PopupWindow pop,
                             onLocClickListener listener) {
        findLocation(city, keyWorldsView, listView, pop);
        // Only this overload sets the listener, and the "shoploc" path in onGetPoiDetailResult
        // calls it.
        this.listener = listener;
    }

    /**
     * 保存城市或者地址信息
     * @param strLoc
     * @param city
     */
    private void saveLocal(String strLoc, String city) {
        LocationLocDiscuss loc = new LocationLocDiscuss();
        try {
            // When ListUtil.checkLocDiscuss finds a record for this location in the loaded
            // history, only its time column is rewritten. Otherwise a new row is stored with
            // location, city and the current time.
            if (ListUtil.checkLocDiscuss(listLoc, strLoc) != null) {
                loc = ListUtil.checkLocDiscuss(listLoc, strLoc);
                //将该数据的时间进行更新，即可提到列表顶端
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
    }

    private List<Overlay> list;
    Overlay overlay;
    /**
     * Kept so that overlayNew can unregister the previous marker listener before it registers a
     * new one.
     */
    BaiduMap.OnMarkerClickListener markerListener;

    /**
     * 建议列表返回
     * @param result
     */
    @Override
    public void onGetSuggestionResult(SuggestionResult result) {
        // A null result, or one without suggestions, leaves the list unchanged.
        if (result == null || result.getAllSuggestions() == null) {
            return;
        }
        // Suggestions replace everything, including the history rows and the delete-all row.
        sugAdapter.clear();
        for (SuggestionResult.SuggestionInfo info : result.getAllSuggestions()) {
            // Entries with no key are skipped.
            if (info.key != null) {
                sugAdapter.add(info.key);
            }
        }
        sugAdapter.notifyDataSetChanged();
    }

    /**
     * 以下两个方法是详细地址点返回
     * @param poiDetailSearchResult
     */
    @Override
    public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult) {
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult result) {
        // Hidden first, so the spinner started by a marker tap goes away whatever the outcome.
        progressOverlay.hideProgress();
        if (result.error != SearchResult.ERRORNO.NO_ERROR) {
            showToast("抱歉，未能找到结果");
        } else {
            // Any saveLoc other than "shoploc" opens the next screen, passing the label and
            // coordinates as extras. "shoploc" hands the same values to listener instead.
            if (!saveLoc.equals("shoploc")) {
                Intent intent = new Intent(context, LocationDiscussNextActivity.class);
                intent.putExtra("location", result.getName() + ":" + result.getAddress());
                intent.putExtra("latitude", result.getLocation().latitude);
                intent.putExtra("longitude", result.getLocation().longitude);
                context.startActivity(intent);
            } else {
                listener.onLocClick(result.getLocation().latitude
                        , result.getLocation().longitude
                        , result.getName() + ":" + result.getAddress());
            }
        }
    }

    /**
     * 地址返回的响应，当返回列表时，展示地址列表，否则展示城市选择
     * @param result
     */
    @Override
    public void onGetPoiResult(PoiResult result) {
        // LocationFragment.morePop is a static popup, closed on every place result whenever it is
        // set.
        if (LocationFragment.morePop != null) {
            LocationFragment.morePop.dismiss();
        }
        // Cleared before the result is checked, so the list is empty after any place result.
        sugAdapter.clear();
        // Error codes other than the three handled here leave the list cleared and show no
        // message.
        if (result == null
                || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            showToast("抱歉，未能找到结果");
            return;
        } else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            CenterToast.planeToast(context);
            overlayNew(result);
            //只有在正常返回搜索点时，才将该城市及地址保存到本地，用于后续的搜索
            saveLocal(strLoc, strCitySQL);
        } else if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
            /**
             * 当输入关键字在本市没有找到，但在其他城市找到时，返回包含该关键字信息的城市列表
             */
            DialogCityList dialog =
                    new DialogCityList(context) {
                        @Override
                        public void onSearchListener(AdapterView<?> parent, View view, int position, long id) {
                            // A city picked in the dialog reruns the same keyword there.
                            // strCitySQL is updated before the asynchronous result arrives, so the
                            // saved history gets the picked city.
                            searchButtonProcess(parent.getAdapter().getItem(position).toString(), strLoc);
                            strCitySQL = parent.getAdapter().getItem(position).toString();
                        }
                    };
            dialog.showDialog(result);
        }
    }

    /**
     * 移除当前Marker
     */
    public void removeMarkers(){
        // Removes only the markers this instance added; other overlays on the map stay.
        Iterator<Marker> iterator = listMarker.iterator();
        while(iterator.hasNext()) {
            Marker marker = iterator.next();
            marker.remove();
        }
        listMarker.clear();
    }
    private List<Marker> listMarker;

    /**
     * 当位置列表返回时，清除当前Marker，
     * 并改变地图的地址点
     * @param result
     */
    private void overlayNew(PoiResult result) {
        // Unregistering first keeps an old listener from running detail searches against the new
        // result.
        if (markerListener != null){
            mBaiduMap.removeMarkerClickListener(markerListener);
            markerListener = null;
        }
        // pois is refilled in place, so the marker listener's index lookups follow the new
        // markers.
        pois.clear();
        removeMarkers();
        List<OverlayOptions> ops = new ArrayList<OverlayOptions>();
        ops.clear();
        pois.addAll(result.getAllPoi());
        list.add(overlay);
        // One bitmap is shared by all markers of this result.
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.findlocation_overlay);
        if (pois != null) {
            for (int i = 0; i < pois.size(); i++) {
                OverlayOptions op = new MarkerOptions()
                        .position(pois.get(i).location)
                        .icon(bitmap)
                        .title("position");
                ops.add(op);
                Marker marker = (Marker) mBaiduMap.addOverlay(op);
                // The z-index doubles as the index into pois: the third place gets z-index 2, and
                // a tap on it looks up pois.get(2).
                marker.setZIndex(i);
                listMarker.add(marker);
            }
            // A single option object is reused; each tap sets the uid of the tapped place before
            // the detail search.
            final PoiDetailSearchOption option = new PoiDetailSearchOption();
            markerListener =  new BaiduMap.OnMarkerClickListener() {
                /**
                 * 地图 Marker 覆盖物点击事件监听函数
                 * @param marker 被点击的 marker
                 */
                @Override
                public boolean onMarkerClick(final Marker marker) {
                    boolean consume = false;
                    if (marker.getTitle() != null && marker.getTitle().equals("position")) {
                        mPoiSearch.searchPoiDetail(option
                                .poiUid(pois.get(marker.getZIndex()).uid));
                        // The spinner stays up until onGetPoiDetailResult hides it.
                        progressOverlay.showProgress();
                        consume = true;
                    }
                    // Clicks on markers without the "position" title are left unconsumed.
                    return consume;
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
