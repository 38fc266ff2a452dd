/*
 * Robolectric tests of nearby shops, my own shop and its profile, and a shop's products with their
 * photos, votes, adding and deleting. Each test resets the store, signs up a user, seeds shops and
 * products through the shop and thing helpers, then drives the real screens. When a screen starts
 * another one, the started intent is opened with Screens.start, and any result is handed back
 * through receiveResult. The stored rows are read back with Screens.find after each step. When a
 * product is added or deleted, ShopService is started, and one test runs it by hand to check the
 * shop's product count.
 */
package find.com.findyou.findyou.ui;

import static find.com.findyou.findyou.Screens.find;
import static find.com.findyou.findyou.Screens.save;
import static find.com.findyou.findyou.Screens.scrollToEnd;
import static find.com.findyou.findyou.Screens.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.bmob.v3.BmobStoreReset;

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
import find.com.findyou.findyou.data.NearShop;
import find.com.findyou.findyou.data.NearThing;
import find.com.findyou.findyou.data.User;
import find.com.findyou.findyou.fragment.NearFragmentShop;
import find.com.findyou.findyou.service.ShopService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs G1-G5: nearby shops, my shop and its profile, a shop's products, adding and deleting one. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

	/**
	 * The signed-up user; ownShop links a shop to this user, and the my-shop screens act on it.
	 */
	private User me;

	@Before
	public void setUp() {
		BmobStoreReset.reset();
		me = Screens.signUp("shopuser", "pw1234");
	}

	/**
	 * There is one concrete subclass per queried type; find receives an instance of one of these
	 * to query that type.
	 */
	static class Shops extends Found<NearShop> {
	}

	static class Things extends Found<NearThing> {
	}

	static class Users extends Found<User> {
	}

	/** A picked photo file, as the photo picker hands back its absolute path. */
	static String photo(String name) throws Exception {
		// The file only has to exist, so its bytes are just its own name.
		File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(name.getBytes());
		out.close();
		return f.getAbsolutePath();
	}

	/** Answers the photo picker the screen started, as ImgFileListActivity returns its choice. */
	static void pick(Activity a, String... paths) {
		// Answers whichever activity was started last, so it must be called right after the click
		// that opened the picker. The paths go back under the "result" key.
		Intent picker = shadowOf(a).getNextStartedActivity();
		Intent data = new Intent();
		data.putStringArrayListExtra("result", new ArrayList<String>(Arrays.asList(paths)));
		shadowOf(a).receiveResult(picker, Activity.RESULT_OK, data);
		// Idling lets the screen handle the returned result before the test reads its views.
		Screens.idle();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Clicks the header's right-hand button, which saves on the edit screens, then idles so the
	 * save's callbacks have run.
	 */
	static void clickRight(Activity a) {
		a.findViewById(R.id.header_tv_right).performClick();
		Screens.idle();
	}

	/**
	 * The content is derived from the name, e.g. "shop1" gets "shop1 intro"; the shop is saved at
	 * once, so it has an objectId.
	 */
	private NearShop shop(String name, String master) {
		NearShop shop = new NearShop();
		shop.setMaster(master);
		shop.setName(name);
		shop.setContent(name + " intro");
		save(shop);
		return shop;
	}

	/**
	 * The price is always "9.5", which a product row shows as "¥9.5". photos may be null for a
	 * product without pictures.
	 */
	private NearThing thing(NearShop shop, String content, List<String> photos) {
		NearThing t = new NearThing();
		t.setShop(shop.getObjectId());
		t.setContent(content);
		t.setPrice("9.5");
		t.setPhoto(photos);
		save(t);
		return t;
	}

	/**
	 * A shop counts as mine only through the user's shop field, so the update must be stored
	 * before the my-shop screen opens.
	 */
	private void ownShop(NearShop shop) {
		me.setShop(shop.getObjectId());
		update(me);
	}

	/**
	 * Binds a fresh row from the adapter with no recycled view. Clicks on it reach the listeners
	 * the adapter sets, but the view is not attached to the list.
	 */
	private static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	@Test
	public void nearbyShopsPageAndOpenProductsOrProfile() throws Exception {
		User other = Screens.signUp("shopowner", "pw");
		// With twelve shops, the first page shows ten and one scroll brings the last two.
		for (int i = 0; i < 12; i++) {
			shop("shop" + i, other.getObjectId());
		}
		Screens.signUp("shopuser2", "pw");
		MainActivity main = (MainActivity) Screens.start(MainActivity.class);
		main.findViewById(R.id.main_tab_near).performClick();
		Screens.idle();
		main.findViewById(R.id.near_tv_shop).performClick();
		Screens.idle();
		NearFragmentShop tab = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof NearFragmentShop) {
				tab = (NearFragmentShop) f;
			}
		}
		assertNotNull(tab);
		ListView list = Screens.attached((ListView) tab.getView().findViewById(R.id.lv_loc_discuss));
		// The adapter holds one item beyond the shops, so one is subtracted before counting them.
		assertEquals(10, list.getAdapter().getCount() - 1);
		scrollToEnd(list);
		assertEquals(12, list.getAdapter().getCount() - 1);
		// Row 11 is shop11, so the shops are listed in the order they were made.
		assertEquals("shop11", ((TextView) row(list, 11).findViewById(R.id.nearshop_tv_name)).getText().toString());

		// Tapping a row opens that shop's products screen.
		list.performItemClick(row(list, 0), 0, 0);
		Intent products = shadowOf(main).getNextStartedActivity();
		assertEquals(ShopThingsActivity.class.getName(), products.getComponent().getClassName());
		Activity things = Screens.start(products);
		assertTrue(Screens.texts(things).contains("详情"));

		// Tapping the shop's head image instead opens its profile, which is read-only because the
		// shop is not mine.
		row(list, 1).findViewById(R.id.nearshop_iv_head).performClick();
		Activity info = Screens.start(shadowOf(main).getNextStartedActivity());
		assertEquals(ShopInfoActivity.class, info.getClass());
		assertEquals("shop1", ((TextView) info.findViewById(R.id.shopinfo_et_name)).getText().toString());
		assertTrue(!info.findViewById(R.id.shopinfo_et_name).isEnabled());
	}

	@Test
	public void openMyShopAndEditItsProfile() {
		MainActivity main = (MainActivity) Screens.start(MainActivity.class);
		main.findViewById(R.id.main_tab_mine).performClick();
		Screens.idle();
		main.findViewById(R.id.myaction_rl_shop).performClick();
		Activity things = Screens.start(shadowOf(main).getNextStartedActivity());
		// With no shop linked, the products screen shows the no-shop panel.
		assertEquals(View.VISIBLE, things.findViewById(R.id.shopthings_rl_noshop).getVisibility());
		things.findViewById(R.id.shopthings_btn_noshop).performClick();
		Screens.idle();
		// The button created one shop and stored its id on me; that id is then used to read the
		// shop back.
		String shopId = find(new Users(), "objectId", me.getObjectId()).get(0).getShop();
		assertEquals(1, find(new Shops(), "objectId", shopId).size());

		// The profile editor opened for the new shop saves through its header button.
		Activity first = Screens.start(shadowOf(things).getNextStartedActivity());
		assertEquals("保存", ((TextView) first.findViewById(R.id.header_tv_right)).getText().toString());
		// Back on the same screen, the button completes this shop and makes no second one.
		things.findViewById(R.id.shopthings_btn_noshop).performClick();
		Screens.idle();
		assertEquals(ShopInfoActivity.class.getName(), shadowOf(things).getNextStartedActivity().getComponent().getClassName());
		// Still one shop whose master is me, so the second press reused the shop instead of making
		// another.
		assertEquals(1, find(new Shops(), "master", me.getObjectId()).size());
		// Left without saving: my shop then offers to complete its profile.
		main.findViewById(R.id.myaction_rl_shop).performClick();
		things = Screens.start(shadowOf(main).getNextStartedActivity());
		// The button now offers to complete the profile, because the shop was left unsaved.
		assertEquals("完善店铺信息", ((TextView) things.findViewById(R.id.shopthings_btn_noshop)).getText().toString());
		things.findViewById(R.id.shopthings_btn_noshop).performClick();
		Activity info = Screens.start(shadowOf(things).getNextStartedActivity());
		assertEquals(ShopInfoActivity.class, info.getClass());
		assertEquals("保存", ((TextView) info.findViewById(R.id.header_tv_right)).getText().toString());
		type(info, R.id.shopinfo_et_name, "小铺");
		type(info, R.id.shopinfo_et_content, "卖花");
		type(info, R.id.shopinfo_et_phone, "13812345678");
		clickRight(info);
		// Name, intro and phone are not enough; saving is refused until a location is chosen.
		assertEquals("您的小铺的位置呢", ShadowToast.getTextOfLatestToast());

		info.findViewById(R.id.shopinfo_bt_address).performClick();
		Intent map = shadowOf(info).getNextStartedActivity();
		Activity search = Screens.start(map);
		// The map search screen returns its chosen place when its right-hand button is pressed,
		// and finishes.
		clickRight(search);
		assertTrue(search.isFinishing());
		// Robolectric does not deliver the result on its own, so it is handed back to the profile
		// screen here.
		shadowOf(info).receiveResult(map, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		String address = ((TextView) info.findViewById(R.id.shopinfo_et_myloc)).getText().toString();
		assertTrue(address.length() > 0);
		// Picking "no" stores 0 in the shop's out field, as checked below.
		info.findViewById(R.id.shopinfo_rb_no).performClick();
		clickRight(info);
		assertTrue(info.isFinishing());

		NearShop saved = find(new Shops(), "objectId", shopId).get(0);
		assertEquals("小铺", saved.getName());
		assertEquals("卖花", saved.getContent());
		assertEquals("13812345678", saved.getPhone());
		assertEquals(address, saved.getMyLoc());
		assertEquals(0, saved.getOut());
		assertEquals(1, find(new Shops(), "master", me.getObjectId()).size());

		// Edited again and only renamed: the delivery choice stays as saved.
		main.findViewById(R.id.myaction_rl_shop).performClick();
		things = Screens.start(shadowOf(main).getNextStartedActivity());
		// On my own shop, the header's right-hand button opens the profile editor.
		clickRight(things);
		info = Screens.start(shadowOf(things).getNextStartedActivity());
		type(info, R.id.shopinfo_et_name, "花店");
		clickRight(info);
		saved = find(new Shops(), "objectId", shopId).get(0);
		assertEquals("花店", saved.getName());
		// out is still 0 after a rename, so the editor keeps the stored delivery choice.
		assertEquals(0, saved.getOut());
	}

	@Test
	public void othersProductsShowPhotosAndTakeOneVote() {
		User other = Screens.signUp("shopowner", "pw");
		NearShop shop = shop("花店", other.getObjectId());
		// The rose has two photos and one earlier like, the plain item has no photos and one
		// earlier dislike, and four more items make six in all.
		NearThing rose = thing(shop, "玫瑰", Arrays.asList("file:///a.jpg", "file:///b.jpg"));
		rose.setLoves(new ArrayList<String>(Arrays.asList("someone")));
		update(rose);
		NearThing plain = thing(shop, "没图的", null);
		plain.setHates(new ArrayList<String>(Arrays.asList("someone")));
		update(plain);
		for (int i = 0; i < 4; i++) {
			thing(shop, "more" + i, null);
		}
		me = Screens.signUp("voter", "pw");

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopThingsActivity.class);
		intent.putExtra("shopId", shop.getObjectId());
		intent.putExtra("isOther", true);
		Activity things = Screens.start(intent);
		ListView list = (ListView) things.findViewById(R.id.shopthings_lv_things);
		// Products page five at a time: five rows first, then six after one scroll.
		assertEquals(5, list.getAdapter().getCount());
		scrollToEnd(list);
		assertEquals(6, list.getAdapter().getCount());
		View noPhoto = row(list, 1);
		// Row 1 is the item without photos, so its photo strip is gone.
		assertEquals(View.GONE, noPhoto.findViewById(R.id.thingsadapter_ll_thing).getVisibility());

		View row = row(list, 0);
		assertEquals("¥9.5", ((TextView) row.findViewById(R.id.thingsadapter_tv_price)).getText().toString());
		// Tapping the second picture opens the browser at position 1 with both photos.
		row.findViewById(R.id.thingsadapter_iv_thing2).performClick();
		Intent browser = shadowOf(things).getNextStartedActivity();
		assertEquals(ImageBrowserActivity.class.getName(), browser.getComponent().getClassName());
		assertEquals(1, browser.getIntExtra("position", -1));
		assertEquals(2, browser.getStringArrayListExtra("photos").size());

		TextView love = (TextView) row.findViewById(R.id.item_things_tv_love);
		love.performClick();
		Screens.idle();
		// One earlier like plus mine gives 赞(2).
		assertEquals("赞(2)", love.getText().toString());
		row.findViewById(R.id.item_things_tv_hate).performClick();
		Screens.idle();
		// A user may vote once per item, so a dislike after my like is refused.
		assertEquals("您已经评价过了", ShadowToast.getTextOfLatestToast());
		TextView hatePlain = (TextView) noPhoto.findViewById(R.id.item_things_tv_hate);
		hatePlain.performClick();// refused after the vote on the rose: the label keeps this item's count
		// 踩(1) is the plain item's own count: its earlier dislike and nothing more.
		assertEquals("踩(1)", hatePlain.getText().toString());
		NearThing stored = find(new Things(), "objectId", rose.getObjectId()).get(0);
		// My id is added after the earlier like, and the dislikes stay null because the refused
		// vote stored nothing.
		assertEquals(Arrays.asList("someone", me.getObjectId()), stored.getLoves());
		assertEquals(null, stored.getHates());
	}

	@Test
	public void addProductWithPhotosAndCountIt() throws Exception {
		NearShop shop = shop("我的店", me.getObjectId());
		ownShop(shop);
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ShopThingsActivity.class);
		// isOther false opens my own shop, found through the shop linked to me.
		open.putExtra("isOther", false);
		Activity things = Screens.start(open);
		things.findViewById(R.id.shopthings_btn_add).performClick();
		Intent addIntent = shadowOf(things).getNextStartedActivity();
		Activity add = Screens.start(addIntent);

		// Saving checks the photos first, then the description, then the price, so each refusal's
		// toast shows which check stopped it.
		clickRight(add);
		assertEquals("上传图片才能让小伙伴知道真相哟", ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.shopthingadd_bt_picture).performClick();
		pick(add, photo("p1.jpg"), photo("p2.jpg"));
		add.findViewById(R.id.shopthingadd_bt_picture).performClick();
		// A second pick adds to the first, making four photos.
		pick(add, photo("p3.jpg"), photo("p4.jpg"));
		clickRight(add);
		assertEquals("还是介绍一下您的商品吧", ShadowToast.getTextOfLatestToast());
		type(add, R.id.shopthingadd_et_content, "新鲜玫瑰");
		clickRight(add);
		assertEquals("小伙伴们还不知它的价格哟", ShadowToast.getTextOfLatestToast());
		type(add, R.id.shopthingadd_et_price, "12.5");
		clickRight(add);

		List<NearThing> saved = find(new Things(), "shop", shop.getObjectId());
		assertEquals(1, saved.size());
		assertEquals(4, saved.get(0).getPhoto().size());
		assertEquals("12.5", saved.get(0).getPrice());
		assertEquals("添加成功！", ShadowToast.getTextOfLatestToast());
		// A successful save starts ShopService, and the test runs it by hand: the shop's product
		// count becomes 1.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(ShopService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(ShopService.class, service).create().startCommand(0, 1);
		Screens.idle();
		assertEquals(1, find(new Shops(), "objectId", shop.getObjectId()).get(0).getThings());

		assertTrue(add.isFinishing());
		// The add screen's result is handed back, so the products list reloads and shows the new
		// item.
		shadowOf(things).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		Screens.idle();
		ListView list = (ListView) things.findViewById(R.id.shopthings_lv_things);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("新鲜玫瑰", ((TextView) row(list, 0).findViewById(R.id.thingsadapter_tv_content)).getText().toString());
	}

	@Test
	public void deleteMyProductAndRecount() {
		NearShop shop = shop("我的店", me.getObjectId());
		ownShop(shop);
		thing(shop, "旧货", Arrays.asList("file:///c.jpg"));
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ShopThingsActivity.class);
		open.putExtra("isOther", false);
		Activity things = Screens.start(open);
		ListView list = (ListView) things.findViewById(R.id.shopthings_lv_things);
		assertEquals(1, list.getAdapter().getCount());
		row(list, 0).findViewById(R.id.thingsadapter_tv_delete).performClick();
		// Deleting asks first; only the dialog's positive button removes the product.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_positive).performClick();
		Screens.idle();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, find(new Things(), "shop", shop.getObjectId()).size());
		// ShopService is started again so that the shop's count can be brought down; this test
		// does not run it.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(ShopService.class.getName(), service.getComponent().getClassName());
	}
}
