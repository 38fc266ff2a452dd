/*
 * Drives place search on the main screen's map tab and in SearchLocationActivity. Each search
 * shows markers and writes history rows, LocationLoc for the map tab and LocationLocDiscuss for
 * the picker. Those rows are read back straight from the local xUtils database. Markers are found
 * among the map surface's children by the content description "position", and their dialogs copy
 * the address, open the place's wall or hand the place back. Following a place on its wall adds it
 * to the point tab, where it can be opened, copied and removed.
 */
package find.com.findyou.findyou.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.bmob.v3.BmobStoreReset;
import cn.bmob.v3.BmobUser;

import com.baidu.mapapi.map.MapView;
import com.lidroid.xutils.DbUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import find.com.findyou.R;
import find.com.findyou.findyou.Screens;
import find.com.findyou.findyou.config.DbConfig;
import find.com.findyou.findyou.data.LocationLoc;
import find.com.findyou.findyou.data.LocationLocDiscuss;
import find.com.findyou.findyou.data.User;
import find.com.findyou.findyou.fragment.LocationFragment;
import find.com.findyou.findyou.fragment.PointFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs C3, C4, C6 and C7: place search and its history, a searched place, picking and following places. */
@RunWith(RobolectricTestRunner.class)
public class PlaceSearchTest {

	/**
	 * The text a found West Lake marker shows, copies and passes as the "location" extra. Its
	 * coordinates match the latitude 30.259 and longitude 120.148 checked below.
	 */
	private static final String WEST_LAKE = "西湖:杭州市北纬30.25900°东经120.14800°";

	private final Context app = RuntimeEnvironment.getApplication();
	private DbUtils db;

	@Before
	public void setUp() {
		BmobStoreReset.reset();
		Screens.signUp("placeme", "pw");
		DbConfig.daoconfig = null; // kept from the previous test's application otherwise
		// Opens the test's own handle on the database the app uses, built from the same config, so
		// rows can be seeded and read back.
		db = DbUtils.create(DbConfig.getDaoConfig(app));
	}

	/**
	 * Returns the first fragment of class c held by the main screen's fragment manager, and fails
	 * the test if none is found.
	 */
	private static Fragment tab(MainActivity main, Class<?> c) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (c.isInstance(f)) {
				return f;
			}
		}
		throw new AssertionError("no tab " + c);
	}

	/** Opens the map tab's search popup; returns its view. */
	private static View searchPop(View mapTab) {
		// morePop is a static field the click fills in, so it is read only after the click.
		mapTab.findViewById(R.id.tv_location_left).performClick();
		return LocationFragment.morePop.getContentView();
	}

	private static void search(View pop, String city, String keyword) {
		((EditText) pop.findViewById(R.id.et_location_city)).setText(city);
		((EditText) pop.findViewById(R.id.et_location_name)).setText(keyword);
		pop.findViewById(R.id.btn_location_search).performClick();
		// Runs the queued search so markers, toasts and history rows exist before the caller
		// asserts.
		Screens.idle();
	}

	/**
	 * Each adapter item is turned into a string with String.valueOf, so history rows read as
	 * "city:place" and the last row is the delete-all entry.
	 */
	private static List<String> items(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.add(String.valueOf(list.getAdapter().getItem(i)));
		}
		return out;
	}

	/** The marker views on the map with the given title. */
	private static List<View> markers(MapView map, String title) {
		List<View> out = new ArrayList<View>();
		// The map's first child is treated as the surface that holds the marker views.
		ViewGroup surface = (ViewGroup) map.getChildAt(0);
		for (int i = 0; i < surface.getChildCount(); i++) {
			if (title.equals(surface.getChildAt(i).getContentDescription())) {
				out.add(surface.getChildAt(i));
			}
		}
		return out;
	}

	private static void longPress(ListView list, int position) {
		// Passes a null row view and id 0, so the listener is exercised only through its position.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
		Screens.idle();
	}

	private static void click(Dialog d, int id) {
		d.findViewById(id).performClick();
		Screens.idle();
	}

	/**
	 * Reads the clipboard text; it is only called after a copy button has put text there.
	 */
	private String clip() {
		return ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
	}

	/**
	 * Formats each stored row as city:location in the order findAll returns it, which the asserts
	 * here expect to be oldest first.
	 */
	private List<String> history(Class<?> table) throws Exception {
		List<String> out = new ArrayList<String>();
		for (Object row : db.findAll(table)) {
			out.add(row instanceof LocationLoc ? ((LocationLoc) row).getCity() + ":" + ((LocationLoc) row).getLocation()
					: ((LocationLocDiscuss) row).getCity() + ":" + ((LocationLocDiscuss) row).getLocation());
		}
		return out;
	}

	@Test
	public void placesAreSuggestedSearchedAndKeptInHistory() throws Exception {
		View map = tab((MainActivity) Screens.start(MainActivity.class), LocationFragment.class).getView();
		View pop = searchPop(map);
		((EditText) pop.findViewById(R.id.et_location_city)).setText("杭州");
		((EditText) pop.findViewById(R.id.et_location_name)).setText("西湖");
		Screens.idle();
		ListView list = (ListView) pop.findViewById(R.id.lv_serch_suggestion);
		assertEquals(Arrays.asList("西湖", "西湖文化广场"), items(list));
		// Picking suggestion 1 marks that place and saves "杭州:西湖文化广场" as the first history row.
		list.performItemClick(null, 1, 0);
		Screens.idle();
		assertEquals(1, markers((MapView) map.findViewById(R.id.bmapView), "position").size());
		Thread.sleep(5); // the history is ordered by the time of saving, in ms
		search(searchPop(map), "杭州", "站");
		assertEquals(2, markers((MapView) map.findViewById(R.id.bmapView), "position").size());
		assertEquals(Arrays.asList("杭州:西湖文化广场", "杭州:站"), history(LocationLoc.class));

		list = (ListView) searchPop(map).findViewById(R.id.lv_serch_suggestion);
		// The popup lists history newest first and ends with a delete-all row, which is why that
		// row sits at position 1 after one deletion.
		assertEquals(Arrays.asList("杭州:站", "杭州:西湖文化广场", "删除所有记录"), items(list));
		// A long press on row 0 plus enter deletes only the newest row, "杭州:站", from both the list
		// and the database.
		longPress(list, 0);
		click(ShadowDialog.getLatestDialog(), R.id.btn_dialog_loc_enter);
		assertEquals(Arrays.asList("杭州:西湖文化广场", "删除所有记录"), items(list));
		assertEquals(Arrays.asList("杭州:西湖文化广场"), history(LocationLoc.class));
		// Tapping the delete-all row and confirming clears the table and leaves the list empty.
		list.performItemClick(null, 1, 0);
		click(ShadowDialog.getLatestDialog(), R.id.dialog_btn_positive);
		assertTrue(history(LocationLoc.class).isEmpty());
		assertTrue(items(list).isEmpty());
	}

	/** Nothing found says so; a place found only in other cities offers them. */
	@Test
	public void aSearchFindsNothingOrOtherCities() {
		View map = tab((MainActivity) Screens.start(MainActivity.class), LocationFragment.class).getView();
		// A keyword with no result shows the not-found toast. "外滩" searched in 杭州 instead opens a
		// dialog listing other cities, and picking one places a single marker.
		search(searchPop(map), "杭州", "月球基地");
		assertEquals("抱歉，未能找到结果", ShadowToast.getTextOfLatestToast());
		search(searchPop(map), "杭州", "外滩");
		ListView cities = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_lv_city);
		assertEquals(Arrays.asList("上海市"), items(cities));
		cities.performItemClick(null, 0, 0);
		Screens.idle();
		assertEquals(1, markers((MapView) map.findViewById(R.id.bmapView), "position").size());
	}

	@Test
	public void aSearchedPlaceOpensItsWallOrCopiesItsAddress() {
		MainActivity main = (MainActivity) Screens.start(MainActivity.class);
		View map = tab(main, LocationFragment.class).getView();
		search(searchPop(map), "杭州市", "西湖");
		// The marker dialog shows WEST_LAKE, and copy puts that exact text on the clipboard. The
		// marker is tapped again because the copy button leaves the dialog, and enter then starts
		// the wall with the text and coordinates.
		markers((MapView) map.findViewById(R.id.bmapView), "position").get(0).performClick();
		Screens.idle();
		Dialog place = ShadowDialog.getLatestDialog();
		assertEquals(WEST_LAKE, ((TextView) place.findViewById(R.id.tv_dialog_loc_tips)).getText().toString());
		click(place, R.id.btn_dialog_loc_copy);
		assertEquals(WEST_LAKE, clip());
		markers((MapView) map.findViewById(R.id.bmapView), "position").get(0).performClick();
		Screens.idle();
		click(ShadowDialog.getLatestDialog(), R.id.btn_dialog_loc_enter);
		Intent wall = shadowOf(main).getNextStartedActivity();
		assertEquals(LocationDiscussNextActivity.class.getName(), wall.getComponent().getClassName());
		assertEquals(WEST_LAKE, wall.getStringExtra("location"));
		assertEquals(30.259, wall.getDoubleExtra("latitude", 0), 1e-9);
		assertEquals(120.148, wall.getDoubleExtra("longitude", 0), 1e-9);
	}

	@Test
	public void aPickedPlaceIsHandedBack() throws Exception {
		// The picker's map opens the search popup when its first child is tapped. Its searches
		// land in LocationLocDiscuss, not in the map tab's table.
		Activity a = Screens.start(SearchLocationActivity.class);
		MapView map = (MapView) a.findViewById(R.id.mv_location_discuss);
		map.getChildAt(0).performClick();
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) pop.findViewById(R.id.et_location_city)).setText("杭州市");
		((EditText) pop.findViewById(R.id.et_location_name)).setText("灵隐");
		pop.findViewById(R.id.btn_location_search).performClick();
		Screens.idle();
		assertEquals(Arrays.asList("杭州市:灵隐"), history(LocationLocDiscuss.class));
		markers(map, "position").get(0).performClick();
		Screens.idle();
		String place = "灵隐寺:杭州市北纬30.24700°东经120.10800°";
		assertEquals(place, ((TextView) a.findViewById(R.id.search_tv_loc)).getText().toString());
		// The right header button finishes the picker with RESULT_OK and an intent holding the
		// shown text and its coordinates.
		a.findViewById(R.id.header_tv_right).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Intent picked = shadowOf(a).getResultIntent();
		assertEquals(place, picked.getStringExtra("location"));
		assertEquals(30.247, picked.getDoubleExtra("latitude", 0), 1e-9);
		assertEquals(120.108, picked.getDoubleExtra("longitude", 0), 1e-9);
	}

	/** The history is shown newest first; deleting a row deletes that row. */
	@Test
	public void pickingHistoryDeletesTheRowPressed() throws Exception {
		for (String place : new String[] {"西湖", "灵隐寺"}) {
			LocationLocDiscuss row = new LocationLocDiscuss();
			row.setCity("杭州市");
			row.setLocation(place);
			// The time is the name's length: "西湖" gets 2 and "灵隐寺" gets 3. That makes 灵隐寺 the
			// newer row, shown first and deleted by the long press on row 0.
			row.setTime(place.length());
			db.save(row);
		}
		Activity a = Screens.start(SearchLocationActivity.class);
		((MapView) a.findViewById(R.id.mv_location_discuss)).getChildAt(0).performClick();
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.lv_serch_suggestion);
		assertEquals(Arrays.asList("杭州市:灵隐寺", "杭州市:西湖", "删除所有记录"), items(list));
		longPress(list, 0);
		click(ShadowDialog.getLatestDialog(), R.id.btn_dialog_loc_enter);
		assertEquals(Arrays.asList("杭州市:西湖"), history(LocationLocDiscuss.class));
	}

	/** The places searched on the map and in the place picker, 21 of each, oldest first. */
	private void saveHistory() throws Exception {
		// Times 1 to 21 make 地方21 the newest row in each table.
		for (int i = 1; i <= 21; i++) {
			LocationLoc row = new LocationLoc();
			row.setCity("杭州");
			row.setLocation("地方" + i);
			row.setTime(i);
			db.save(row);
			LocationLocDiscuss near = new LocationLocDiscuss();
			near.setCity("杭州");
			near.setLocation("地方" + i);
			near.setTime(i);
			db.save(near);
		}
	}

	/** The history shows the newest twenty, newest first; once typing brings suggestions, a long press offers no delete. */
	private static void newestHistoryThenSuggestions(View pop) {
		ListView list = (ListView) pop.findViewById(R.id.lv_serch_suggestion);
		List<String> shown = items(list);
		// 21 rows exist, but only 20 are shown: index 0 is 地方21, index 19 is 地方2 and index 20 is
		// the delete-all row, so 地方1 is left out.
		assertEquals(Arrays.asList("杭州:地方21", "杭州:地方2", "删除所有记录"), Arrays.asList(shown.get(0), shown.get(19), shown.get(20)));
		((EditText) pop.findViewById(R.id.et_location_city)).setText("杭州");
		((EditText) pop.findViewById(R.id.et_location_name)).setText("西湖");
		Screens.idle();
		assertEquals(Arrays.asList("西湖", "西湖文化广场"), items(list));
		Dialog before = ShadowDialog.getLatestDialog();
		longPress(list, 0);
		// No new dialog appears, so a long press on a suggestion offers no delete.
		assertSame(before, ShadowDialog.getLatestDialog());
	}

	@Test
	public void historyShowsTheNewestAndSuggestionsAreNoHistory() throws Exception {
		saveHistory();
		// The same checks run for the map tab's popup and then for the picker's popup, each
		// reading its own table.
		newestHistoryThenSuggestions(searchPop(tab((MainActivity) Screens.start(MainActivity.class), LocationFragment.class).getView()));
		Activity a = Screens.start(SearchLocationActivity.class);
		((MapView) a.findViewById(R.id.mv_location_discuss)).getChildAt(0).performClick();
		newestHistoryThenSuggestions(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
	}

	@Test
	public void aPlaceIsFollowedListedOpenedCopiedAndRemoved() {
		// The wall is opened straight with the extras a marker dialog would pass.
		Activity wall = Screens.start(new Intent(app, LocationDiscussNextActivity.class)
				.putExtra("location", WEST_LAKE).putExtra("latitude", 30.259).putExtra("longitude", 120.148));
		TextView follow = (TextView) wall.findViewById(R.id.header_tv_right);
		assertEquals("关注", follow.getText().toString());
		// Following changes the label, and unfollowing changes it back and empties the current
		// user's point list. Following once more leaves exactly one place for the point tab.
		follow.performClick();
		Screens.idle();
		assertEquals("已添加到我的关注", ShadowToast.getTextOfLatestToast());
		assertEquals("取消", follow.getText().toString());
		follow.performClick();
		Screens.idle();
		assertEquals("已取消关注", ShadowToast.getTextOfLatestToast());
		assertTrue(BmobUser.getCurrentUser(app, User.class).getPoint().isEmpty());
		follow.performClick();
		Screens.idle();

		MainActivity main = (MainActivity) Screens.start(MainActivity.class);
		main.findViewById(R.id.main_tab_point).performClick();
		Screens.idle();
		GridView grid = (GridView) tab(main, PointFragment.class).getView().findViewById(R.id.gv_point_love);
		assertEquals(WEST_LAKE, grid.getAdapter().getItem(0));
		grid.performItemClick(null, 0, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(WEST_LAKE, open.getStringExtra("location"));
		assertEquals(30.259, open.getDoubleExtra("latitude", 0), 1e-9);
		// The grid's long-press listener is called directly with a null view. Copy and delete each
		// open the dialog again, and delete empties both the grid and the user's points.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
		click(ShadowDialog.getLatestDialog(), R.id.dialog_point_btn_copy);
		assertEquals(WEST_LAKE, clip());
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
		click(ShadowDialog.getLatestDialog(), R.id.dialog_point_btn_delete);
		assertEquals(app.getString(R.string.delete_sucess), ShadowToast.getTextOfLatestToast());
		assertEquals(0, grid.getAdapter().getCount());
		assertTrue(BmobUser.getCurrentUser(app, User.class).getPoint().isEmpty());
	}
}
