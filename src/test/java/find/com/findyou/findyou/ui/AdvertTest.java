/*
 * Exercises the advert screens end to end against the in-process Bmob store; setUp empties it
 * along with the static NearFragmentAd.listAd. Helpers build adverts at the point Screens.signUp
 * gives each user, and read the Advert, Money and MoneyTrans tables. They also drive the publish
 * form: form() registers the Gallery provider, picks a map place and fills the fields, and pick()
 * answers the photo picker with a real PNG. publish() taps publish and returns the dialog shown,
 * and confirm() taps its positive button. Tests then check balances, ledger entries, stored rows
 * and started intents.
 */
package find.com.findyou.findyou.ui;

import static find.com.findyou.findyou.Screens.find;
import static find.com.findyou.findyou.Screens.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import find.com.findyou.R;
import find.com.findyou.findyou.Screens;
import find.com.findyou.findyou.Screens.Found;
import find.com.findyou.findyou.config.BmobConstants;
import find.com.findyou.findyou.data.Advert;
import find.com.findyou.findyou.data.Money;
import find.com.findyou.findyou.data.MoneyTrans;
import find.com.findyou.findyou.data.User;
import find.com.findyou.findyou.fragment.NearFragmentAd;
import find.com.findyou.findyou.view.dialog.DialogRed;
import find.com.findyou.findyou.view.dialog.DialogTips;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** Jobs F1-F5: nearby adverts, publishing one, its red packet, love/hate and more, my adverts. */
@RunWith(RobolectricTestRunner.class)
public class AdvertTest {

	/**
	 * One day in milliseconds, 24 × 3600 × 1000 = 86,400,000, held as a long so multiples such as
	 * days * DAY stay in long range.
	 */
	private static final long DAY = 24L * 3600 * 1000;

	/** The gallery as the photo picker's content URI resolves it: the DATA column of the picked image. */
	public static class Gallery extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		/** A content URI without a path answers with the image's name alone, as a provider without files does. */
		@Override
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			// With a path parameter, the one row holds that path in the DATA column, so
			// ?path=/tmp/pick1.png answers DATA = /tmp/pick1.png. Without one, DISPLAY_NAME =
			// 1.png, which the form treats as a failed image load.
			String path = uri.getQueryParameter("path");
			MatrixCursor c = new MatrixCursor(new String[] { path == null ? MediaStore.Images.ImageColumns.DISPLAY_NAME
					: MediaStore.Images.ImageColumns.DATA });
			c.addRow(new Object[] { path == null ? "1.png" : path });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Before
	public void setUp() {
		BmobStoreReset.reset();
		// listAd is static, so without clearing it would keep what the previous test put in it.
		NearFragmentAd.listAd.clear();
	}

	/**
	 * Builds an unsaved advert for the owner at the same point Screens.signUp gives every user,
	 * paying 1.5 to each of persons people. It expires days from now, so a negative days gives one
	 * that has already expired.
	 */
	private static Advert ad(User owner, String text, int persons, long days) {
		Advert a = new Advert();
		a.setUserId(owner.getObjectId());
		a.setNick(owner.getNick());
		a.setContent(new ArrayList<String>(Arrays.asList(text)));
		a.setPhoto(new ArrayList<String>(Arrays.asList("file:///none.png")));
		a.setMoney(1.5);
		a.setPersonCount(persons);
		a.setTime(new Date(System.currentTimeMillis() + days * DAY));
		a.setPoint(new BmobGeoPoint(120.1551, 30.2741));
		a.setAddress("西湖");
		a.setPhoneNum("13812345678");
		return a;
	}

	/**
	 * Every advert row; an empty list while no Advert was ever saved, since Found treats code 101
	 * as no rows.
	 */
	private static List<Advert> adverts() {
		return find(new Found<Advert>() {});
	}

	/** A user's balance; -1 when the user has no wallet row. */
	private static double balance(User u) {
		// Takes the first Money row whose userId is the user's.
		List<Money> out = find(new Found<Money>() {}, "userId", u.getObjectId());
		return out.isEmpty() ? -1 : out.get(0).getAmmount();
	}

	private static List<MoneyTrans> ledger() {
		return find(new Found<MoneyTrans>() {});
	}

	/**
	 * Saves a new Money row for the user with the given amount; call it once per user, since
	 * balance reads only the first row.
	 */
	private static void wallet(User u, double amount) {
		Money m = new Money();
		m.setUserId(u.getObjectId());
		m.setAmmount(amount);
		save(m);
	}

	/**
	 * Opens the advert's detail screen with the advert passed as the serializable extra adverts.
	 */
	private static Activity open(Advert a) {
		return Screens.start(new Intent(RuntimeEnvironment.getApplication(), AdDiscussActivity.class).putExtra("adverts", a));
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Formats a day offset as year-month-day with no zero padding; Calendar.MONTH counts from 0,
	 * so January gives 1 after the + 1.
	 */
	private static String date(long days) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis() + days * DAY);
		return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
	}

	/** Taps a photo slot and answers the picker with an image file from the gallery. */
	private static void pick(Activity a, int slot) throws Exception {
		// A real 4 × 4 PNG is written first so the picked path points at a readable image.
		File f = File.createTempFile("pick", ".png");
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		a.findViewById(slot).performClick();
		// The slot must have asked for a picker with ACTION_PICK. The answer carries the file path
		// as a query parameter so Gallery returns it in the DATA column.
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, r.intent.getAction());
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1?path=" + f.getPath())));
		Screens.idle();
	}

	/** The publish form with one photo, two descriptions and a place picked on the map. */
	private static Activity form() throws Exception {
		Robolectric.buildContentProvider(Gallery.class).create("media");
		Activity a = Screens.start(AdAddActivity.class);
		a.findViewById(R.id.adadd_tv_loc).performClick();
		// Tapping the place field opens SearchLocationActivity for a result, answered with a name
		// and a point at latitude 30.25, longitude 120.15.
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(SearchLocationActivity.class.getName(), r.intent.getComponent().getClassName());
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK,
				new Intent().putExtra("location", "西湖").putExtra("latitude", 30.25).putExtra("longitude", 120.15));
		// Tapped before thing2 is typed; the saved advert then holds both descriptions.
		a.findViewById(R.id.adadd_btn_addthing).performClick();
		type(a, R.id.adadd_et_thing1, "第一页");
		type(a, R.id.adadd_et_thing2, "第二页");
		type(a, R.id.adadd_et_time, date(3));
		// Two people at 1.5 each, so publishing costs 3.0.
		type(a, R.id.adadd_et_persons, "2");
		type(a, R.id.adadd_et_money, "1.5");
		type(a, R.id.adadd_et_phone, "13812345678");
		return a;
	}

	private static Dialog publish(Activity a) {
		// Cleared first so that a publish refused by a form check returns null instead of an
		// earlier dialog.
		ShadowDialog.reset();
		a.findViewById(R.id.adadd_btn_add).performClick();
		Screens.idle();
		return ShadowDialog.getLatestDialog();
	}

	private static void confirm(Dialog d) {
		d.findViewById(R.id.dialog_btn_positive).performClick();
		Screens.idle();
	}

	@Test
	public void nearbyListShowsLiveAdvertsAndOpensOne() throws Exception {
		User owner = Screens.signUp("adowner", "pw1234");
		save(ad(owner, "过期了", 3, -2));
		save(ad(owner, "领完了", 0, 3));
		Advert far = ad(owner, "北京", 3, 3);
		far.setPoint(new BmobGeoPoint(116.3975, 39.9087)); // beyond the radius
		save(far);
		Advert blank = ad(owner, "", 3, 3);
		blank.getContent().clear(); // photos but no text
		blank.setPoint(new BmobGeoPoint(120.2551, 30.2741));
		save(blank);
		Advert live = save(ad(owner, "新店开业", 3, 3));
		Screens.signUp("viewer", "pw1234");
		MainActivity main = (MainActivity) Screens.start(MainActivity.class);
		main.findViewById(R.id.main_tab_near).performClick();
		Screens.idle();
		NearFragmentAd tab = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof NearFragmentAd) {
				tab = (NearFragmentAd) f;
			}
		}
		ListView list = Screens.attached(tab.lv_loc_discuss);
		assertEquals(3, list.getAdapter().getCount()); // two adverts and the footer
		View other = list.getAdapter().getView(1, null, list);
		assertEquals("", text(other, R.id.tv_ad_content));
		// 0.1 degrees of longitude at latitude 30.2741 is about 111.19 km × 0.1 × cos 30.27° ≈
		// 9.60 km, shown with two decimals after two spaces.
		assertEquals("  9.60km", text(other, R.id.tv_ad_distance));
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("新店开业", text(row, R.id.tv_ad_content));
		// The advert sits at the viewer's sign-up point, so the distance is 0.00.
		assertEquals("  0.00km", text(row, R.id.tv_ad_distance));
		assertEquals("¥1.5", text(row, R.id.tv_ad_money));
		// Tapping the row opens the detail screen with the same advert, matched by object id.
		list.performItemClick(row, 0, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(AdDiscussActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(live.getObjectId(), ((Advert) intent.getSerializableExtra("adverts")).getObjectId());
	}

	@Test
	public void publishingPaysFromTheWalletAndSavesTheAdvert() throws Exception {
		User me = Screens.signUp("publisher", "pw1234");
		wallet(me, 10);
		Activity a = form();
		// Picking slot two before slot one still yields two stored photos.
		pick(a, R.id.adadd_iv_thing2); // the second slot before the first
		pick(a, R.id.adadd_iv_thing1);
		publish(a).findViewById(R.id.dialog_btn_negative).performClick(); // the cost shown, cancelled
		// The cancelled first dialog must not charge: the balance after this confirmed one is 10 −
		// 3 = 7.
		Dialog cost = publish(a);
		assertEquals("发布此广告将扣除金额：3.0",
				((TextView) ((ViewGroup) cost.findViewById(R.id.dialog_fl_content)).getChildAt(0)).getText().toString());
		confirm(cost);
		assertEquals(7.0, balance(me), 1e-9);
		assertEquals("发布广告", ledger().get(0).getExplain());
		Advert saved = adverts().get(0);
		// Content follows the order of the description fields.
		assertEquals(Arrays.asList("第一页", "第二页"), saved.getContent());
		assertEquals(2, saved.getPhoto().size());
		assertTrue(saved.getPhoto().get(0).startsWith("file:"));
		assertEquals(2, saved.getPersonCount());
		assertEquals(1.5, saved.getMoney(), 1e-9);
		// The advert takes the map pick's latitude 30.25, not the publisher's sign-up point.
		assertEquals(30.25, saved.getPoint().getLatitude(), 1e-9);
		assertEquals(me.getObjectId(), saved.getUserId());
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}

	@Test
	public void publishingChecksTheForm() throws Exception {
		Screens.signUp("publisher", "pw1234");
		Activity a = form();
		a.findViewById(R.id.adadd_iv_thing1).performClick();
		// A URI without a path makes Gallery answer with a name only, so the image load fails.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/2")));
		assertEquals("图片获取失败", ShadowToast.getTextOfLatestToast());
		// The failed pick left no photo, so publishing shows no dialog.
		assertNull(publish(a));
		assertEquals("请至少添加一张图片", ShadowToast.getTextOfLatestToast());
		pick(a, R.id.adadd_iv_thing1);
		type(a, R.id.adadd_et_time, date(-2));
		assertNull(publish(a));
		assertEquals("时间已过期", ShadowToast.getTextOfLatestToast());
		type(a, R.id.adadd_et_time, date(3));
		type(a, R.id.adadd_et_money, "0.05");
		assertNull(publish(a));
		assertEquals("每人金额不能少于0.1元", ShadowToast.getTextOfLatestToast());
		type(a, R.id.adadd_et_money, "1");
		type(a, R.id.adadd_et_phone, "12345");
		assertNull(publish(a));
		assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void paymentPastTheBalanceIsRefused() throws Exception {
		User me = Screens.signUp("publisher", "pw1234");
		Activity a = form();
		pick(a, R.id.adadd_iv_thing1);
		// no wallet row at all yet: the payment is not turned into a credit
		confirm(publish(a));
		// Still -1: the refused charge made no Money row.
		assertEquals(-1, balance(me), 1e-9);
		wallet(me, 2);
		// A 2.0 balance against the 3.0 cost is refused and left untouched, and no advert is
		// saved.
		confirm(publish(a));
		assertEquals(2, balance(me), 1e-9);
		assertTrue(adverts().isEmpty());
		assertEquals("交易失败", ShadowToast.getTextOfLatestToast());
		String tips = null;
		// Walks every dialog shown: none may be a progress dialog still showing, and tips keeps
		// the title of the last showing DialogTips.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d instanceof ProgressDialog && d.isShowing()); // the progress ends
			tips = d instanceof DialogTips && d.isShowing() ? text(d.getWindow().getDecorView(), R.id.dialog_tv_title) : tips;
		}
		assertEquals("余额不足", tips); // and the way to top up
	}

	@Test
	public void aFailedUploadGivesThePaymentBack() throws Exception {
		User me = Screens.signUp("publisher", "pw1234");
		wallet(me, 10);
		Activity a = form();
		pick(a, R.id.adadd_iv_thing1);
		// Empties BMOB_PICTURE_PATH, where the picked photo is kept, so the upload that follows
		// the charge fails.
		for (File f : new File(BmobConstants.BMOB_PICTURE_PATH).listFiles()) {
			f.delete(); // the photo is gone before its upload
		}
		confirm(publish(a));
		// The refund restores 10 − 3 + 3 = 10, and the ledger gains a second entry, the refund
		// after the charge.
		assertEquals(10.0, balance(me), 1e-9);
		assertTrue(adverts().isEmpty());
		assertEquals("发布广告退回", ledger().get(1).getExplain());
	}

	@Test
	public void viewingAnAdvertCollectsItsRedPacketOnce() {
		// An advert for two people at 1.5 each, opened by a user who has no wallet yet.
		save(ad(Screens.signUp("adowner", "pw1234"), "新店开业", 2, 3));
		User me = Screens.signUp("collector", "pw1234");
		open(adverts().get(0));
		DialogRed red = (DialogRed) ShadowDialog.getLatestDialog();
		assertEquals("¥1.5", text(red.getWindow().getDecorView(), R.id.dialog_red_tv_count));
		assertFalse(red.isShowing());
		Advert stored = adverts().get(0);
		// Collecting moves one person from the remaining count to the received count and records
		// the collector. It also credits 1.5 to a wallet that did not exist before.
		assertEquals(1, stored.getReceiveCoun());
		assertEquals(1, stored.getPersonCount());
		assertEquals(Arrays.asList(me.getObjectId()), stored.getRecePersons());
		assertEquals(1.5, balance(me), 1e-9);
		assertEquals("广告红包", ledger().get(0).getExplain());
		NearFragmentAd.listAd.clear(); // as in a later session
		// Reopening the stored row, whose received list holds the collector, shows no new red
		// dialog and pays nothing.
		open(stored);
		assertEquals(red, ShadowDialog.getLatestDialog());
		assertEquals(1, adverts().get(0).getReceiveCoun());
		assertEquals(1.5, balance(me), 1e-9);
	}

	@Test
	public void loveHateAndMore() {
		User owner = Screens.signUp("adowner", "pw1234");
		Advert ad = ad(owner, "新店开业", 5, 3);
		// The owner's id starts in both the love and the hate list, so each count begins at 1.
		ad.setLoves(new ArrayList<String>(Arrays.asList(owner.getObjectId())));
		ad.setHates(new ArrayList<String>(Arrays.asList(owner.getObjectId())));
		ad.setShop("shop01");
		save(ad);
		User fan = Screens.signUp("fan", "pw1234");
		Activity a = open(adverts().get(0));
		View page = ((ViewGroup) a.findViewById(R.id.addiscuss_lv_ad)).getChildAt(0);
		assertEquals("新店开业", text(page, R.id.item_addiscuss_tv_content));
		// The fan's love appends the fan's id and raises the count to 2.
		page.findViewById(R.id.item_addiscuss_tv_love).performClick();
		Screens.idle();
		assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
		assertEquals("赞(2)", text(page, R.id.item_addiscuss_tv_love));
		assertEquals(Arrays.asList(owner.getObjectId(), fan.getObjectId()), adverts().get(0).getLoves());
		// Having loved, the fan may not also hate, so the hate count stays at 1.
		page.findViewById(R.id.item_addiscuss_tv_hate).performClick();
		assertEquals("您已经评价过了", ShadowToast.getTextOfLatestToast());
		assertEquals("踩(1)", text(page, R.id.item_addiscuss_tv_hate));

		User critic = Screens.signUp("critic", "pw1234");
		a = open(adverts().get(0));
		page = ((ViewGroup) a.findViewById(R.id.addiscuss_lv_ad)).getChildAt(0);
		// A second user's hate is appended after the owner's id.
		page.findViewById(R.id.item_addiscuss_tv_hate).performClick();
		Screens.idle();
		assertEquals("已踩", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList(owner.getObjectId(), critic.getObjectId()), adverts().get(0).getHates());

		page.findViewById(R.id.item_addiscuss_tv_more).performClick();
		Dialog more = ShadowDialog.getLatestDialog();
		// The more dialog shows the advert's phone; its row opens the dialer with a tel: URI.
		assertEquals("13812345678", text(more.getWindow().getDecorView(), R.id.dialog_admore_tel));
		more.findViewById(R.id.dialog_admore_tel_rl).performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:13812345678", call.getDataString());
		page.findViewById(R.id.item_addiscuss_tv_more).performClick();
		// A fresh more dialog's map row opens LocationActivity with from = shop and the advert's
		// object id as location.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_admore_map_rl).performClick();
		Intent map = shadowOf(a).getNextStartedActivity();
		assertEquals(LocationActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("shop", map.getStringExtra("from"));
		assertEquals(ad.getObjectId(), map.getStringExtra("location"));
		// The header's right button opens the advert's shop, flagged as another user's.
		a.findViewById(R.id.header_tv_right).performClick();
		Intent shop = shadowOf(a).getNextStartedActivity();
		assertEquals(ShopThingsActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("shop01", shop.getStringExtra("shopId"));
		assertTrue(shop.getBooleanExtra("isOther", false));
	}

	@Test
	public void myAdvertsAreListedWithTheirCountsAndOpened() {
		// Another user's advert must not appear in my list.
		save(ad(Screens.signUp("other", "pw1234"), "别人的", 3, 3));
		User me = Screens.signUp("adowner", "pw1234");
		Advert mine = ad(me, "我的", 2, 3);
		mine.setReceiveCount(1); // one of three red packets collected
		save(mine);
		MainActivity main = (MainActivity) Screens.start(MainActivity.class);
		main.findViewById(R.id.main_tab_mine).performClick();
		Screens.idle();
		main.findViewById(R.id.myaction_rl_ad).performClick();
		Activity my = Screens.start(shadowOf(main).getNextStartedActivity());
		ListView list = (ListView) my.findViewById(R.id.myad_lv_ads);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		// Shown as received/total, where total = received + remaining, so 1/(1 + 2).
		assertEquals("1/3", text(row, R.id.item_myad_receive));
		list.performItemClick(row, 0, 0);
		Intent intent = shadowOf(my).getNextStartedActivity();
		assertEquals(AdDiscussActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(mine.getObjectId(), ((Advert) intent.getSerializableExtra("adverts")).getObjectId());
	}

	@Test
	public void myAdvertsShowOnARetryAfterAFailedLoad() {
		User me = Screens.signUp("adowner", "pw1234");
		// Opened with the user's id as the userId extra.
		Activity my = Screens.start(new Intent(RuntimeEnvironment.getApplication(), MyAdActivity.class)
				.putExtra("userId", me.getObjectId()));
		View error = my.findViewById(R.id.rl_myad_neterror);
		assertEquals(View.VISIBLE, error.getVisibility()); // no advert stored anywhere yet: the load fails
		save(ad(me, "我的", 2, 3));
		// Tapping the error text reloads, and the advert saved meanwhile now fills the list and
		// hides the error view.
		my.findViewById(R.id.tv_myad_neterror).performClick();
		Screens.idle();
		assertFalse(error.getVisibility() == View.VISIBLE);
		assertEquals(1, ((ListView) my.findViewById(R.id.myad_lv_ads)).getAdapter().getCount());
	}

	@Test
	public void advertListScreenOpens() {
		Screens.signUp("viewer", "pw1234");
		Activity a = Screens.start(AdActivity.class);
		// The screen's visible texts must include this title.
		assertTrue(Screens.texts(a).contains("广告"));
	}
}
