/*
 * Exercises the lost-and-found and second-hand posting flows. Before each test, setUp calls
 * BmobStoreReset.reset and signs up a fresh user. Posting tests start from the main activity's
 * nearby tab at a chosen pager page and open the add form from its button. They fill the form with
 * ShopTest's type, pick and photo helpers, submit through clickRight, and check first the refusal
 * toasts and then the records read back by Screens.find with a typed Found subclass. The reading
 * test seeds two notices, opens the one with photos, dials its poster and posts a comment, then
 * checks the reply record and the notice's comment count.
 */
package find.com.findyou.findyou.ui;

import static find.com.findyou.findyou.Screens.find;
import static find.com.findyou.findyou.Screens.save;
import static find.com.findyou.findyou.ui.ShopTest.clickRight;
import static find.com.findyou.findyou.ui.ShopTest.photo;
import static find.com.findyou.findyou.ui.ShopTest.pick;
import static find.com.findyou.findyou.ui.ShopTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.bmob.v3.BmobStoreReset;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import find.com.findyou.R;
import find.com.findyou.findyou.Screens;
import find.com.findyou.findyou.Screens.Found;
import find.com.findyou.findyou.data.NearLost;
import find.com.findyou.findyou.data.NearLostReply;
import find.com.findyou.findyou.data.NearOld;
import find.com.findyou.findyou.data.User;
import find.com.findyou.findyou.fragment.NearFragmentLost;

import java.util.Arrays;
import java.util.List;

/** Jobs H1-H3: post a lost or found notice, read one with a call and a comment, post a second-hand item. */
@RunWith(RobolectricTestRunner.class)
public class LostTest {

	/**
	 * The user from setUp; readNoticeCallThePosterAndComment replaces it with a second user after
	 * seeding, so the viewer is not the poster.
	 */
	private User me;

	/**
	 * These empty subclasses carry each record type as a concrete type argument, which a subclass
	 * keeps available through reflection; find receives one as its first argument.
	 */
	static class Losts extends Found<NearLost> {
	}

	static class Replies extends Found<NearLostReply> {
	}

	static class Olds extends Found<NearOld> {
	}

	@Before
	public void setUp() {
		BmobStoreReset.reset();
		me = Screens.signUp("lostuser", "pw1234");
	}

	/** The main screen's nearby tab, on the given page (3 is lost and found, reached by swiping). */
	private static MainActivity near(int page) {
		// Each call builds a new MainActivity, so two calls in one test give two separate screens.
		MainActivity main = (MainActivity) Screens.start(MainActivity.class);
		main.findViewById(R.id.main_tab_near).performClick();
		Screens.idle();
		((ViewPager) main.findViewById(R.id.near_vp_main)).setCurrentItem(page);
		// The page is set only after the nearby tab is shown, and it is idled again before callers
		// look up that page's fragment.
		Screens.idle();
		return main;
	}

	/**
	 * Scans all fragments for the lost-and-found page and returns its list through
	 * Screens.attached. It throws if that page was never created, for example when near was given
	 * another page.
	 */
	private static ListView lostList(MainActivity main) throws InterruptedException {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof NearFragmentLost) {
				return Screens.attached((ListView) f.getView().findViewById(R.id.lv_loc_discuss));
			}
		}
		throw new AssertionError("no lost and found page");
	}

	@Test
	public void postLostNoticeFromTheNearbyLostPage() throws Exception {
		// Page 3 makes the shared add button open the lost-notice form, which the class check
		// below confirms.
		MainActivity main = near(3);
		main.findViewById(R.id.near_btn_add).performClick();
		Intent addIntent = shadowOf(main).getNextStartedActivity();
		Activity add = Screens.start(addIntent);
		assertEquals(NearLostAddActivity.class, add.getClass());

		// The first submit, with no photo picked yet, is refused with a toast and saves nothing.
		clickRight(add);
		assertEquals("上传图片才能让小伙伴知道真相哟", ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.nearlostadd_bt_picture).performClick();
		pick(add, photo("l1.jpg"), photo("l2.jpg"));
		add.findViewById(R.id.nearlostadd_bt_picture).performClick();
		// Two picks of two photos each accumulate, which gives the four photos asserted on the
		// saved notice.
		pick(add, photo("l3.jpg"), photo("l4.jpg"));
		clickRight(add);
		assertEquals("还是介绍一下您的商品吧", ShadowToast.getTextOfLatestToast());
		type(add, R.id.nearlostadd_et_content, "西湖边丢了钱包");
		// A five-digit phone fails the format check; the eleven-digit number typed next passes.
		type(add, R.id.nearlostadd_et_phone, "12345");
		clickRight(add);
		assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
		type(add, R.id.nearlostadd_et_phone, "13812345678");
		// Choosing this radio button is what makes the saved notice's lost value 1.
		add.findViewById(R.id.nearlostadd_rb_lost).performClick();
		clickRight(add);

		List<NearLost> saved = find(new Losts(), "userId", me.getObjectId());
		assertEquals(1, saved.size());
		NearLost notice = saved.get(0);
		assertEquals(4, notice.getPhoto().size());
		assertEquals(1, notice.getLost());
		assertEquals("13812345678", notice.getPhone());
		// No latitude is typed into the form, so this value comes from the position the add screen
		// obtains for the user; aNoticeNeedsMyPlace shows that a submit without a position is
		// refused.
		assertEquals(30.2741, notice.getLatitude(), 1e-6);
		assertNotNull(notice.getLocation());
		assertTrue(notice.getLocation().length() > 0);
		assertTrue(add.isFinishing());

		// Hands the add screen's result code and intent back to main as the reply to the original
		// intent; after this the lost list holds the new notice.
		shadowOf(main).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		Screens.idle();
		ListView list = lostList(main);
		// The adapter has one row beyond the notices, so one notice gives a count of 2.
		assertEquals(1, list.getAdapter().getCount() - 1);
		TextView where = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.item_nearlost_tv_distance);
		// The distance field shows the saved location text after two leading spaces.
		assertEquals("  " + notice.getLocation(), where.getText().toString());
	}

	@Test
	public void aNoticeNeedsMyPlace() throws Exception {
		// This user is signed up by hand rather than through Screens.signUp, and the form is then
		// refused for lack of a position, so nothing is stored under its id.
		User u = new User();
		u.setUsername("noplace");
		u.setPassword("pw");
		u.signUp(RuntimeEnvironment.getApplication(), Screens.SAVED);
		Screens.idle();
		Activity add = Screens.start(NearLostAddActivity.class);
		add.findViewById(R.id.nearlostadd_bt_picture).performClick();
		pick(add, photo("l1.jpg"));
		type(add, R.id.nearlostadd_et_content, "西湖边丢了钱包");
		type(add, R.id.nearlostadd_et_phone, "13812345678");
		clickRight(add);
		assertEquals("还没有获取到您的位置", ShadowToast.getTextOfLatestToast());
		assertTrue(find(new Losts(), "userId", u.getObjectId()).isEmpty());
	}

	@Test
	public void readNoticeCallThePosterAndComment() throws Exception {
		User poster = Screens.signUp("poster", "pw");
		NearLost lost = new NearLost();
		lost.setUserId(poster.getObjectId());
		lost.setNick("捡到者");
		lost.setContent("捡到一把钥匙");
		lost.setPhone("13912345678");
		lost.setLatitude(30.27);
		lost.setLongitude(120.15);
		lost.setLost(0);
		lost.setPhoto(Arrays.asList("file:///key.jpg"));
		save(lost);
		NearLost noPhotos = new NearLost();
		noPhotos.setContent("没图的");
		noPhotos.setLatitude(30.27);
		noPhotos.setLongitude(120.15);
		save(noPhotos);
		// Signing up after seeding makes this new user the viewer; the earlier poster stays the
		// notice's owner.
		me = Screens.signUp("lostuser2", "pw");

		MainActivity main = near(3);
		ListView list = lostList(main);
		assertEquals(2, list.getAdapter().getCount() - 1);
		// The row order is not fixed, so item 0 is checked. If its photo list is null, the notice
		// with the key photo is at row 1; otherwise it is at row 0.
		int row = ((NearLost) list.getAdapter().getItem(0)).getPhoto() == null ? 1 : 0;
		// Also binds the other row, so the notice with a null photo list is rendered without
		// failing.
		list.getAdapter().getView(1 - row, null, list);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
		Activity post = Screens.start(shadowOf(main).getNextStartedActivity());
		assertEquals(NearLostDiscussActivity.class, post.getClass());
		assertTrue(Screens.texts(post).contains("捡到一把钥匙"));

		post.findViewById(R.id.nearold_ll_phone).performClick();
		// The phone button starts a dial intent rather than a call, with the poster's number as
		// the tel URI.
		Intent dial = shadowOf(post).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13912345678", dial.getDataString());

		assertTrue(Screens.texts(post).contains("还没有评论，快来抢沙发"));
		// An empty comment is refused with a toast before anything is sent.
		post.findViewById(R.id.btn_discuss_send).performClick();
		assertEquals("还是说两句吧！", ShadowToast.getTextOfLatestToast());
		type(post, R.id.edit_discuss_comment, "是我的，谢谢");
		post.findViewById(R.id.btn_discuss_send).performClick();
		Screens.idle();
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		// After the send, the list holds exactly one comment and is shown, and the empty-list text
		// is gone.
		assertEquals(1, ((ListView) post.findViewById(R.id.near_sl_discuss)).getAdapter().getCount());
		assertEquals(View.VISIBLE, post.findViewById(R.id.near_sl_discuss).getVisibility());
		assertFalse(Screens.texts(post).contains("还没有评论，快来抢沙发"));

		// The reply is found by its lost field, which equals the notice id, and it also carries
		// that id as its discussId. The notice's count then reads 1.
		List<NearLostReply> replies = find(new Replies(), "lost", lost.getObjectId());
		assertEquals(1, replies.size());
		assertEquals(lost.getObjectId(), replies.get(0).getDiscussId());
		NearLost counted = find(new Losts(), "objectId", lost.getObjectId()).get(0);
		assertEquals(1, counted.getCount());
	}

	@Test
	public void postSecondHandItemFromTheShopPage() throws Exception {
		// Page 2 makes the same add button open the second-hand form instead.
		MainActivity main = near(2);
		main.findViewById(R.id.near_btn_add).performClick();
		Activity add = Screens.start(shadowOf(main).getNextStartedActivity());
		assertEquals(NearOldAddActivity.class, add.getClass());
		add.findViewById(R.id.nearoldadd_bt_picture).performClick();
		pick(add, photo("o1.jpg"));
		type(add, R.id.nearoldadd_et_content, "九成新自行车");
		clickRight(add);
		// A submit with content and photo but no price is refused first.
		assertEquals("小伙伴们还不知它的价格哟", ShadowToast.getTextOfLatestToast());
		type(add, R.id.nearoldadd_et_price, "150");
		type(add, R.id.nearoldadd_et_phone, "13812345678");
		RadioButton unsent = (RadioButton) add.findViewById(R.id.nearoldadd_rb_unsend);
		assertTrue(unsent.isChecked()); // the form starts on 0, as the item it saves
		assertEquals("未出", unsent.getText().toString());
		assertEquals("已出", ((RadioButton) add.findViewById(R.id.nearoldadd_rb_send)).getText().toString());
		// Switching from the default unsent button makes the saved item's send value 1.
		add.findViewById(R.id.nearoldadd_rb_send).performClick();
		clickRight(add);

		List<NearOld> saved = find(new Olds(), "userId", me.getObjectId());
		assertEquals(1, saved.size());
		assertEquals("九成新自行车", saved.get(0).getContent());
		assertEquals(1, saved.get(0).getSend());
		assertEquals(1, saved.get(0).getPhoto().size());
		assertEquals("添加成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(add.isFinishing());
	}
}
