package find.com.findyou.findyou.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.bmob.newim.BmobIM;
import cn.bmob.v3.BmobStoreReset;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.LogInListener;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import find.com.findyou.R;
import find.com.findyou.findyou.CustomApplcation;
import find.com.findyou.findyou.MyMessageReceiver;
import find.com.findyou.findyou.Screens;
import find.com.findyou.findyou.UserModel;
import find.com.findyou.findyou.config.DbConfig;
import find.com.findyou.findyou.data.Friend;
import find.com.findyou.findyou.data.User;
import find.com.findyou.findyou.db.NewFriendManager;
import find.com.findyou.findyou.fragment.ContactFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Steps shared by the People, Friend, Chat, Board and Gift tests (issue 18); the Friend, Chat and Gift tests start as setUp does. */
public abstract class PeopleSteps {

	User amy, bob;

	/** A fresh store, the message handler registered as SplashActivity does, bob and then amy (logged in) signed up. */
	@Before
	public void setUp() {
		BmobStoreReset.reset();
		freshLocalStores();
		BmobIM.registerDefaultMessageHandler(new MyMessageReceiver(RuntimeEnvironment.getApplication()));
		bob = Screens.signUp("bob", "pw");
		amy = Screens.signUp("amy", "pw");
	}

	/** Each test has a new application: the local-database singletons and the contacts adapter must not keep the last one's. */
	static void freshLocalStores() {
		ContactFragment.userAdapter = null;
		try {
			for (Field f : new Field[] { DbConfig.class.getDeclaredField("daoconfig"),
					NewFriendManager.class.getDeclaredField("instance") }) {
				f.setAccessible(true);
				f.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** owner has friend as a friend and shares (1) or not (0) the location with them. */
	static Friend friendRow(User owner, User friend, int location) {
		Friend f = new Friend();
		f.setUser(owner);
		f.setUserId(owner.getObjectId());
		f.setFriendUser(friend);
		f.setObjectFriendId(friend.getObjectId());
		f.setLocation(location);
		Screens.save(f);
		return f;
	}

	static List<Friend> friends() {
		return Screens.find(new Screens.Found<Friend>() {});
	}

	/** The profile of user as seen by me, opened as the caller named by from does. */
	static Intent profile(User me, User user, String from, String friendId) {
		return new Intent(RuntimeEnvironment.getApplication(), PhotoActivity.class).putExtra("from", from)
				.putExtra("userName", user.getUsername()).putExtra("userID", user.getObjectId())
				.putExtra("friendId", friendId);
	}

	/** The profile of friend, made my friend and opened from the contacts tab of the main screen. */
	static Activity friendsProfile(User me, User friend) {
		friendRow(me, friend, 0);
		MainActivity main = (MainActivity) Screens.start(MainActivity.class);
		main.findViewById(R.id.main_tab_contact).performClick();
		Screens.idle();
		ListView contacts = (ListView) main.findViewById(R.id.lv_contact);
		contacts.performItemClick(contacts.getChildAt(0), 0, 0);
		return Screens.start(shadowOf(main).getNextStartedActivity());
	}

	/** A long press on a row of a list. */
	static void longPress(android.widget.AdapterView<?> list, int position) {
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
		Screens.idle();
	}

	/** The texts of each row of a list, joined by a space. */
	static List<String> rows(ListView lv) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			StringBuilder sb = new StringBuilder();
			texts(lv.getAdapter().getView(i, null, lv), sb);
			out.add(sb.toString().trim());
		}
		return out;
	}

	private static void texts(View v, StringBuilder sb) {
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append(' ');
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	/** Presses the confirm button of the dialog on top. */
	static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_positive).performClick();
		Screens.idle();
	}

	/** Logs out (as the settings do) and in as name (password "pw"), then opens the main screen. */
	static MainActivity logInAndOpenMain(String name) {
		CustomApplcation.getInstance().logout();
		UserModel.getInstance().login(name, "pw", new LogInListener<User>() {
			@Override
			public void done(User user, BmobException e) {
				if (e != null) {
					throw new AssertionError(e);
				}
			}
		});
		Screens.idle();
		return (MainActivity) Screens.start(MainActivity.class);
	}
}
