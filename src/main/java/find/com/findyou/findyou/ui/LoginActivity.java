/*
 * Login screen that checks that the name and password are non-empty and then logs in through
 * UserModel behind a progress overlay. On success it opens MainActivity and closes itself. It also
 * exposes itself in a static field and finishes when it receives the registration-success
 * broadcast.
 */
package find.com.findyou.findyou.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.LogInListener;

import find.com.findyou.R;
import find.com.findyou.findyou.UserModel;
import find.com.findyou.findyou.config.BmobConstants;
import find.com.findyou.findyou.config.Config;
import find.com.findyou.findyou.data.User;
import find.com.findyou.findyou.view.ProgressBlack;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	/** 注册成功后由注册页面关闭 */
	public static LoginActivity loginActivity;

	private EditText et_username, et_password;
	private Button btn_login;
	private TextView tv_register;

	/** 注册成功关闭登陆页面 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		loginActivity = this;
		// Bmob is initialized with the app id before any login call can be made.
		Bmob.initialize(this, Config.applicationId);
		et_username = (EditText) findViewById(R.id.login_et_username);
		et_password = (EditText) findViewById(R.id.login_et_password);
		btn_login = (Button) findViewById(R.id.login_btn_login);
		tv_register = (TextView) findViewById(R.id.login_tv_register);
		btn_login.setOnClickListener(this);
		tv_register.setOnClickListener(this);
		// Registered here and unregistered in onDestroy. The two calls must stay paired, because
		// unregistering a receiver that was never registered throws.
		registerReceiver(receiver, new IntentFilter(BmobConstants.ACTION_REGISTER_SUCCESS_FINISH));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn_login:
			login();
			break;
		case R.id.login_tv_register:
			startAnimActivity(RegisterActivity.class);
			break;
		}
	}

	private void login() {
		String name = et_username.getText().toString();
		String password = et_password.getText().toString();
		// The empty checks do not trim, so a name or password made only of spaces is passed to the
		// server.
		if (TextUtils.isEmpty(name)) {
			ShowToast(R.string.toast_error_username_null);
			return;
		}
		if (TextUtils.isEmpty(password)) {
			ShowToast(R.string.toast_error_password_null);
			return;
		}
		final ProgressBlack progress = new ProgressBlack(this, "正在登陆...");
		progress.showProgress();
		UserModel.getInstance().login(name, password, new LogInListener<User>() {
			@Override
			public void done(User user, BmobException e) {
				// The progress overlay is hidden on both outcomes before branching.
				progress.hideProgress();
				if (e == null) {
					startAnimActivity(MainActivity.class);
					// Finishing removes the login page from the back stack, so pressing Back from
					// MainActivity does not return here.
					finish();
				} else {
					ShowToast("登录失败");
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
