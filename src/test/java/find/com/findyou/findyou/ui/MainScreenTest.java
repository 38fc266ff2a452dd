/*
 * Covers the main activity's tab switching and the mine hub's links, then the background services
 * that send my position, record online time and cache sweet-talk lines. Each service is built and
 * started through Robolectric's service controller. Every test starts from a reset store with a
 * signed-up user. Results are read back from the activity's fragments, from the intents it
 * started, from the store through Screens.find, or from the local database through DbUtils.
 */
package find.com.findyou.findyou.ui;

import static find.com.findyou.findyou.Screens.current;
import static find.com.findyou.findyou.Screens.find;
import static find.com.findyou.findyou.Screens.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import cn.bmob.v3.BmobStoreReset;
import cn.bmob.newim.BmobIM;
import cn.bmob.v3.BmobQuery;

import com.lidroid.xutils.DbUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import find.com.findyou.R;
import find.com.findyou.findyou.Screens;
import find.com.findyou.findyou.Screens.Found;
import find.com.findyou.findyou.UserModel;
import find.com.findyou.findyou.config.DbConfig;
import find.com.findyou.findyou.data.ChatLove;
import find.com.findyou.findyou.data.Friend;
import find.com.findyou.findyou.data.User;
import find.com.findyou.findyou.db.ChatLoveLoc;
import find.com.findyou.findyou.fragment.ContactFragment;
import find.com.findyou.findyou.fragment.LocationFragment;
import find.com.findyou.findyou.fragment.MyActionFragment;
import find.com.findyou.findyou.fragment.NearFragment;
import find.com.findyou.findyou.service.MyLocationSendService;
import find.com.findyou.findyou.service.OnlineService;

import java.lang.reflect.Field;
import java.util.List;

/** Jobs B1, B2, J1 and I7: the main tabs, the background work, my hub and the contacts. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * Replaced in contactsShowRemarkNamesAndOpenTheFriend by a user signed up after the friend, so
	 * that the later user is the current one.
	 */
	private User me;

	@Before
	public void setUp() {
		BmobStoreReset.reset();
		me = Screens.signUp("mainuser", "pw1234");
	}

	/**
	 * Returns the first fragment of class c that is attached and not hidden, or null. A fragment
	 * still held by the manager but hidden therefore counts as not shown.
	 */
	private static Fragment shown(FragmentActivity a, Class<?> c) {
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (c.isInstance(f) && !f.isHidden()) {
				return f;
			}
		}
		return null;
	}

	@Test
	public void tabsAreShownAndSwitched() {
		MainActivity main = (MainActivity) Screens.start(MainActivity.class);
		// Starting main leaves the chat instance's current uid equal to the signed-up user's
		// object id.
		assertEquals(me.getObjectId(), BmobIM.getInstance().getCurrentUid());
		assertNotNull(shown(main, LocationFragment.class));
		main.findViewById(R.id.main_tab_near).performClick();
		Screens.idle();
		assertNotNull(shown(main, NearFragment.class));
		// Checks that the map fragment is hidden after the switch, not just that the nearby one
		// appeared.
		assertEquals(null, shown(main, LocationFragment.class));
		main.findViewById(R.id.main_tab_map).performClick();
		Screens.idle();
		assertNotNull(shown(main, LocationFragment.class));
		assertEquals(null, shown(main, NearFragment.class));
	}

	@Test
	public void myHubOpensSettingsAndMyProfile() {
		MainActivity main = (MainActivity) Screens.start(MainActivity.class);
		main.findViewById(R.id.main_tab_mine).performClick();
		Screens.idle();
		assertNotNull(shown(main, MyActionFragment.class));
		main.findViewById(R.id.myaction_rl_set).performClick();
		assertEquals(SetActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.myaction_iv_myworld).performClick();
		Intent photo = shadowOf(main).getNextStartedActivity();
		assertEquals(PhotoActivity.class.getName(), photo.getComponent().getClassName());
		// A from value of me together with my own id is how the hub opens my own profile.
		assertEquals("me", photo.getStringExtra("from"));
		assertEquals(me.getObjectId(), photo.getStringExtra("userID"));
	}

	@Test
	public void myPositionIsSentToTheServer() {
		// The service under test reads this property as the position to send. The finally block
		// clears it so that later tests start without one.
		System.setProperty("findyou.location", "31.2304,121.4737");
		try {
			Robolectric.buildService(MyLocationSendService.class).create();
			Screens.idle();
			assertEquals(31.2304, current().getLocation().getLatitude(), 1e-6);
			assertEquals(121.4737, current().getLocation().getLongitude(), 1e-6);
		} finally {
			System.clearProperty("findyou.location");
		}
	}

	@Test
	public void onlineTimeIsRecorded() throws Exception {
		long before = System.currentTimeMillis();
		// startCommand(0, 1) passes flags 0 and start id 1.
		Robolectric.buildService(OnlineService.class).create().startCommand(0, 1);
		// Real time passes for 5.5 s before the idle. The query then wants exactly one user whose
		// onlineTime is greater than before - 1, which for longs means at or after before.
		Thread.sleep(5500);
		Screens.idle();
		BmobQuery<User> query = new BmobQuery<User>();
		query.addWhereGreaterThan("onlineTime", before - 1);
		// The anonymous subclass keeps User as a type argument available through reflection, as
		// the named Found subclasses in LostTest do.
		List<User> found = find(new Found<User>() {}, query);
		assertEquals(1, found.size());
		assertEquals(me.getObjectId(), found.get(0).getObjectId());
	}

	@Test
	public void sweetTalkIsCachedLocally() throws Exception {
		ChatLove love = new ChatLove();
		// content is set by reflection, as this test uses no setter for it.
		Field content = ChatLove.class.getDeclaredField("content");
		content.setAccessible(true);
		content.set(love, "想你了");
		save(love);
		Robolectric.buildService(find.com.findyou.findyou.service.ChatLoveService.class).create().startCommand(0, 1);
		Screens.idle();
		// Reads straight from the local database described by DbConfig, so a row here means the
		// service copied the stored line down.
		List<ChatLoveLoc> local = DbUtils.create(DbConfig.getDaoConfig(RuntimeEnvironment.getApplication())).findAll(ChatLoveLoc.class);
		assertEquals(1, local.size());
		assertEquals("想你了", local.get(0).getContent());
	}

	@Test
	public void contactsShowRemarkNamesAndOpenTheFriend() {
		User friend = Screens.signUp("friend01", "pw");
		// Signed up after the friend, so this user is the current one whose contacts are shown.
		me = Screens.signUp("mainuser2", "pw1234");
		Friend f = new Friend();
		f.setUser(me);
		f.setUserId(me.getObjectId());
		f.setFriendUser(friend);
		f.setObjectFriendId(friend.getObjectId());
		f.setRealName("老朋友");
		save(f);
		MainActivity main = (MainActivity) Screens.start(MainActivity.class);
		main.findViewById(R.id.main_tab_contact).performClick();
		Screens.idle();
		ListView list = (ListView) main.findViewById(R.id.lv_contact);
		assertEquals(1, list.getAdapter().getCount());
		// Each contact row is itself a TextView, and it shows the remark rather than the friend's
		// nick.
		TextView row = (TextView) list.getAdapter().getView(0, null, list);
		assertEquals("老朋友", row.getText().toString());
		list.performItemClick(row, 0, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(PhotoActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(friend.getObjectId(), open.getStringExtra("userID"));
		assertEquals(f.getObjectId(), open.getStringExtra("friendId"));
		// from other, with both the user id and the friend record's id, marks the profile as a
		// friend's.
		assertEquals("other", open.getStringExtra("from"));
		assertTrue(main.getSupportFragmentManager().getFragments().size() >= 2);
		// userAdapter is static, so this reads state kept on the class rather than on this
		// activity.
		assertFalse(ContactFragment.userAdapter.isEmpty());
	}
}
