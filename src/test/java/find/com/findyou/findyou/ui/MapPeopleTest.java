/*
 * Tests the map tab and the single-place screen against users seeded through signUp, each with a
 * sex, a position and an open flag. Markers are read from the MapView's first child: each of its
 * children counts as a marker, and its content description holds an objectId&name title. Friends
 * are written both to the cloud and to the local friend table. Dialog contents are gathered by a
 * recursive walk over visible, non-empty TextViews, and the clipboard is read to check what the
 * copy button put there. Positions come from seeded users or from the findyou.location property.
 */
package find.com.findyou.findyou.ui;

import static find.com.findyou.findyou.Screens.SAVED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.bmob.v3.BmobStoreReset;
import cn.bmob.v3.datatype.BmobGeoPoint;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import find.com.findyou.R;
import find.com.findyou.findyou.Screens;
import find.com.findyou.findyou.data.Advert;
import find.com.findyou.findyou.data.Friend;
import find.com.findyou.findyou.data.LocDiscuss;
import find.com.findyou.findyou.data.User;
import find.com.findyou.findyou.db.MyDbUtils;
import find.com.findyou.findyou.fragment.LocationFragment;
import find.com.findyou.findyou.util.CircleImageLoadOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs C1, C2 and C5: strangers on the map, a stranger's profile, where a friend or I am. */
@RunWith(RobolectricTestRunner.class)
public class MapPeopleTest {

	/**
	 * The Robolectric application, used for sign-ups, saves, file paths and the clipboard.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		BmobStoreReset.reset();
	}

	/** Signs up (so logs in) a user; lat 0 leaves the location unknown. */
	private User user(String name, String sex, double lat, double lng, String open, String avatar) {
		User u = new User();
		u.setUsername(name);
		u.setPassword("pw");
		u.setNick(name + "nick");
		u.setSex(sex);
		// The open flag: users seeded with 1 can be marked on the map, and the one with 0 stays
		// off it in the first test.
		u.setLocation1(open);
		u.setAvatar(avatar);
		if (lat != 0) {
			// BmobGeoPoint takes longitude first, so lng and lat are passed in the reverse of this
			// method's order.
			u.setLocation(new BmobGeoPoint(lng, lat));
		}
		// Each call leaves its user logged in, so tests sign up the viewing user after all the
		// others.
		u.signUp(app, SAVED);
		Screens.idle();
		return u;
	}

	/** The logged-in user befriends f, in the cloud and in the local friend table. */
	private void befriend(User me, User f, String remark) {
		Friend friend = new Friend();
		friend.setUser(me);
		friend.setUserId(me.getObjectId());
		friend.setFriendUser(f);
		friend.setObjectFriendId(f.getObjectId());
		friend.setNick(f.getNick());
		friend.setRealName(remark);
		friend.save(app, SAVED);
		// The local copy is written too, because the first-launch test shows that a friend stored
		// only in the cloud gets no marker.
		new MyDbUtils(app).saveUser(friend);
		Screens.idle();
	}

	/**
	 * Lists the children of the map's first child, in order, as the marker views.
	 */
	private static List<View> markers(MapView map) {
		List<View> out = new ArrayList<View>();
		ViewGroup surface = (ViewGroup) map.getChildAt(0);
		for (int i = 0; i < surface.getChildCount(); i++) {
			out.add(surface.getChildAt(i));
		}
		return out;
	}

	private static List<String> titles(MapView map) {
		List<String> out = new ArrayList<String>();
		for (View v : markers(map)) {
			// String.valueOf turns a missing description into the text null rather than throwing.
			out.add(String.valueOf(v.getContentDescription()));
		}
		return out;
	}

	private static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		// Only this view's own visibility is checked, so children of a hidden group are still
		// walked; the order is depth first, each parent before its children.
		if (v.getVisibility() == View.VISIBLE && v instanceof TextView && ((TextView) v).length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		}
		return out;
	}

	/**
	 * Returns the view of the first LocationFragment, hidden or not, and throws if main created
	 * none.
	 */
	private static View mapTab(MainActivity main) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof LocationFragment) {
				return f.getView();
			}
		}
		throw new AssertionError("no map tab");
	}

	private String clip() {
		// Holds only after a copy has put text on the clipboard; getText is read with no null
		// check.
		return ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
	}

	@Test
	public void strangersNearMeShowAndTheFilterSwitchesSex() {
		// Of the five others, only near is expected on the map. hidden differs by its open flag,
		// far by its place and sex string, pal by becoming a friend, and man by his sex.
		User near = user("near", "女", 30.28, 120.16, "1", null);
		user("hidden", "女", 30.28, 120.16, "0", null);
		user("far", "靓女", 31.23, 121.47, "1", null);
		User pal = user("pal", "女", 30.27, 120.15, "1", null);
		User man = user("man", "猛男", 30.27, 120.17, "1", null);
		User me = Screens.signUp("mapme", "pw");
		befriend(me, pal, null);
		View tab = mapTab((MainActivity) Screens.start(MainActivity.class));
		MapView map = (MapView) tab.findViewById(R.id.bmapView);
		assertEquals(Arrays.asList(near.getObjectId() + "&near"), titles(map));

		// A refresh with no further strangers shows the last-batch toast and leaves no marker on
		// the map.
		tab.findViewById(R.id.fragmentloc_iv_refresh).performClick();
		Screens.idle();
		assertEquals("已经是最后一波了", ShadowToast.getTextOfLatestToast());
		assertTrue(titles(map).isEmpty());

		tab.findViewById(R.id.layout_all).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The third filter button brings man onto the map alone and sets the filter label to the
		// third spinner string.
		pop.getContentView().findViewById(R.id.bt_spinner_third).performClick();
		Screens.idle();
		assertEquals(Arrays.asList(man.getObjectId() + "&man"), titles(map));
		assertEquals(app.getString(R.string.location_spinner3), ((TextView) tab.findViewById(R.id.tv_lost)).getText().toString());
	}

	/** On a first launch the local friend table is empty: the friends known only in the cloud stay off the map too. */
	@Test
	public void friendsStayOffTheMapOnAFirstLaunch() {
		User pal = user("pal", "女", 30.27, 120.15, "1", null);
		User me = Screens.signUp("mapme", "pw");
		// Writes the friend relation in the cloud only, so the local friend table stays empty.
		PeopleSteps.friendRow(me, pal, 0);
		View tab = mapTab((MainActivity) Screens.start(MainActivity.class));
		assertTrue(titles((MapView) tab.findViewById(R.id.bmapView)).isEmpty());
		tab.findViewById(R.id.layout_all).performClick();// the filter, on women again: its first page anew
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.bt_spinner_second).performClick();
		Screens.idle();
		assertTrue(titles((MapView) tab.findViewById(R.id.bmapView)).isEmpty());
	}

	@Test
	public void aStrangersMarkerOpensTheirProfile() {
		User near = user("near", "女", 30.28, 120.16, "1", null);
		Screens.signUp("mapme", "pw");
		MainActivity main = (MainActivity) Screens.start(MainActivity.class);
		// Clicking a stranger's marker opens the profile with from set to unknown, and the started
		// profile shows that stranger's nick.
		markers((MapView) mapTab(main).findViewById(R.id.bmapView)).get(0).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals("unknown", open.getStringExtra("from"));
		assertEquals(near.getObjectId(), open.getStringExtra("userID"));
		assertTrue(Screens.texts(Screens.start(open)).contains("nearnick"));
	}

	/** Each stranger with an avatar gets one marker, even when several avatars load at once. */
	@Test
	public void avatarsLoadIntoOneMarkerEach() throws Exception {
		// Two 8 by 8 PNG files under the files dir, passed as file URIs so the image loader can
		// read them.
		String[] avatars = new String[2];
		for (int i = 0; i < avatars.length; i++) {
			File f = new File(app.getFilesDir(), "head" + i + ".png");
			FileOutputStream out = new FileOutputStream(f);
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			avatars[i] = "file://" + f.getAbsolutePath();
		}
		user("one", "女", 30.28, 120.16, "1", avatars[0]);
		user("two", "女", 30.27, 120.17, "1", avatars[1]);
		Screens.signUp("mapme", "pw");
		// In the memory cache, the avatars load at once.
		DisplayImageOptions cached = new DisplayImageOptions.Builder().cloneFrom(CircleImageLoadOptions.getOptions())
				.displayer(new SimpleBitmapDisplayer()).build();
		// loadImageSync uses a clone of the circle options with only the displayer swapped, so the
		// same URIs are already held when the map asks for them.
		for (String avatar : avatars) {
			ImageLoader.getInstance().loadImageSync(avatar, cached);
		}
		MapView map = (MapView) mapTab((MainActivity) Screens.start(MainActivity.class)).findViewById(R.id.bmapView);
		Screens.idle();
		// Exactly two markers: each cached avatar must add one marker, with none lost and none
		// doubled when the loads land together.
		assertEquals(2, markers(map).size());
	}

	@Test
	public void aFriendsPlaceShowsItsAddressRefreshesAndOpensRoutes() {
		User pal = user("pal", "女", 30.26, 120.17, "1", null);
		User me = Screens.signUp("mapme", "pw");
		befriend(me, pal, "老王");
		// from other with pal's object id opens the place screen for a friend.
		Activity a = Screens.start(new Intent(app, LocationActivity.class)
				.putExtra("location", pal.getObjectId()).putExtra("from", "other"));
		assertTrue(((TextView) a.findViewById(R.id.tv_update_time)).getText().toString().startsWith("上次更新时间："));
		assertTrue(a.findViewById(R.id.tv_update_time).isShown());
		MapView map = (MapView) a.findViewById(R.id.bmapView);
		assertEquals(Arrays.asList(pal.getObjectId() + "&pal"), titles(map));
		a.findViewById(R.id.header_tv_right).performClick();
		Screens.idle();
		Dialog d = ShadowDialog.getLatestDialog();
		// The title uses the remark, and the address line is the city plus the latitude and
		// longitude at five decimals, so 30.26 renders as 30.26000.
		assertEquals(Arrays.asList("老王的位置", "杭州市北纬30.26000°东经120.17000°", "取消", "复制"),
				texts(d.getWindow().getDecorView()));
		// The positive button copies the address line exactly as shown.
		d.findViewById(R.id.dialog_btn_positive).performClick();
		assertEquals("杭州市北纬30.26000°东经120.17000°", clip());

		// A partial user holding only pal's id and a new point; Screens.update moves pal in the
		// store, and the refresh button must pick up the change.
		User moved = new User();
		moved.setLocation(new BmobGeoPoint(120.2, 30.29));
		moved.setObjectId(pal.getObjectId());
		Screens.update(moved);
		a.findViewById(R.id.fl_tv_refresh).performClick();
		Screens.idle();
		a.findViewById(R.id.header_tv_right).performClick();
		Screens.idle();
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("杭州市北纬30.29000°东经120.20000°"));
		// Still one marker after the refresh, so the old marker is replaced rather than kept
		// alongside the new one.
		assertEquals(1, markers(map).size());
		markers(map).get(0).performClick();
		Intent wall = shadowOf(a).getNextStartedActivity();
		assertEquals(LocationDiscussNextActivity.class.getName(), wall.getComponent().getClassName());
		// The hotspot wall is named with the remark followed by a fixed suffix, and it is centred
		// on the refreshed latitude 30.29.
		assertEquals("老王所在热点", wall.getStringExtra("location"));
		assertEquals(30.29, wall.getDoubleExtra("latitude", 0), 1e-9);

		a.findViewById(R.id.fl_tv_guide).performClick();
		String url = shadowOf(a).getNextStartedActivity().getStringExtra("url");
		// The driving URL ends at the refreshed point, 30.29,120.2, followed by a pipe.
		assertTrue(url, url.contains("mode=driving") && url.contains("destination=latlng:30.29,120.2|"));
		a.findViewById(R.id.fl_tv_other).performClick();
		// The other-route button opens the in-app web map in transit mode rather than an outside
		// page.
		Intent other = shadowOf(a).getNextStartedActivity();
		assertEquals(WebMapActivity.class.getName(), other.getComponent().getClassName());
		assertTrue(other.getStringExtra("url").contains("mode=transit"));
	}

	/** A friend's hotspot wall is around the friend's place, and names the friend by the remark. */
	@Test
	public void aFriendsHotspotWallNamesThemByRemark() {
		User pal = user("pal", "女", 30.26, 120.17, "1", null);
		User me = Screens.signUp("mapme", "pw");
		befriend(me, pal, "老王");
		LocDiscuss post = new LocDiscuss();
		post.setUserId(pal.getObjectId());
		post.setUserName("pal");
		post.setNick("palnick");
		post.setContent("好地方");
		// The post sits 0.001 degrees from pal in each direction, near enough to appear on pal's
		// wall.
		post.setGps(new BmobGeoPoint(120.171, 30.261));
		Screens.save(post);
		Activity profile = Screens.start(new Intent(app, PhotoActivity.class)
				.putExtra("from", "other").putExtra("userID", pal.getObjectId()).putExtra("userName", "pal"));
		profile.findViewById(R.id.btn_photo_discuss).performClick();
		Intent hotspot = shadowOf(profile).getNextStartedActivity();
		// The wall opens at pal's own place, not at the post's point.
		assertEquals(30.26, hotspot.getDoubleExtra("latitude", 0), 1e-9);
		assertEquals(120.17, hotspot.getDoubleExtra("longitude", 0), 1e-9);
		Activity wall = Screens.start(hotspot);
		ListView list = (ListView) wall.findViewById(R.id.lv_loc_discuss);
		// Both the item click, given a null view, and the long-click dialog's enter button start
		// an activity whose name extra is the remark, not the stored nick.
		list.performItemClick(null, 0, 0);
		assertEquals("老王", shadowOf(wall).getNextStartedActivity().getStringExtra("name"));
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_discuss_enter).performClick();
		assertEquals("老王", shadowOf(wall).getNextStartedActivity().getStringExtra("name"));
	}

	/** My own place hides the friend actions; a shop's place offers its address to copy. */
	@Test
	public void myPlaceAndAShopsPlace() {
		User me = Screens.signUp("mapme", "pw");
		Activity mine = Screens.start(new Intent(app, LocationActivity.class)
				.putExtra("location", me.getObjectId()).putExtra("from", "me"));
		assertEquals("我的位置", ((TextView) mine.findViewById(R.id.header_tv_title)).getText().toString());
		// On my own place the guide action is invisible, not gone, and the single marker carries
		// my id and username.
		assertEquals(View.INVISIBLE, mine.findViewById(R.id.fl_tv_guide).getVisibility());
		assertEquals(Arrays.asList(me.getObjectId() + "&mapme"), titles((MapView) mine.findViewById(R.id.bmapView)));

		Advert ad = new Advert();
		ad.setPoint(new BmobGeoPoint(120.148, 30.259));
		ad.setAddress("西湖边1号");
		Screens.save(ad);
		Activity shop = Screens.start(new Intent(app, LocationActivity.class)
				.putExtra("location", ad.getObjectId()).putExtra("advert", ad).putExtra("from", "shop"));
		assertTrue(shop.findViewById(R.id.tv_update_time).isShown());
		shop.findViewById(R.id.header_tv_right).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(texts(d.getWindow().getDecorView()).containsAll(Arrays.asList("商家位置", "西湖边1号")));
		d.findViewById(R.id.dialog_btn_positive).performClick();
		// The shop's copy button puts the advert's address on the clipboard, not a coordinate
		// line.
		assertEquals("西湖边1号", clip());
	}

	/** Without my position the directions open no page; the screen keeps its own route. */
	@Test
	public void directionsNeedMyPosition() {
		User pal = user("pal", "女", 30.26, 120.17, "1", null);
		// Signed up last with latitude 0, this user has no position and becomes the viewer, so
		// neither route button starts anything.
		user("nowhere", "男", 0, 0, "1", null);
		Activity a = Screens.start(new Intent(app, LocationActivity.class)
				.putExtra("location", pal.getObjectId()).putExtra("from", "other"));
		a.findViewById(R.id.fl_tv_guide).performClick();
		assertNull(shadowOf(a).getNextStartedActivity());
		a.findViewById(R.id.fl_tv_other).performClick();
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/** A place whose user cannot be fetched says so and closes, leaving no button without a target. */
	@Test
	public void aPlaceThatCannotBeFetchedCloses() {
		Screens.signUp("mapme", "pw");
		// No user has the id gone, so the fetch fails; the test expects a toast and a finishing
		// activity.
		Activity a = Screens.start(new Intent(app, LocationActivity.class)
				.putExtra("location", "gone").putExtra("from", "other"));
		assertEquals("网络不太好哟", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}

	/** Runs the main looper until the map has a marker, which an avatar's load adds from another thread's message. */
	private static List<String> titlesSoon(MapView map) throws InterruptedException {
		// Up to 500 rounds of a 10 ms real sleep and an idle, about 5 seconds. It returns whatever
		// titles exist when it stops, so a timeout shows up as an empty list in the caller's
		// assertion.
		for (int i = 0; i < 500 && markers(map).isEmpty(); i++) {
			Thread.sleep(10);
			Screens.idle();
		}
		return titles(map);
	}

	/** A friend whose avatar does not load is marked with the default head, again after a refresh. */
	@Test
	public void aFriendWhoseAvatarFailsIsStillMarked() throws Exception {
		// The avatar URI points at a file that is never written, so its load fails.
		User pal = user("pal", "女", 30.26, 120.17, "1", "file://" + new File(app.getFilesDir(), "gone.png").getAbsolutePath());
		User me = Screens.signUp("mapme", "pw");
		befriend(me, pal, "老王");
		Activity a = Screens.start(new Intent(app, LocationActivity.class)
				.putExtra("location", pal.getObjectId()).putExtra("from", "other"));
		MapView map = (MapView) a.findViewById(R.id.bmapView);
		assertEquals(Arrays.asList(pal.getObjectId() + "&pal"), titlesSoon(map));
		a.findViewById(R.id.fl_tv_refresh).performClick();
		Screens.idle();
		// After a refresh the friend is marked again, still exactly once and with the same title.
		assertEquals(Arrays.asList(pal.getObjectId() + "&pal"), titlesSoon(map));
	}

	/** Back in the app after leaving it, the map follows my position again. */
	@Test
	public void myPositionIsFollowedAgainAfterLeavingTheApp() throws Exception {
		Screens.signUp("mapme", "pw");
		// setup takes the activity through create, start and resume.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		Screens.idle();
		// A full cycle of leaving and returning, run before any position is given.
		main.pause().stop().restart().start().resume();
		// The position is set only after the return and only for one idle, so any position the map
		// shows must come from updates running after the restart.
		System.setProperty("findyou.location", "30.3,120.2");
		try {
			Screens.idle();
		} finally {
			System.clearProperty("findyou.location");
		}
		// The map's private myLocationData field is read by reflection, since the test checks the
		// last position given to the map.
		Field shown = BaiduMap.class.getDeclaredField("myLocationData");
		shown.setAccessible(true);
		MyLocationData mine = (MyLocationData) shown.get(((MapView) mapTab(main.get()).findViewById(R.id.bmapView)).getMap());
		assertEquals(30.3, mine.latitude, 1e-9);
	}
}
