/*
 * Robolectric tests that drive the wallet through its screens, one backend store reset and one
 * fresh user per test. Each test saves any seed records first, opens the wallet from the main
 * screen, then tops up or withdraws through the amount dialog by sending key events. The tests
 * check the balance label, the latest toast, the user's stored Money record and the ledger list.
 */
package find.com.findyou.findyou.ui;

import static find.com.findyou.findyou.Screens.find;
import static find.com.findyou.findyou.Screens.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.bmob.v3.BmobStoreReset;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import find.com.findyou.R;
import find.com.findyou.findyou.Screens;
import find.com.findyou.findyou.Screens.Found;
import find.com.findyou.findyou.data.Money;
import find.com.findyou.findyou.data.MoneyTrans;
import find.com.findyou.findyou.data.User;

import java.util.List;

/** Job F6: the wallet's balance and ledger, top-up, and withdrawal refused past the balance. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

	private User me;

	@Before
	public void setUp() {
		// Without the reset, records saved by an earlier test could add to this test's balance or
		// ledger.
		BmobStoreReset.reset();
		me = Screens.signUp("walletuser", "pw1234");
	}

	/** Opens the wallet from the "mine" tab of the main screen. */
	private static Activity openWallet() {
		MainActivity main = (MainActivity) Screens.start(MainActivity.class);
		main.findViewById(R.id.main_tab_mine).performClick();
		Screens.idle();
		main.findViewById(R.id.myaction_rl_money).performClick();
		// The click only records the started intent, so Screens.start launches the wallet from it.
		return Screens.start(shadowOf(main).getNextStartedActivity());
	}

	/** Taps in or out, types the amount key by key as a keyboard would, and confirms. */
	private static void move(Activity wallet, int button, String keys) {
		wallet.findViewById(button).performClick();
		Screens.idle();
		Dialog d = ShadowDialog.getLatestDialog();
		EditText et = (EditText) d.findViewById(R.id.dialog_et_name);
		for (char c : keys.toCharArray()) {
			// Only digits and '.' are expected: for example, '5' gives KEYCODE_0 + 5.
			int code = c == '.' ? KeyEvent.KEYCODE_PERIOD : KeyEvent.KEYCODE_0 + (c - '0');
			// Sending a down and an up event for each key makes the text pass through the field's
			// own key handling, which the third test relies on to drop the point.
			et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		}
		d.findViewById(R.id.dialog_btn_positive).performClick();
		Screens.idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private List<Money> stored() {
		// The empty anonymous subclass keeps Money as a type argument that can be read at run
		// time.
		return find(new Found<Money>() {}, "userId", me.getObjectId());
	}

	@Test
	public void balanceAndLedgerShowTopUpAndWithdrawalWithinTheBalance() {
		MoneyTrans old = new MoneyTrans();
		old.setUserId(me.getObjectId());
		old.setAmmount(3);
		old.setExplain("广告红包");
		old.setIn(true);
		Money m = new Money();
		m.setUserId(me.getObjectId());
		m.setAmmount(3);
		save(old);
		save(m);
		Activity wallet = openWallet();
		// On first load the seeded 3 shows with two decimals, while after a top-up the label shows
		// one decimal.
		assertEquals("余额：3.00元", text(wallet, R.id.money_tv_amount));
		assertTrue(Screens.texts(wallet).contains("广告红包"));

		move(wallet, R.id.money_tv_in, "50");
		assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
		assertEquals("余额：53.0元", text(wallet, R.id.money_tv_amount));
		// the balance that the withdrawal checks follows the top-up
		move(wallet, R.id.money_tv_out, "53");
		assertEquals("提现成功", ShadowToast.getTextOfLatestToast());
		// 3 seeded + 50 topped up - 53 withdrawn leaves 0; the tolerance allows for comparing
		// doubles.
		assertEquals(0, stored().get(0).getAmmount(), 1e-9);
		ListAdapter ledger = ((ListView) wallet.findViewById(R.id.money_sl_inout)).getAdapter();
		// The three rows are the seeded 3, the top-up and the withdrawal, and row 0 is the
		// withdrawal, so the newest row comes first.
		assertEquals(3, ledger.getCount());
		assertEquals("-53.0", text(ledger.getView(0, null, null), R.id.item_money_exchange));
	}

	@Test
	public void theLedgerPagesOnWithoutRepeatingARowAfterATopUp() {
		for (int i = 0; i < 10; i++) {
			MoneyTrans old = new MoneyTrans();
			old.setUserId(me.getObjectId());
			old.setAmmount(1);
			old.setExplain("广告红包");
			old.setIn(true);
			save(old);
		}
		Activity wallet = openWallet();
		move(wallet, R.id.money_tv_in, "5");
		ListView ledger = (ListView) wallet.findViewById(R.id.money_sl_inout);
		Screens.scrollToEnd(ledger);
		// 10 seeded rows + 1 top-up = 11, so a row repeated while paging would push the count
		// above 11.
		assertEquals(11, ledger.getAdapter().getCount());
	}

	private static String text(android.view.View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void withdrawalPastTheBalanceIsRefusedAndDecimalsCannotBeTyped() {
		Activity wallet = openWallet();
		// a first withdrawal with no balance at all
		move(wallet, R.id.money_tv_out, "5");
		assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
		// the point is not taken: "1.5" is typed as 15
		move(wallet, R.id.money_tv_in, "1.5");
		// With the point dropped, the starting balance of 0 plus 15 gives 15.
		assertEquals("余额：15.0元", text(wallet, R.id.money_tv_amount));
		move(wallet, R.id.money_tv_out, "16");
		assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
		// The refused withdrawal of 16 leaves the stored amount at 15.
		assertEquals(15, stored().get(0).getAmmount(), 1e-9);
		// With no keys sent, the field stays empty and confirming only prompts for an amount.
		move(wallet, R.id.money_tv_in, "");
		assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
	}
}
