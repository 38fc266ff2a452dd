/*
 * Checks friendships from both sides on one device, with amy and bob from PeopleSteps and
 * logInAndOpenMain switching between them. Requests are sent from a profile opened as 'unknown',
 * and bob reads them as a new-friend conversation. Acceptance runs on the new-friend list,
 * stepping looper tasks one at a time so a row can be rebound between sending the agreement and
 * finishing the add. Each friendRow direction carries a 0 or 1 location flag, which decides
 * whether the location button asks for access or opens the map. The last tests rename, share with
 * and delete a contact.
 */
package find.com.findyou.findyou.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.bmob.newim.BmobIM;
import cn.bmob.newim.bean.BmobIMConversation;
import cn.bmob.v3.datatype.BmobGeoPoint;
import cn.bmob.v3.listener.DeleteListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import find.com.findyou.R;
import find.com.findyou.findyou.CustomApplcation;
import find.com.findyou.findyou.Screens;
import find.com.findyou.findyou.data.User;
import find.com.findyou.findyou.db.NewFriend;
import find.com.findyou.findyou.db.NewFriendManager;
import find.com.findyou.findyou.fragment.ContactFragment;
import find.com.findyou.findyou.util.SaveAsShare;


/** Jobs I5, I6, I9 and I11: friend requests sent and accepted, asking for a location, managing a contact. */
@RunWith(RobolectricTestRunner.class)
public class FriendTest extends PeopleSteps {

	@Test
	public void friendRequestArrivesAsNewFriend() {
		Screens.start(MainActivity.class);
		// Seen as 'unknown', bob's location button reads 加为好友, and it sends a request once the
		// dialog is confirmed.
		Activity photo = Screens.start(PeopleSteps.profile(amy, bob, "unknown", null));
		Button add = (Button) photo.findViewById(R.id.btn_photo_location);
		assertEquals("加为好友", add.getText().toString());
		add.performClick();
		PeopleSteps.confirm();
		assertEquals("好友请求发送成功，等待验证", ShadowToast.getTextOfLatestToast());

		// bob logs in on the same device; his recent row is marked 有新朋友, and the request shows as
		// a chat row with amy's greeting.
		MainActivity main = PeopleSteps.logInAndOpenMain("bob");
		main.findViewById(R.id.main_tab_contact).performClick();
		Screens.idle();
		TextView recent = (TextView) main.findViewById(R.id.tv_contact_recent);
		assertEquals("最近会话  有新朋友", recent.getText().toString());
		recent.performClick();
		Activity chats = Screens.start(shadowOf(main).getNextStartedActivity());
		ListView lv = (ListView) chats.findViewById(R.id.lv_chat);
		assertTrue(Screens.texts(chats).contains("很高兴认识你，可以加个好友吗?"));
		// Opening that row leads to the request list, with amy's name and an agree button.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		Activity requests = Screens.follow(chats);
		assertTrue(Screens.texts(requests).contains("amy"));
		assertTrue(Screens.texts(requests).contains("同意"));

		PeopleSteps.logInAndOpenMain("amy");// another user on the same phone: bob's requests are not hers
		// A ChatActivity started with 'newfriend' shows the request list, and for amy that list is
		// empty.
		Activity hers = Screens.start(new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
				.putExtra("newfriend", true));
		assertEquals(0, ((ListView) hers.findViewById(R.id.lv_chat)).getAdapter().getCount());
	}

	@Test
	public void aRequestToAnAccountThatIsGoneFailsAndTakesItsProgressDown() {
		Screens.start(MainActivity.class);
		Activity photo = Screens.start(PeopleSteps.profile(amy, bob, "unknown", null));
		// bob's account is deleted before the request is sent; if the delete failed, the listener
		// would fail the test.
		bob.delete(RuntimeEnvironment.getApplication(), new DeleteListener() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onFailure(int code, String msg) {
				throw new AssertionError(msg);
			}
		});
		Screens.idle();
		photo.findViewById(R.id.btn_photo_location).performClick();
		PeopleSteps.confirm();
		// The send fails with 添加好友失败, and the progress dialog is no longer showing.
		assertEquals("添加好友失败", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void acceptingMakesFriendsOnBothSides() {
		PeopleSteps.logInAndOpenMain("bob");
		// A pending request from amy, saved in bob's local new-friend store with its time in
		// seconds.
		NewFriend request = new NewFriend();
		request.setUid(amy.getObjectId());
		request.setName("amy");
		request.setMsg("很高兴认识你，可以加个好友吗?");
		request.setTime(System.currentTimeMillis() / 1000);
		NewFriendManager.getInstance(RuntimeEnvironment.getApplication()).saveNewFriend(request);
		NewFriend accepted = new NewFriend();// an older request, already accepted
		accepted.setUid("carl01");
		accepted.setName("carl");
		// Sixty seconds older, so it lists second at position 1; status 1 marks it accepted, with
		// its button disabled.
		accepted.setTime(request.getTime() - 60);
		accepted.setStatus(1);
		NewFriendManager.getInstance(RuntimeEnvironment.getApplication()).saveNewFriend(accepted);
		// The new-friend flag is set, so that clearing it on accept can be checked.
		new SaveAsShare(RuntimeEnvironment.getApplication()).setNewFriend(true);
		Activity requests = Screens.start(new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
				.putExtra("newfriend", true));
		ListView lv = (ListView) requests.findViewById(R.id.lv_chat);
		// carl's row is built first and then rebound to amy's pending request, and its button must
		// come back enabled.
		View carlsRow = lv.getAdapter().getView(1, null, lv);
		assertFalse(carlsRow.findViewById(R.id.btn_add).isEnabled());
		lv.getAdapter().getView(0, carlsRow, lv);// scrolled: carl's row now shows amy's request
		assertTrue(carlsRow.findViewById(R.id.btn_add).isEnabled());
		Button agree = (Button) lv.getChildAt(0).findViewById(R.id.btn_add);
		agree.performClick();
		// Runs main-looper tasks one by one, at most 100, until the agree button is disabled, so
		// the rebind below happens while the add is pending.
		for (int i = 0; i < 100 && agree.isEnabled(); i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();// until the agreement is sent; the add is still on its way
		}
		lv.getAdapter().getView(0, lv.getChildAt(0), lv);// meanwhile the list binds the row again
		Screens.idle();
		// After idle, the rebound row must show 已同意 and stay disabled, and the new-friend flag is
		// cleared.
		Button shown = (Button) lv.getChildAt(0).findViewById(R.id.btn_add);
		assertEquals("已同意", shown.getText().toString());
		assertFalse(shown.isEnabled());
		assertFalse(new SaveAsShare(RuntimeEnvironment.getApplication()).isNewFriend());

		// Back as amy, PeopleSteps.friends() holds two rows, and bob's nick is on her contacts
		// tab.
		MainActivity main = PeopleSteps.logInAndOpenMain("amy");
		assertEquals(2, PeopleSteps.friends().size());
		main.findViewById(R.id.main_tab_contact).performClick();
		Screens.idle();
		assertTrue(Screens.texts(main).contains("bobnick"));
	}

	@Test
	public void askingAFriendWhoDoesNotShareSendsTheRequest() {
		PeopleSteps.friendRow(amy, bob, 1);// I share with bob; bob does not share with me
		PeopleSteps.friendRow(bob, amy, 0);
		Screens.start(MainActivity.class);
		Activity photo = Screens.start(PeopleSteps.profile(amy, bob, "other", null));
		// bob does not share with amy, so the location button opens NoLocationActivity; its button
		// sends bob a chat message asking him to open his location.
		photo.findViewById(R.id.btn_photo_location).performClick();
		Activity no = Screens.follow(photo);
		assertTrue(no instanceof NoLocationActivity);
		no.findViewById(R.id.btn_nolocation).performClick();
		Screens.idle();
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		BmobIMConversation theirs = BmobIMConversation.open(bob.getObjectId(), amy.getObjectId(), null, null);
		assertEquals("亲爱的bobnick，希望你能对我开放位置权限哟", theirs.getMessages().get(0).getContent());
	}

	@Test
	public void aFriendWhoSharesIsShownOnTheMap() {
		// bob shares toward amy with flag 1 on his row, so the button opens LocationActivity with
		// bob's id as the 'location' extra.
		PeopleSteps.friendRow(amy, bob, 0);
		PeopleSteps.friendRow(bob, amy, 1);
		Screens.start(MainActivity.class);
		Activity photo = Screens.start(PeopleSteps.profile(amy, bob, "other", null));
		photo.findViewById(R.id.btn_photo_location).performClick();
		Intent next = shadowOf(photo).getNextStartedActivity();
		assertEquals(LocationActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(bob.getObjectId(), next.getStringExtra("location"));
	}

	@Test
	public void theDistanceRowFetchesTheFriendsPlaceAgain() {
		// Opened as 'other', bob's settings show the distance to him, 0.00km at first.
		PeopleSteps.friendRow(amy, bob, 0);
		Activity info = Screens.start(new Intent(RuntimeEnvironment.getApplication(), SetMyInfoActivity.class)
				.putExtra("from", "other").putExtra("username", "bob").putExtra("userID", bob.getObjectId()));
		TextView distance = (TextView) info.findViewById(R.id.info_tv_distance);
		assertEquals("0.00km", distance.getText().toString());
		bob.setLocation(new BmobGeoPoint(120.1551, 30.2841));// bob has gone 1.11 km north
		// Tapping the distance row fetches bob's stored place again, and the text reads 1.11km
		// after idle.
		Screens.update(bob);
		info.findViewById(R.id.layout_distance).performClick();
		Screens.idle();
		assertEquals("1.11km", distance.getText().toString());
	}

	/** The friend's settings, opened from the profile's avatar, after renaming the friend 小鲍. */
	private static SetMyInfoActivity renamed(Activity photo) {
		// The profile's avatar opens bob's settings; the set-name dialog takes 小鲍, and confirming
		// saves it.
		photo.findViewById(R.id.iv_photo_head).performClick();
		SetMyInfoActivity info = (SetMyInfoActivity) Screens.follow(photo);
		info.findViewById(R.id.layout_setname).performClick();
		((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_et_name)).setText("小鲍");
		PeopleSteps.confirm();
		assertEquals("更新成功", ShadowToast.getTextOfLatestToast());
		return info;
	}

	@Test
	public void contactIsRenamedSharedWithAndDeleted() {
		Activity photo = PeopleSteps.friendsProfile(amy, bob);
		SetMyInfoActivity info = renamed(photo);
		// The new name is stored as the friend row's real name.
		assertEquals("小鲍", PeopleSteps.friends().get(0).getRealName());

		// The switch row toggles sharing, first to 1 and then back to 0 with 设置成功, and the
		// per-nick allow flag in preferences goes false.
		info.findViewById(R.id.rl_switch_locationf).performClick();
		Screens.idle();
		assertEquals(1, PeopleSteps.friends().get(0).getLocation());
		info.findViewById(R.id.rl_switch_locationf).performClick();
		Screens.idle();
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, PeopleSteps.friends().get(0).getLocation());
		assertFalse(CustomApplcation.getInstance().getSpUtil().isAllowLocationf("bobnick"));

		// The header's right icon opens a popup. Its delete, once confirmed, removes the friend
		// row, drops bob from the app's contact list and empties the contacts adapter.
		info.findViewById(R.id.header_iv_right).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.bt_pop_delete).performClick();
		PeopleSteps.confirm();
		assertTrue(PeopleSteps.friends().isEmpty());
		assertFalse(CustomApplcation.getInstance().getContactList().containsKey(bob.getObjectId()));
		assertTrue(ContactFragment.userAdapter.isEmpty());
	}

	/** A wall post, a reply or an advert opens a friend's profile with no Friend id: the local friend table gives it. */
	@Test
	public void aFriendReachedFromAPostIsRenamedSharedWithAndDeleted() {
		// Only amy's row toward bob exists, and the profile is opened plainly as 'other', so the
		// settings must find that row locally.
		PeopleSteps.friendRow(amy, bob, 0);
		MainActivity main = (MainActivity) Screens.start(MainActivity.class);
		Activity photo = Screens.start(PeopleSteps.profile(amy, bob, "other", null));
		SetMyInfoActivity info = renamed(photo);
		info.findViewById(R.id.rl_switch_locationf).performClick();
		Screens.idle();
		assertEquals(1, PeopleSteps.friends().get(0).getLocation());
		info.findViewById(R.id.header_iv_right).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.bt_pop_delete).performClick();
		PeopleSteps.confirm();
		assertTrue(PeopleSteps.friends().isEmpty());
		// The contacts tab opened afterwards must not list bob.
		main.findViewById(R.id.main_tab_contact).performClick();
		Screens.idle();
		assertTrue(ContactFragment.userAdapter.isEmpty());
	}
}
