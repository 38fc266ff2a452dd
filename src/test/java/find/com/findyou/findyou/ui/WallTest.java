/*
 * Robolectric tests of the walls of posts: the nearby wall in the main screen, the place wall, a
 * post's detail with its replies, my posts, and the replies to my posts. Each test resets the
 * store, sets the nearby radius to 30, signs up three users and seeds posts and replies directly
 * with the post and reply helpers. The screens are then driven by taps, long presses and dialog
 * buttons. The helpers rowViews and rows rebuild the visible rows from the list's adapter, so the
 * text order checks what the list holds, not what is laid out. Uploading photos runs through
 * SendPhotoService, which the tests build and step by hand on the main looper.
 */
package find.com.findyou.findyou.ui;

import static find.com.findyou.findyou.Screens.find;
import static find.com.findyou.findyou.Screens.save;
import static find.com.findyou.findyou.Screens.scrollToEnd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobStoreReset;
import cn.bmob.v3.datatype.BmobGeoPoint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import find.com.findyou.R;
import find.com.findyou.findyou.Screens;
import find.com.findyou.findyou.Screens.Found;
import find.com.findyou.findyou.choosephoto.ImgFileListActivity;
import find.com.findyou.findyou.data.LocDiscuss;
import find.com.findyou.findyou.data.LocReply;
import find.com.findyou.findyou.data.User;
import find.com.findyou.findyou.fragment.AboutMeFragment;
import find.com.findyou.findyou.fragment.NearFragment;
import find.com.findyou.findyou.fragment.NearFragmentDiscuss;
import find.com.findyou.findyou.service.SendPhotoService;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Jobs D1-D7: the walls of posts, posting with emoticons and photos, replies, my posts, replies to me. */
@RunWith(RobolectricTestRunner.class)
public class WallTest {

	/**
	 * me signs up last; the tests post and reply as any of the three users, and the screens show
	 * me as the author wherever a post is mine.
	 */
	private User other, third, me;

	@Before
	public void setUp() {
		BmobStoreReset.reset();
		// DISTANCE is static, so it is set again before each test; one test changes it to 10.
		NearFragment.DISTANCE = 30;
		other = Screens.signUp("walltwo", "pw1234");
		third = Screens.signUp("wallthree", "pw1234");
		me = Screens.signUp("wallone", "pw1234");
	}

	/**
	 * Photos stay unset when none are given. BmobGeoPoint takes the longitude first, so the
	 * arguments are swapped relative to lat and lng. Every post is placed at the same location
	 * name.
	 */
	private static LocDiscuss post(User u, String content, double lat, double lng, String... photos) {
		LocDiscuss d = new LocDiscuss();
		if (photos.length > 0) {
			d.setPhoto(java.util.Arrays.asList(photos));
		}
		d.setUser(u);
		d.setUserId(u.getObjectId());
		d.setUserName(u.getUsername());
		d.setNick(u.getNick());
		d.setContent(content);
		d.setLatitude(lat);
		d.setLongitude(lng);
		d.setGps(new BmobGeoPoint(lng, lat));
		d.setLocation("西湖");
		save(d);
		return d;
	}

	/**
	 * lou is the floor number the reply shows, such as 1 for the first reply.
	 */
	private static LocReply reply(User from, User to, LocDiscuss post, String content, int lou) {
		LocReply r = new LocReply();
		r.setUserId(from.getObjectId());
		r.setNick(from.getNick());
		r.setToId(to.getObjectId());
		r.setDiscussId(post.getObjectId());
		r.setContent(content);
		r.setLou(lou);
		save(r);
		return r;
	}

	private static List<LocDiscuss> posts() {
		// The anonymous subclass carries LocDiscuss as its type argument for the query.
		return find(new Found<LocDiscuss>() {});
	}

	/** The replies, newest first; those to the given user only, unless it is null. */
	private static List<LocReply> replies(User to) {
		BmobQuery<LocReply> q = new BmobQuery<LocReply>();
		q.order("-createdAt");
		if (to != null) {
			q.addWhereEqualTo("toId", to.getObjectId());
		}
		return find(new Found<LocReply>() {}, q);
	}

	static boolean hasImage(CharSequence cs) {
		// True only for text that carries an ImageSpan, which is how an emoticon code shows as a
		// picture.
		return cs instanceof Spanned && ((Spanned) cs).getSpans(0, cs.length(), ImageSpan.class).length > 0;
	}

	/** The row views of the items the list has been told of, as its adapter binds them. */
	static List<View> rowViews(ListView lv) {
		List<View> out = new ArrayList<View>();
		// Footers are left out of the count. This assumes the list has no header views, so
		// positions from 0 up to the count minus the footers are data rows.
		for (int i = 0; i < lv.getCount() - lv.getFooterViewsCount(); i++) {
			out.add(lv.getAdapter().getView(i, null, lv));
		}
		return out;
	}

	static List<CharSequence> rows(ListView lv, int textId) {
		List<CharSequence> out = new ArrayList<CharSequence>();
		for (View v : rowViews(lv)) {
			out.add(((TextView) v.findViewById(textId)).getText());
		}
		return out;
	}

	/** Long-presses a row; the press must be consumed, so that it does not also count as a tap. */
	static void longPressRow(ListView lv, int position) {
		// Returning true means the long press was consumed.
		assertTrue(lv.getOnItemLongClickListener().onItemLongClick(lv, rowViews(lv).get(position), position, 0));
		Screens.idle();
	}

	static void dialogClick(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		Screens.idle();
	}

	static String clipboard() {
		return ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
				.getText().toString();
	}

	/**
	 * Returns the first fragment of the given class, or null if the activity holds none.
	 */
	private static <T> T fragment(FragmentActivity a, Class<T> c) {
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (c.isInstance(f)) {
				return c.cast(f);
			}
		}
		return null;
	}

	/** The main screen's nearby tab, on its wall page, with the wall's list attached. */
	private static NearFragmentDiscuss openWall(MainActivity main) throws InterruptedException {
		main.findViewById(R.id.main_tab_near).performClick();
		Screens.idle();
		((ViewPager) main.findViewById(R.id.near_vp_main)).setCurrentItem(1);
		Screens.idle();
		NearFragmentDiscuss wall = fragment(main, NearFragmentDiscuss.class);
		Screens.attached(wall.lv_loc_discuss);
		return wall;
	}

	@Test
	public void nearbyWallShowsNewestPostsWithinTheChosenRadius() throws Exception {
		// 0.18 degrees of latitude is about 0.18 × 111 ≈ 20 km north, which is inside the 30 km
		// radius and outside 10 km; the post in Shanghai is outside both.
		post(other, "二十公里外", 30.2741 + 0.18, 120.1551);
		// A row shows the first three of a post's four photos.
		post(other, "就在附近\\ali_012", 30.2751, 120.1551, "file:///1.jpg", "file:///2.jpg", "file:///3.jpg", "file:///4.jpg");
		post(other, "上海", 31.2304, 121.4737);
		MainActivity main = (MainActivity) Screens.start(MainActivity.class);
		NearFragmentDiscuss wall = openWall(main);
		assertEquals(Color.WHITE, ((TextView) main.findViewById(R.id.near_tv_discuss)).getCurrentTextColor());
		assertFalse(Color.WHITE == ((TextView) main.findViewById(R.id.near_tv_ad)).getCurrentTextColor());
		List<CharSequence> shown = rows(wall.lv_loc_discuss, R.id.tv_loc_discuss_content);
		// The two nearby posts show newest first, and the faraway post is absent.
		assertEquals("[就在附近\\ali_012, 二十公里外]", shown.toString());
		assertTrue(hasImage(shown.get(0)));
		NearFragment.near_btn_more.performClick();
		// Choosing 10 km in the dialog sets the static radius and reloads the wall, so the 20 km
		// post drops out.
		dialogClick(R.id.dialog_near_btn_10);
		assertEquals(10, NearFragment.DISTANCE);
		assertEquals("[就在附近\\ali_012]", rows(wall.lv_loc_discuss, R.id.tv_loc_discuss_content).toString());
	}

	@Test
	public void nearbyWallPagesTenAtATimeAndRefreshes() throws Exception {
		// Eleven posts: the first page shows ten, from 第11条 down to 第2条, and one scroll adds 第1条
		// at index 10.
		for (int i = 1; i <= 11; i++) {
			post(other, "第" + i + "条", 30.2741, 120.1551);
		}
		NearFragmentDiscuss wall = openWall((MainActivity) Screens.start(MainActivity.class));
		// Advancing the clock by five seconds runs the tasks that are delayed on the main looper
		// before the rows are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		ListView lv = wall.lv_loc_discuss;
		assertEquals(10, rows(lv, R.id.tv_loc_discuss_content).size());
		scrollToEnd(lv);
		assertEquals("第1条", rows(lv, R.id.tv_loc_discuss_content).get(10).toString());
		scrollToEnd(lv);
		// A further scroll has nothing more to load, so the footer text shows.
		assertEquals(View.VISIBLE, wall.footerTv.getVisibility());
		post(other, "新的", 30.2741, 120.1551);
		wall.onRefresh();
		Screens.idle();
		List<CharSequence> shown = rows(lv, R.id.tv_loc_discuss_content);
		// A refresh goes back to the first page: the new post comes first, and the list holds ten
		// rows again.
		assertEquals("[新的, 第11条]", shown.subList(0, 2).toString());
		assertEquals(10, shown.size());
	}

	@Test
	public void wallPostFromTheListIsOpenedCopiedAndOnlyMineDeleted() throws Exception {
		LocDiscuss theirs = post(other, "他的", 30.2741, 120.1551);
		post(me, "我的", 30.2741, 120.1551);
		MainActivity main = (MainActivity) Screens.start(MainActivity.class);
		NearFragmentDiscuss wall = openWall(main);
		ListView lv = wall.lv_loc_discuss;
		// My post is newer, so row 1 is the other user's, and its delete button is not clickable.
		longPressRow(lv, 1);
		assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_discuss_delete).isClickable());
		dialogClick(R.id.btn_dialog_discuss_copy);
		assertEquals("他的", clipboard());
		longPressRow(lv, 1);
		dialogClick(R.id.btn_dialog_discuss_enter);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(NearLocationDiscussActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(theirs.getObjectId(), open.getStringExtra("discussId"));
		// The detail intent carries the poster's nick as its name.
		assertEquals("walltwonick", open.getStringExtra("name"));
		longPressRow(lv, 0);
		dialogClick(R.id.btn_dialog_discuss_delete);
		// Deleting my own post removes it from the list and from the store.
		assertEquals("[他的]", rows(lv, R.id.tv_loc_discuss_content).toString());
		assertEquals(1, posts().size());
	}

	@Test
	public void postWithEmoticonAndFourPickedPhotosIsUploadedAndSaved() throws Exception {
		// Four small PNGs in the public pictures folder give the photo picker something to list.
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		for (int i = 1; i <= 4; i++) {
			FileOutputStream out = new FileOutputStream(new File(dir, "p" + i + ".png"));
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
		MainActivity main = (MainActivity) Screens.start(MainActivity.class);
		openWall(main);
		NearFragment.near_btn_add.performClick();
		Intent addIntent = shadowOf(main).getNextStartedActivity();
		// The add screen receives the latitude 30.2741, the same point the other tests post at.
		assertEquals(30.2741, addIntent.getDoubleExtra("latitude", 0), 1e-6);
		LocationDiscussAddActivity add = (LocationDiscussAddActivity) Screens.start(addIntent);
		EditText text = (EditText) add.findViewById(R.id.et_loc_reply);
		text.setText("你好");
		// With the cursor at the end, the emoticon is inserted after "你好".
		text.setSelection(2);
		add.findViewById(R.id.btn_discuss_emo).performClick();
		ViewPager pager = (ViewPager) add.findViewById(R.id.pager_loc_reply_emo);
		pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		GridView emoticons = (GridView) pager.getChildAt(0).findViewById(R.id.gridview);
		// The first emoticon inserts its code, \ali_012, and the text shows it as an image.
		emoticons.performItemClick(null, 0, 0);
		assertEquals("你好\\ali_012", text.getText().toString());
		assertTrue(hasImage(text.getText()));

		add.findViewById(R.id.btn_discuss_pic).performClick();
		Intent pick = shadowOf(add).getNextStartedActivity();
		ImgFileListActivity picker = (ImgFileListActivity) Screens.start(pick);
		GridView photos = (GridView) picker.findViewById(R.id.imgfile_gv_photo);
		assertEquals(4, photos.getAdapter().getCount());
		for (int i = 0; i < 4; i++) {
			photos.performItemClick(null, i, i);
		}
		TextView done = (TextView) picker.findViewById(R.id.header_tv_right);
		// Four photos chosen out of a limit of nine.
		assertEquals("完成(4/9)", done.getText().toString());
		done.performClick();
		assertTrue(picker.isFinishing());
		shadowOf(add).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals(4, ((GridView) add.findViewById(R.id.gv_loc_reply_photo)).getAdapter().getCount());

		add.findViewById(R.id.btn_loc_reply_send).performClick();
		assertTrue(add.isFinishing());
		// Other services may have started first, so started services are skipped until
		// SendPhotoService is found.
		Intent upload;
		do {
			upload = shadowOf(add).getNextStartedService();
		} while (!upload.getComponent().getClassName().equals(SendPhotoService.class.getName()));
		Screens.idle();
		SendPhotoService service = Robolectric.buildService(SendPhotoService.class, upload).create().get();
		service.onStartCommand(upload, 0, 1);
		// Two tasks in, the upload is still running; only a full idle lets it finish and stop
		// itself.
		shadowOf(Looper.getMainLooper()).runOneTask();// the 0% notice
		shadowOf(Looper.getMainLooper()).runOneTask();// the first photo is up
		assertFalse(shadowOf(service).isStoppedBySelf());
		Screens.idle();
		assertTrue(shadowOf(service).isStoppedBySelf());
		List<LocDiscuss> saved = posts();
		assertEquals(1, saved.size());
		assertEquals("你好\\ali_012", saved.get(0).getContent());
		assertEquals(4, saved.get(0).getPhoto().size());
		// Each stored photo is a file URI, and the last one points to a file that exists.
		assertTrue(new File(java.net.URI.create(saved.get(0).getPhoto().get(3))).isFile());
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("言论发送成功！", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentTitle());
	}

	@Test
	public void uploadServiceRestartedWithoutItsIntentStopsQuietly() {
		SendPhotoService service = Robolectric.buildService(SendPhotoService.class).create().get();
		// When the service is restarted with no intent, it has nothing to upload and stops itself.
		service.onStartCommand(null, Service.START_FLAG_RETRY, 1);
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void textPostNeedsWordsIsSavedAndTheWallReloads() throws Exception {
		MainActivity main = (MainActivity) Screens.start(MainActivity.class);
		NearFragmentDiscuss wall = openWall(main);
		NearFragment.near_btn_add.performClick();
		Intent addIntent = shadowOf(main).getNextStartedActivity();
		LocationDiscussAddActivity add = (LocationDiscussAddActivity) Screens.start(addIntent);
		add.findViewById(R.id.btn_loc_reply_send).performClick();
		// An empty post is refused with a toast.
		assertEquals("还是说两句吧O(∩_∩)O~", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.et_loc_reply)).setText("只有字");
		add.findViewById(R.id.btn_loc_reply_send).performClick();
		Screens.idle();
		assertTrue(add.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		// A post with no picked photos is saved with its photo list unset.
		assertNull(posts().get(0).getPhoto());
		// Handing RESULT_OK back to the main screen reloads the wall, which then shows the new
		// post.
		shadowOf(main).receiveResult(addIntent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
		Screens.idle();
		assertEquals("[只有字]", rows(wall.lv_loc_discuss, R.id.tv_loc_discuss_content).toString());
	}

	@Test
	public void placeWallListsPostsWithinTenKilometresAndALongPressOnlyOpensTheMenu() {
		post(me, "湖边", 30.2592, 120.1300);
		// 30.5100 − 30.2592 = 0.2508 degrees, about 28 km, so only the post by the lake is within
		// the place wall's ten kilometres.
		post(other, "远处", 30.5100, 120.1300);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), LocationDiscussNextActivity.class)
				.putExtra("location", "西湖").putExtra("latitude", 30.2592).putExtra("longitude", 120.1300);
		LocationDiscussNextActivity place = (LocationDiscussNextActivity) Screens.start(i);
		ListView lv = (ListView) place.findViewById(R.id.lv_loc_discuss);
		assertEquals("[湖边]", rows(lv, R.id.tv_loc_discuss_content).toString());
		longPressRow(lv, 0);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_discuss_delete).isClickable());
		// The long press opened the menu, where delete is clickable for my own post, and started
		// no screen.
		assertNull(shadowOf(place).getNextStartedActivity());
		lv.performItemClick(null, 0, 0);
		Intent open = shadowOf(place).getNextStartedActivity();
		assertEquals(NearLocationDiscussActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("wallonenick", open.getStringExtra("name"));
	}

	@Test
	public void readAPostAndReplyToItOrToAFloorCopyAndDeleteMine() {
		LocDiscuss p = post(other, "看海\\ali_020", 30.2741, 120.1551);
		// The one existing reply is on floor 1, to the post's author.
		reply(third, other, p, "沙发\\ali_013", 1);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), LocationDiscussNextActivity.class)
				.putExtra("location", "西湖").putExtra("latitude", 30.2741).putExtra("longitude", 120.1551);
		LocationDiscussNextActivity place = (LocationDiscussNextActivity) Screens.start(i);
		ListView posts = (ListView) place.findViewById(R.id.lv_loc_discuss);
		posts.performItemClick(null, 0, 0);
		NearLocationDiscussActivity detail = (NearLocationDiscussActivity) Screens.start(shadowOf(place).getNextStartedActivity());
		assertTrue(hasImage(((TextView) detail.findViewById(R.id.tv_location_reply_content)).getText()));
		ListView lv = detail.near_sl_discuss;
		List<CharSequence> shown = rows(lv, R.id.tv_discuss_content);
		assertEquals("[沙发\\ali_013]", shown.toString());
		assertTrue(hasImage(shown.get(0)));

		EditText edit = detail.edit_discuss_comment;
		detail.findViewById(R.id.btn_discuss_send).performClick();
		assertEquals("请输入发送消息!", ShadowToast.getTextOfLatestToast());
		edit.setText("我来了");
		detail.findViewById(R.id.btn_discuss_send).performClick();
		Screens.idle();
		// The new reply also goes to the post's author, on floor 2, and the post's count becomes
		// 1.
		assertEquals(2, replies(other).size());
		assertEquals(2, replies(null).get(0).getLou());
		assertEquals(1, posts().get(0).getCount());
		// RESULT_OK is set so that the screen that opened this one can reload.
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		assertEquals("[我来了, 沙发\\ali_013]", rows(lv, R.id.tv_discuss_content).toString());

		// Row 0 is my new reply, so row 1 is the floor-1 reply; its reply button prefills the
		// floor, and the reply goes to that floor's author.
		rowViews(lv).get(1).findViewById(R.id.btn_discuss_reply).performClick();
		assertEquals("回复  1楼:", edit.getText().toString());
		edit.append("同意");
		detail.findViewById(R.id.btn_discuss_send).performClick();
		Screens.idle();
		assertEquals("回复  1楼:同意", replies(third).get(0).getContent());

		// The rows are now my floor reply, 我来了 and 沙发; row 2 is someone else's, so delete is not
		// clickable.
		longPressRow(lv, 2);
		assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_discuss_delete).isClickable());
		longPressRow(lv, 1);
		dialogClick(R.id.btn_dialog_discuss_copy);
		assertEquals("我来了", clipboard());
		longPressRow(lv, 1);
		dialogClick(R.id.btn_dialog_discuss_delete);
		assertEquals("[回复  1楼:同意, 沙发\\ali_013]", rows(lv, R.id.tv_discuss_content).toString());
		// Three replies were sent or seeded, and one was deleted, leaving two.
		assertEquals(2, replies(null).size());
		edit.setText("再顶一下");// a plain reply after the floor's goes to the post's author again
		detail.findViewById(R.id.btn_discuss_send).performClick();
		Screens.idle();
		assertEquals("再顶一下", replies(other).get(0).getContent());
	}

	@Test
	public void myPostsAreListedOpenedCopiedAndDeleted() {
		// Only my posts are listed, newest first, so the other user's post is absent.
		post(other, "别人的", 30.2741, 120.1551);
		LocDiscuss first = post(me, "我的第一条", 30.2741, 120.1551);
		post(me, "我的第二条", 30.2741, 120.1551);
		ActionActivity mine = (ActionActivity) Screens.start(ActionActivity.class);
		ListView lv = (ListView) mine.findViewById(R.id.lv_loc_discuss);
		assertEquals("[我的第二条, 我的第一条]", rows(lv, R.id.tv_loc_discuss_content).toString());
		lv.performItemClick(null, 1, 1);
		assertEquals(first.getObjectId(), shadowOf(mine).getNextStartedActivity().getStringExtra("discussId"));
		longPressRow(lv, 1);
		dialogClick(R.id.btn_dialog_discuss_copy);
		assertEquals("我的第一条", clipboard());
		longPressRow(lv, 1);
		dialogClick(R.id.btn_dialog_discuss_delete);
		assertEquals("[我的第二条]", rows(lv, R.id.tv_loc_discuss_content).toString());
		// The list shows one of my posts, while the store keeps the other user's post and my
		// remaining one.
		assertEquals(2, posts().size());
	}

	@Test
	public void myPostsPageOnToTheLast() {
		// Twenty-five posts are all shown only after the first load and two further pages, e.g. 10
		// + 10 + 5 at ten per page.
		for (int i = 1; i <= 25; i++) {
			post(me, "第" + i + "条", 30.2741, 120.1551);
		}
		ActionActivity mine = (ActionActivity) Screens.start(ActionActivity.class);
		ListView lv = (ListView) mine.findViewById(R.id.lv_loc_discuss);
		scrollToEnd(lv);
		scrollToEnd(lv);
		assertEquals(25, rows(lv, R.id.tv_loc_discuss_content).size());
	}

	@Test
	public void repliesToMyPostsAreListedNewestFirstPagedAndOpenThePost() {
		// These paging fields are static and survive earlier tests, so they are cleared before the
		// main screen opens.
		AboutMeFragment.isDiscussFinish = false;
		AboutMeFragment.curPage = AboutMeFragment.discusspage = AboutMeFragment.oldpage = 0;
		LocDiscuss older = post(me, "早的帖子", 30.2741, 120.1551);
		LocDiscuss mine = post(me, "我的帖子", 30.2741, 120.1551, "file:///1.jpg", "file:///2.jpg", "file:///3.jpg", "file:///4.jpg");
		post(other, "别人的帖子", 30.2741, 120.1551);
		reply(other, me, older, "回早的", 1);
		for (int i = 0; i < 42; i++) {// the third page holds two of these and the older post's reply
			reply(other, me, mine, "回你" + i, i + 1);
		}
		MainActivity main = (MainActivity) Screens.start(MainActivity.class);
		main.findViewById(R.id.main_tab_aboutme).performClick();
		Screens.idle();
		ListView lv = AboutMeFragment.lv_loc_discuss;
		// The list shows one row per post, not per reply, so a first page of replies all to the
		// same post is a single row.
		assertEquals("[我的帖子]", rows(lv, R.id.item_aboutme_tv_content).toString());
		scrollToEnd(lv);
		scrollToEnd(lv);
		List<CharSequence> shown = rows(lv, R.id.item_aboutme_tv_content);
		// After two scrolls, the forty-three replies have collapsed into two rows, one for each of
		// my posts that has a reply.
		assertEquals(2, shown.size());
		assertTrue(shown.toString().contains("早的帖子"));
		// The order of the two rows is not fixed here, so the tap picks whichever index holds
		// 我的帖子.
		lv.performItemClick(null, shown.get(0).toString().equals("我的帖子") ? 0 : 1, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(NearLocationDiscussActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(mine.getObjectId(), open.getStringExtra("discussId"));

		Screens.start(MainActivity.class).findViewById(R.id.main_tab_aboutme).performClick();// a new main screen pages from the start
		Screens.idle();
		lv = AboutMeFragment.lv_loc_discuss;
		// The new main screen shows only the first page again, and two scrolls again reach both
		// posts.
		assertEquals("[我的帖子]", rows(lv, R.id.item_aboutme_tv_content).toString());
		scrollToEnd(lv);
		scrollToEnd(lv);
		assertEquals(2, rows(lv, R.id.item_aboutme_tv_content).size());
	}
}
