/*
 * Drives the profile screen (PhotoActivity) and the screens it opens against a reset in-memory
 * store, then checks the visible texts, toasts, started intents and the saved user. Each test
 * starts from setUp, where bob already has two photos and a place, and amy signs up last. Votes
 * are LoveHate rows aimed at bob, with a day number that places them inside or outside the
 * one-week window. Dialogs, camera and gallery results are driven through Robolectric shadows, and
 * Screens.idle runs queued work before each assertion.
 */
package find.com.findyou.findyou.ui;

import static find.com.findyou.findyou.Screens.current;
import static find.com.findyou.findyou.Screens.save;
import static find.com.findyou.findyou.Screens.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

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
import find.com.findyou.findyou.data.Friend;
import find.com.findyou.findyou.data.LoveHate;
import find.com.findyou.findyou.data.User;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/** Jobs I1-I4 and I10: a user's profile, likes once a week, my photos, the bowl, a stranger's basic info. */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest {

	/**
	 * amy views the profiles and bob is the one viewed; setUp assigns both fresh for each test.
	 */
	private User amy, bob;

	@Before
	public void setUp() {
		// Resetting the store and the local singletons first keeps users, photos and votes from
		// one test out of the next.
		BmobStoreReset.reset();
		PeopleSteps.freshLocalStores();
		bob = Screens.signUp("bob", "pw");
		// Two photo URLs give the gallery grid a known count of 2 when bob's profile opens.
		bob.setPhoto(new ArrayList<String>(Arrays.asList("file:///p1.jpg", "file:///p2.jpg")));
		bob.setLocation(new BmobGeoPoint(120.1551, 30.2841));// 0.01 degree north of amy: 1.11 km
		update(bob);
		// amy signs up last, matching PeopleSteps.setUp where the last sign-up is the logged-in
		// user, so the profiles below are seen as amy.
		amy = Screens.signUp("amy", "pw");
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Saves one vote for bob. fromId is the voter, and loh picks love or hate. day counts whole
	 * days since the epoch: at 864,000,000 ms the day is 10, and daysAgo 1 makes it 9.
	 */
	private LoveHate vote(User from, int loh, long daysAgo) {
		LoveHate v = new LoveHate();
		v.setToId(bob.getObjectId());
		v.setFromId(from.getObjectId());
		v.setLoH(loh);
		v.setDay(System.currentTimeMillis() / 86400000L - daysAgo);
		save(v);
		return v;
	}

	/**
	 * The friend row's real name replaces bob's name in the header. A love vote dated one day ago
	 * gives one love and no hate. bob's two photos fill the grid, and his place 0.01° north gives
	 * the distance text.
	 */
	@Test
	public void aFriendsProfileShowsRemarkPhotosVotesAndDistance() {
		Friend f = PeopleSteps.friendRow(amy, bob, 0);
		f.setRealName("小鲍");
		update(f);
		// bob votes for himself here, so amy still has no vote of her own on record.
		vote(bob, LoveHate.LOVEME, 1);
		Screens.start(MainActivity.class);
		Activity photo = Screens.start(PeopleSteps.profile(amy, bob, "other", f.getObjectId()));
		assertEquals("小鲍", text(photo, R.id.header_tv_title));
		assertEquals("+ 1 人", text(photo, R.id.tv_love));
		assertEquals("+ 0 人", text(photo, R.id.tv_hate));
		assertEquals(2, ((GridView) photo.findViewById(R.id.gv_photo)).getAdapter().getCount());
		assertTrue(text(photo, R.id.tv_toptoast_loc).startsWith("你们的距离：1.11km,更新时间: "));
	}

	@Test
	public void aUserIsLikedOrDislikedOnlyOnceAWeek() {
		// amy's old love still counts in the total, so her new love makes it 2. Her later hate
		// falls within the same week and is refused with a toast, leaving hate at 0.
		vote(amy, LoveHate.LOVEME, 10);// more than a week ago: a new vote is allowed
		Activity photo = Screens.start(PeopleSteps.profile(amy, bob, "unknown", null));
		photo.findViewById(R.id.iv_photo_love).performClick();
		Screens.idle();
		assertEquals("+ 2 人", text(photo, R.id.tv_love));
		photo.findViewById(R.id.iv_photo_hate).performClick();
		Screens.idle();
		assertEquals("一周之内只能点一次哦", ShadowToast.getTextOfLatestToast());
		assertEquals("+ 0 人", text(photo, R.id.tv_hate));
	}

	/**
	 * Writes a real 40×30 JPEG at quality 90, creating the parent folders first, so the activity
	 * finds an image file at the path it reads.
	 */
	private static void jpeg(String path) throws Exception {
		new File(path).getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(path)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/**
	 * With "me", the chat button turns into the add-photo button. The flow is: a cancelled camera
	 * shot adds nothing, then a camera shot and a gallery pick add one photo each (2 in all). A
	 * provider that gives no path fails and keeps 2, and a long press plus confirm deletes the
	 * first photo.
	 */
	@Test
	public void myPhotosAreAddedFromCameraAndGalleryAndDeleted() throws Exception {
		Activity photo = Screens.start(PeopleSteps.profile(amy, amy, "me", null));
		Button add = (Button) photo.findViewById(R.id.btn_photo_chat);
		assertEquals("添加照片", add.getText().toString());
		add.performClick();// a shot cancelled uploads nothing
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_photo_camera).performClick();
		shadowOf(photo).receiveResult(shadowOf(photo).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		Screens.idle();
		add.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_photo_camera).performClick();
		Intent camera = shadowOf(photo).getNextStartedActivity();
		// The activity names the output file in EXTRA_OUTPUT, so the JPEG is written to that path
		// before the OK result is delivered.
		Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		jpeg(shot.getPath());
		shadowOf(photo).receiveResult(camera, Activity.RESULT_OK, null);
		Screens.idle();
		assertEquals("上传成功！", ShadowToast.getTextOfLatestToast());
		add.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_photo_picture).performClick();
		Intent pick = shadowOf(photo).getNextStartedActivity();
		ContentValues image = new ContentValues();// a picture in the gallery
		image.put(MediaStore.Images.Media.DISPLAY_NAME, "a.jpg");
		Uri picked = photo.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
		Cursor c = photo.getContentResolver().query(picked, null, null, null, null);
		c.moveToFirst();
		// The DATA column holds the file path the media provider assigned, and the image is
		// written there so the picked Uri resolves to a readable file.
		jpeg(c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA)));
		c.close();
		shadowOf(photo).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		Screens.idle();
		assertEquals(2, current().getPhoto().size());
		GridView grid = (GridView) photo.findViewById(R.id.gv_photo);
		assertEquals(2, grid.getAdapter().getCount());
		Robolectric.buildContentProvider(AdvertTest.Gallery.class).create("media");
		add.performClick();// a picked image whose provider gives no path uploads nothing
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_photo_picture).performClick();
		shadowOf(photo).receiveResult(shadowOf(photo).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/2")));
		Screens.idle();
		assertEquals("图片获取失败", ShadowToast.getTextOfLatestToast());
		assertEquals(2, current().getPhoto().size());

		String second = current().getPhoto().get(1);
		PeopleSteps.longPress(grid, 0);
		PeopleSteps.confirm();
		assertEquals("删除照片成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList(second), current().getPhoto());
	}

	/**
	 * A user signed up without setting a location can still open their own profile. The hotspot
	 * screen then starts with no latitude extra.
	 */
	@Test
	public void myProfileAndHotspotOpenBeforeIHaveAPlace() {
		User u = new User();
		u.setUsername("noplace");
		u.setPassword("pw");
		u.signUp(RuntimeEnvironment.getApplication(), Screens.SAVED);
		Screens.idle();
		Activity photo = Screens.start(PeopleSteps.profile(u, u, "me", null));
		photo.findViewById(R.id.btn_photo_discuss).performClick();
		Intent hotspot = shadowOf(photo).getNextStartedActivity();
		assertEquals(LocationDiscussNextActivity.class.getName(), hotspot.getComponent().getClassName());
		assertFalse(hotspot.hasExtra("latitude"));
	}

	/**
	 * The right header icon adds bob to amy's bowl, and a second press only shows a toast. The
	 * bowl screen in the contacts tab lists him by nickname. A tap opens him with from set to
	 * "bowl", and a long press plus confirm removes him both from the list and from the user.
	 */
	@Test
	public void aStrangerIsPutInTheBowlListedOpenedAndLetGo() {
		Activity photo = Screens.start(PeopleSteps.profile(amy, bob, "unknown", null));
		photo.findViewById(R.id.header_iv_right).performClick();
		Screens.idle();
		assertEquals(bob.getObjectId(), current().getBowlUser().get(0).getObjectId());
		photo.findViewById(R.id.header_iv_right).performClick();
		assertEquals("好友已经在碗里了", ShadowToast.getTextOfLatestToast());

		MainActivity main = (MainActivity) Screens.start(MainActivity.class);
		main.findViewById(R.id.main_tab_contact).performClick();
		Screens.idle();
		main.findViewById(R.id.tv_contact_bowl).performClick();
		Activity bowl = Screens.follow(main);
		ListView lv = (ListView) bowl.findViewById(R.id.lv_bowl);
		assertEquals(Arrays.asList("bobnick"), PeopleSteps.rows(lv));
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		Intent open = shadowOf(bowl).getNextStartedActivity();
		assertEquals("bowl", open.getStringExtra("from"));
		assertEquals(bob.getObjectId(), open.getStringExtra("userID"));
		PeopleSteps.longPress(lv, 0);
		PeopleSteps.confirm();
		assertEquals(0, lv.getAdapter().getCount());
		assertTrue(current().getBowlUser().isEmpty());
	}

	/**
	 * Tapping the head of a stranger's profile opens UnKnownActivity. Its texts include the user
	 * name, nickname and gender, and confirming the add-friend button sends a request.
	 */
	@Test
	public void aStrangersBasicInfoIsShown() {
		Activity photo = Screens.start(PeopleSteps.profile(amy, bob, "unknown", null));
		photo.findViewById(R.id.iv_photo_head).performClick();
		Activity info = Screens.follow(photo);
		assertTrue(info instanceof UnKnownActivity);
		assertTrue(Screens.texts(info).containsAll(Arrays.asList("详细资料", "bob", "bobnick", "男", "发消息", "加为好友")));
		info.findViewById(R.id.btn_add_friend1).performClick();
		PeopleSteps.confirm();
		assertEquals("发送请求成功，等待对方验证!", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * bob is already amy's friend with location sharing off (0). Even when opened as "unknown",
	 * the location button leads to NoLocationActivity rather than offering to add him.
	 */
	@Test
	public void aFriendMetAsAStrangerIsOfferedTheLocationNotAdding() {
		PeopleSteps.friendRow(amy, bob, 0);
		Screens.start(MainActivity.class);
		Activity photo = Screens.start(PeopleSteps.profile(amy, bob, "unknown", null));
		photo.findViewById(R.id.btn_photo_location).performClick();
		assertEquals(NoLocationActivity.class.getName(),
				shadowOf(photo).getNextStartedActivity().getComponent().getClassName());
	}
}
