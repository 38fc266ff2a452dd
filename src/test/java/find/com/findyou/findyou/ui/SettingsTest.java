/*
 * Robolectric tests of the settings screen, each starting from a reset store and a freshly
 * signed-up user. Every test opens SetActivity through the Screens helpers, taps one of its rows
 * and checks what follows: the share chooser, the update check, the details screen, or the
 * feedback screen and the conversation it stores. publishVersion plants an AppVersion row by
 * reflection so that the update check finds a newer version while the screen is already open.
 */
package find.com.findyou.findyou.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import cn.bmob.newim.bean.BmobIMConversation;
import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobStoreReset;
import cn.bmob.v3.update.AppVersion;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import find.com.findyou.R;
import find.com.findyou.findyou.Screens;
import find.com.findyou.findyou.data.User;

import java.lang.reflect.Field;
import java.util.Map;

/** Job J3: the settings screen, my details, sharing the app, the update check and feedback. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * The signed-up user; its objectId is the conversation id that feedback is checked under.
	 */
	private User me;

	@Before
	public void setUp() {
		// The reset runs before the sign-up, so the user made here is not affected by it.
		BmobStoreReset.reset();
		me = Screens.signUp("setuser", "pw1234");
	}

	/** Publishes version_i under the row id that the settings screen asks for. */
	@SuppressWarnings("unchecked")
	private static void publishVersion(int versionI) throws Exception {
		AppVersion v = new AppVersion();
		// setInt needs the declared field to be an int, or reflection throws
		// IllegalArgumentException.
		Field f = AppVersion.class.getDeclaredField("version_i");
		f.setAccessible(true);
		f.setInt(v, versionI);
		Screens.save(v);
		// The static DB map is read as table name to rows keyed by objectId, so get(null) reads it
		// without an instance.
		Field db = BmobObject.class.getDeclaredField("DB");
		db.setAccessible(true);
		Map<String, Object> rows = ((Map<String, Map<String, Object>>) db.get(null)).get("AppVersion");
		// The row is moved from the id that save assigned to the fixed id, and its wrapped object
		// gets that id as well, so a lookup by key and the object's own getObjectId agree.
		Object row = rows.remove(v.getObjectId());
		Field obj = row.getClass().getDeclaredField("obj");
		obj.setAccessible(true);
		((BmobObject) obj.get(row)).setObjectId("iPryZZZc");
		rows.put("iPryZZZc", row);
	}

	@Test
	public void settingsShowMeAndOpenDetailsShareAndUpdate() {
		SetActivity set = (SetActivity) Screens.start(SetActivity.class);
		assertTrue(Screens.texts(set).contains("setuser"));
		set.findViewById(R.id.layout_set_share).performClick();
		// Sharing goes through a chooser, so the real share intent is the one wrapped in
		// EXTRA_INTENT.
		Intent share = shadowOf(set).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("我正在寻你啊，快来下载吧", share.getStringExtra(Intent.EXTRA_TEXT));
		// With no version published, the check reports that the app is current.
		set.findViewById(R.id.layout_infoset_refresh).performClick();
		Screens.idle();
		assertTrue(Screens.texts(Screens.follow(set)).contains("已最新     版本号1.0"));
		set.findViewById(R.id.layout_infoset_next).performClick();
		Activity details = Screens.follow(set);
		assertTrue(details instanceof SetMyInfoActivity);
		assertTrue(Screens.texts(details).contains("setusernick"));
	}

	@Test
	public void aVersionPublishedAfterOpeningIsOfferedOnTheTap() throws Exception {
		SetActivity set = (SetActivity) Screens.start(SetActivity.class);
		// The version is published only after the screen has opened, so the mark can turn visible
		// only if the tap queries again.
		assertEquals(View.INVISIBLE, set.findViewById(R.id.iv_update_true).getVisibility());
		publishVersion(2);
		set.findViewById(R.id.layout_infoset_refresh).performClick();
		Screens.idle();
		assertEquals(View.VISIBLE, set.findViewById(R.id.iv_update_true).getVisibility());
		// A newer version only shows the mark and starts no screen.
		assertNull(shadowOf(set).getNextStartedActivity());
	}

	@Test
	public void feedbackIsSentUnlessEmpty() {
		SetActivity set = (SetActivity) Screens.start(SetActivity.class);
		set.findViewById(R.id.layout_infoset_idea).performClick();
		Activity idea = Screens.follow(set);
		// An empty message is refused with a toast and leaves nothing unread for the fixed
		// receiving id.
		idea.findViewById(R.id.btn_sendidea).performClick();
		Screens.idle();
		assertEquals("还是说点什么吧", ShadowToast.getTextOfLatestToast());
		assertEquals(0, BmobIMConversation.unread("f13ab87210", me.getObjectId()));
		((EditText) idea.findViewById(R.id.et_idea)).setText("地图加载太慢");
		idea.findViewById(R.id.btn_sendidea).performClick();
		Screens.idle();
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		// A successful send finishes the feedback screen.
		assertTrue(idea.isFinishing());
		BmobIMConversation got = BmobIMConversation.all("f13ab87210").get(0);
		// The conversation is filed under the sender's objectId, and its first message holds the
		// typed text.
		assertEquals(me.getObjectId(), got.getConversationId());
		assertEquals("地图加载太慢", got.getMessages().get(0).getContent());
	}
}
