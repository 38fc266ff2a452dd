/*
 * Drives the account screens through Screens against the in-process Bmob store and the SaveAsShare
 * credential store, and setUp empties the Bmob store before each test. Each test signs users up
 * and logs them out, starts a screen, sets field texts and clicks, then runs the main looper. It
 * then checks the current user, the latest toast, the stored credentials, and the next started
 * screen or stopped service.
 */
package find.com.findyou.findyou.ui;

import static find.com.findyou.findyou.Screens.current;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import cn.bmob.v3.BmobStoreReset;
import cn.bmob.v3.BmobUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import find.com.findyou.R;
import find.com.findyou.findyou.Screens;
import find.com.findyou.findyou.data.User;
import find.com.findyou.findyou.service.MyLocationSendService;
import find.com.findyou.findyou.util.SaveAsShare;

/** Jobs A1-A6: launch, register, log in, log out, a screen that needs a login. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Reads and writes the credentials the app keeps between launches; it is rebuilt on the
	 * application context for each test.
	 */
	private SaveAsShare sas;

	@Before
	public void setUp() {
		// Clears every stored row and the logged-in user, so a name signed up in one test does not
		// clash with the same name in the next.
		BmobStoreReset.reset();
		sas = new SaveAsShare(RuntimeEnvironment.getApplication());
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	@Test
	public void launchWithSavedCredentialsOpensMainAndLogsInAgain() {
		Screens.signUp("zhangsan", "secret1");
		sas.setName("zhangsan");
		sas.setPassword("secret1");
		BmobUser.logOut(RuntimeEnvironment.getApplication());
		Activity first = Screens.start(FirstActivity.class);
		// Only the first screen's started intent is started here. So the saved credentials must
		// log the user back in once the splash screen has run, before it is followed on to the
		// main screen.
		Activity splash = Screens.start(shadowOf(first).getNextStartedActivity());
		assertEquals("zhangsan", current().getUsername());
		assertTrue(Screens.follow(splash) instanceof MainActivity);
	}

	@Test
	public void loginKeepsCredentialsAndOpensMain() {
		Screens.signUp("lisi001", "pw1234");
		BmobUser.logOut(RuntimeEnvironment.getApplication());
		Activity login = Screens.start(LoginActivity.class);
		type(login, R.id.login_et_username, "lisi001");
		type(login, R.id.login_et_password, "pw1234");
		login.findViewById(R.id.login_btn_login).performClick();
		Screens.idle();
		assertEquals("lisi001", current().getUsername());
		// The user name is read back by its key from the USERINFO store, and the password through
		// its getter.
		assertEquals("lisi001", sas.readData("username", SaveAsShare.USERINFO));
		assertEquals("pw1234", sas.getPassword());
		assertTrue(Screens.follow(login) instanceof MainActivity);
	}

	@Test
	public void loginRefusesEmptyFieldsAndAWrongPassword() {
		Screens.signUp("lisi001", "pw1234");
		BmobUser.logOut(RuntimeEnvironment.getApplication());
		Activity login = Screens.start(LoginActivity.class);
		// The three clicks run in order: no user name, then no password, then a wrong password,
		// each refused with its own toast.
		login.findViewById(R.id.login_btn_login).performClick();
		assertEquals(login.getString(R.string.toast_error_username_null), ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_et_username, "lisi001");
		login.findViewById(R.id.login_btn_login).performClick();
		assertEquals(login.getString(R.string.toast_error_password_null), ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_et_password, "wrong");
		login.findViewById(R.id.login_btn_login).performClick();
		Screens.idle();
		assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
		assertNull(current());
		// A refused login logs nobody in and starts no screen.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void registerWithUserNameSignsUpAndOpensMain() {
		Activity login = Screens.start(LoginActivity.class);
		login.findViewById(R.id.login_tv_register).performClick();
		Activity register = Screens.start(shadowOf(login).getNextStartedActivity());
		register.findViewById(R.id.tv_register_fast).performClick();
		Screens.idle();
		type(register, R.id.etf_username, "wangwu1");
		type(register, R.id.etf_nick, "小王");
		type(register, R.id.tv_dialog_sex, "女");
		type(register, R.id.etf_password, "abc123");
		// etf_email takes the password a second time; the mismatch case in the next test shows it
		// is checked against etf_password.
		type(register, R.id.etf_email, "abc123");
		register.findViewById(R.id.btnf_register).performClick();
		Screens.idle();
		User me = current();
		assertEquals("wangwu1", me.getUsername());
		assertEquals("小王", me.getNick());
		// Registering also finishes the login screen that opened the register screen.
		assertTrue(login.isFinishing());
		assertTrue(Screens.follow(register) instanceof MainActivity);
	}

	@Test
	public void registerWithUserNameChecksTheFields() {
		Activity register = Screens.start(RegisterActivity.class);
		type(register, R.id.etf_username, "abc");
		register.findViewById(R.id.btnf_register).performClick();
		// A three-letter name is refused as too short while the other fields are still empty.
		assertEquals(register.getString(R.string.toast_error_username_short), ShadowToast.getTextOfLatestToast());
		type(register, R.id.etf_username, "abcdef");
		type(register, R.id.etf_nick, "n");
		type(register, R.id.tv_dialog_sex, "男");
		type(register, R.id.etf_password, "p1");
		type(register, R.id.etf_email, "p2");
		register.findViewById(R.id.btnf_register).performClick();
		// The passwords p1 and p2 differ, so the confirmation check refuses them.
		assertEquals(register.getString(R.string.toast_error_comfirm_password), ShadowToast.getTextOfLatestToast());
		// Taking the name abcdef first makes the form's own sign-up fail once the passwords match;
		// logOut leaves no one logged in.
		Screens.signUp("abcdef", "x");
		BmobUser.logOut(RuntimeEnvironment.getApplication());
		type(register, R.id.etf_email, "p1");
		register.findViewById(R.id.btnf_register).performClick();
		Screens.idle();
		assertEquals("您的网络好像有问题啊", ShadowToast.getTextOfLatestToast());
		assertNull(current());
	}

	private static String smsCode() {
		// Reads the newest log line under tag BmobSMS and keeps the text after its last space as
		// the sent code. With no such line, get(-1) throws.
		String msg = ShadowLog.getLogsForTag("BmobSMS").get(ShadowLog.getLogsForTag("BmobSMS").size() - 1).msg;
		return msg.substring(msg.lastIndexOf(' ') + 1);
	}

	@Test
	public void registerWithPhoneChecksTheCodeThenSignsUp() {
		Activity login = Screens.start(LoginActivity.class);
		// The login screen is started first only so that its finishing can be checked after the
		// phone sign-up succeeds.
		Activity register = Screens.start(RegisterActivity.class);
		type(register, R.id.et_username, "13812345678");
		register.findViewById(R.id.tv_huoqu).performClick();
		Screens.idle();
		String code = smsCode();
		type(register, R.id.et_nick, "小李");
		type(register, R.id.tv_dialog_phone_sex, "男");
		type(register, R.id.et_password, "pw0001");
		type(register, R.id.et_email, "pw0001");
		register.findViewById(R.id.btn_register).performClick();
		// Everything but the code is filled, so this click is refused for the missing code.
		assertEquals(register.getString(R.string.toast_error_code_null), ShadowToast.getTextOfLatestToast());
		// Picks a six-digit code sure to differ from the sent one: 111111 if the sent code is
		// 000000, else 000000.
		type(register, R.id.et_yanzheng, code.equals("000000") ? "111111" : "000000");
		register.findViewById(R.id.btn_register).performClick();
		Screens.idle();
		assertEquals("验证失败", ShadowToast.getTextOfLatestToast());
		assertNull(current());
		type(register, R.id.et_yanzheng, code);
		register.findViewById(R.id.btn_register).performClick();
		Screens.idle();
		assertEquals("13812345678", current().getMobilePhoneNumber());
		assertTrue(login.isFinishing());
		assertTrue(Screens.follow(register) instanceof MainActivity);
	}

	@Test
	public void logoutGoesToLoginAndStopsTheLocationServiceAndBackLeavesNothingOfTheSession() {
		Screens.signUp("zhaoliu", "pw9999");
		sas.setName("zhaoliu");
		sas.setPassword("pw9999");
		Activity main = Screens.start(MainActivity.class);
		// Reaches settings the way a user does: the mine tab, then its set row, then the settings
		// screen that row starts.
		main.findViewById(R.id.main_tab_mine).performClick();
		Screens.idle();
		main.findViewById(R.id.myaction_rl_set).performClick();
		Activity set = Screens.start(shadowOf(main).getNextStartedActivity());
		set.findViewById(R.id.btn_logout).performClick();
		Screens.idle();
		assertNull(current());
		// Logout empties the saved password as well as the Bmob session.
		assertEquals("", sas.getPassword());
		Intent next = shadowOf(set).getNextStartedActivity();
		// The login screen starts a new task in place of the session's screens, the main screen included.
		int clear = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
		assertEquals(clear, next.getFlags() & clear);
		Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		assertEquals(MyLocationSendService.class.getName(), stopped.getComponent().getClassName());
		Activity login = Screens.start(next);
		assertTrue(login instanceof LoginActivity);
		// Back on this fresh login screen finishes it and opens nothing, so no screen of the ended
		// session is left to return to.
		login.onBackPressed();
		Screens.idle();
		assertTrue(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertNull(current());
	}

	@Test
	public void aScreenThatNeedsALoginSendsALoggedOutUserToLogin() {
		// With the store reset no one is logged in, so this screen shows the toast, finishes
		// itself and starts the login screen.
		Activity screen = Screens.start(IdeaActivity.class);
		assertEquals("您的账号已在其他设备上登录!", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
		assertTrue(Screens.follow(screen) instanceof LoginActivity);
	}
}
