/*
 * Drives the profile settings screen under Robolectric against a store that is emptied before each
 * test, with external storage mounted so an avatar file can be written. Each test opens the screen
 * through myDetails, clicks views, and then checks both what the screen shows and what current()
 * returns. The avatar test follows a chain of activities started for result: the gallery pick,
 * then the crop request. After that it runs the started service by hand, and that service copies
 * the new avatar address onto my earlier posts.
 */
package find.com.findyou.findyou.ui;

import static find.com.findyou.findyou.Screens.current;
import static find.com.findyou.findyou.Screens.find;
import static find.com.findyou.findyou.Screens.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import cn.bmob.v3.BmobStoreReset;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import find.com.findyou.R;
import find.com.findyou.findyou.Screens;
import find.com.findyou.findyou.Screens.Found;
import find.com.findyou.findyou.data.Discuss;
import find.com.findyou.findyou.data.LocDiscuss;
import find.com.findyou.findyou.data.User;
import find.com.findyou.findyou.service.UpdateAllAvatarService;

import java.io.File;
import java.io.FileOutputStream;

/** Job J2: my avatar (cropped, uploaded, carried to my old posts), my nick and my sex. */
@RunWith(RobolectricTestRunner.class)
public class AvatarTest {

	/**
	 * The user signed up fresh in setUp; the first two tests edit this account, and current() is
	 * expected to reflect each change they make.
	 */
	private User me;

	@Before
	public void setUp() {
		// Clearing the store first keeps records from an earlier test out of find() and current().
		BmobStoreReset.reset();
		// Mounted storage is set before any screen is built, so the cropped avatar can be saved to
		// a file; the avatar test checks that file by its length.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		me = Screens.signUp("avataruser", "pw1234");
	}

	/**
	 * Opens the settings screen as the user's own ('from' set to 'me') with their name and id.
	 * setup() runs create through resume, and idle() then drains queued work so loaded details are
	 * on screen before the caller clicks.
	 */
	private static ActivityController<SetMyInfoActivity> myDetails(User u) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SetMyInfoActivity.class);
		i.putExtra("from", "me").putExtra("username", u.getUsername()).putExtra("userID", u.getObjectId());
		ActivityController<SetMyInfoActivity> c = Robolectric.buildActivity(SetMyInfoActivity.class, i).setup();
		Screens.idle();
		return c;
	}

	@Test
	public void avatarIsCroppedUploadedAndCarriedToMyOldPosts() throws Exception {
		// Two earlier posts of mine, a board comment and a located post, both hold the avatar
		// value 'old', so the carried-over address can be seen replacing it at the end.
		Discuss board = new Discuss();
		board.setFromId(me.getObjectId());
		board.setAvatar("old");
		save(board);
		LocDiscuss post = new LocDiscuss();
		post.setUserId(me.getObjectId());
		post.setAvatar("old");
		save(post);
		SetMyInfoActivity a = myDetails(me).get();
		a.findViewById(R.id.layout_head).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_photo_picture).performClick();
		// Choosing the picture option must have started the gallery for result with request code
		// 2; the crop request only follows from that result.
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(2, pick.requestCode);
		File photo = File.createTempFile("gallery", ".jpg");
		FileOutputStream out = new FileOutputStream(photo);
		// A 300 by 300 JPEG written to a temp file gives the gallery result a real file URI to
		// pass on to the crop step.
		Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// An OK result with no 'data' bitmap must change nothing, so the avatar is still null
		// after idle.
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());// a crop without its picture
		Screens.idle();
		assertNull(current().getAvatar());
		// The second crop result carries a 200 by 200 bitmap under 'data', which is what leads to
		// the save and the success toast.
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
		Screens.idle();

		assertEquals("头像更新成功！", ShadowToast.getTextOfLatestToast());
		String url = current().getAvatar();
		// The stored avatar is a file URI whose path names a non-empty file, and the same string
		// is handed back to the caller as the 'result' extra.
		assertTrue(new File(Uri.parse(url).getPath()).length() > 0);
		assertEquals(url, shadowOf(a).getResultIntent().getStringExtra("result"));
		// The screen only starts the carry-over service; the test runs it with startCommand and
		// idles so its updates land before both posts are read back.
		Intent carry = shadowOf(a).getNextStartedService();
		Robolectric.buildService(UpdateAllAvatarService.class, carry).create().startCommand(0, 1);
		Screens.idle();
		assertEquals(url, find(new Found<Discuss>() {}).get(0).getAvatar());
		assertEquals(url, find(new Found<LocDiscuss>() {}).get(0).getAvatar());
	}

	@Test
	public void nickAndSexAreChangedButTheNickNotEmptied() {
		ActivityController<SetMyInfoActivity> c = myDetails(me);
		SetMyInfoActivity a = c.get();
		// The nick row opens a separate edit screen, which follow picks up; its box starts with
		// this account's current nick, 'avatarusernick'.
		a.findViewById(R.id.layout_nick).performClick();
		Activity edit = Screens.follow(a);
		EditText nick = (EditText) edit.findViewById(R.id.et_nick);
		assertEquals("avatarusernick", nick.getText().toString());
		// Spaces alone count as empty: saving them shows the 'nick cannot be empty' toast and
		// keeps the old nick on the account.
		nick.setText("  ");
		edit.findViewById(R.id.header_tv_right).performClick();
		Screens.idle();
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals("avatarusernick", current().getNick());
		// A valid nick saves and closes the edit screen, but the settings row only shows it after
		// pause and resume reload the screen.
		nick.setText("小鱼");
		edit.findViewById(R.id.header_tv_right).performClick();
		Screens.idle();
		assertTrue(edit.isFinishing());
		assertEquals("小鱼", current().getNick());
		c.pause().resume();
		Screens.idle();
		assertEquals("小鱼", ((TextView) a.findViewById(R.id.tv_set_nick)).getText().toString());

		// The gender row opens a dialog; the woman button sets sex to '女' on the account and on
		// the row at once, with no resume needed.
		a.findViewById(R.id.layout_gender).performClick();
		Dialog sex = ShadowDialog.getLatestDialog();
		sex.findViewById(R.id.btn_dialog_sex_woman).performClick();
		Screens.idle();
		assertEquals("女", current().getSex());
		assertEquals("女", ((TextView) a.findViewById(R.id.tv_set_gender)).getText().toString());
	}

	@Test
	public void myDetailsShowBeforeIHaveAPosition() {
		// This user is signed up with only a name, a password and a nick, so it has no location;
		// the screen must still show the nick.
		User u = new User();
		u.setUsername("noplace");
		u.setPassword("pw");
		u.setNick("无处");
		u.signUp(RuntimeEnvironment.getApplication(), Screens.SAVED);
		Screens.idle();
		SetMyInfoActivity a = myDetails(u).get();
		assertEquals("无处", ((TextView) a.findViewById(R.id.tv_set_nick)).getText().toString());
		// Tapping the distance row with no position stored leaves the distance text as the empty
		// string.
		a.findViewById(R.id.layout_distance).performClick();
		Screens.idle();
		assertEquals("", ((TextView) a.findViewById(R.id.info_tv_distance)).getText().toString());
	}
}
