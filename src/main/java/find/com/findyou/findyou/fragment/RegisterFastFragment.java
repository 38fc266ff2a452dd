/*
 * Builds a registration form that checks the typed fields locally, creates a User through its
 * signUp call and, once that succeeds, logs in with the same credentials and opens MainActivity.
 * The sex row opens a DialogSexListR bound to tv_dialog_sex, and the register button runs
 * register(). register() hands off to login2Main() only from the signUp success callback, so login
 * never starts for a form that fails a check or is rejected. The SaveAsShare created in onCreate
 * must exist before login2Main stores the credentials.
 */
package find.com.findyou.findyou.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.LogInListener;
import cn.bmob.v3.listener.SaveListener;

import find.com.findyou.R;
import find.com.findyou.findyou.UserModel;
import find.com.findyou.findyou.data.User;
import find.com.findyou.findyou.ui.LoginActivity;
import find.com.findyou.findyou.ui.MainActivity;
import find.com.findyou.findyou.util.SaveAsShare;
import find.com.findyou.findyou.view.ProgressBlack;
import find.com.findyou.findyou.view.dialog.DialogSexListR;

public class RegisterFastFragment extends FragmentBase {

	EditText et_username, et_password, et_email, et_nick;
	Button btn_register;
	User currentUser;
	TextView tv_dialog_sex;
	DialogSexListR dialog;
	RelativeLayout rl_dialog_sex;
	private SaveAsShare sas;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sas=new SaveAsShare(getActivity());
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View fastView=inflater.inflate(R.layout.fragment_register_fast, null);
		et_username = (EditText) fastView.findViewById(R.id.etf_username);
		et_password = (EditText) fastView.findViewById(R.id.etf_password);
		et_email = (EditText) fastView.findViewById(R.id.etf_email);
		et_nick = (EditText) fastView.findViewById(R.id.etf_nick);
		tv_dialog_sex = (TextView) fastView.findViewById(R.id.tv_dialog_sex);
		rl_dialog_sex = (RelativeLayout) fastView.findViewById(R.id.rl_dialog_sex);
		rl_dialog_sex.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new dialog is built on each tap and given tv_dialog_sex, the view whose text
				// register() later reads as the sex value.
				dialog = new DialogSexListR(getActivity(),tv_dialog_sex );
				dialog.showDialogSex();
			}
		});
		btn_register = (Button) fastView.findViewById(R.id.btnf_register);
		btn_register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				register();
			}
		});
		return fastView;
	}

	/**
	 * 注册
	 */
	private void register() {
		final String name = et_username.getText().toString();
		final String password = et_password.getText().toString();
		// et_email holds the second password entry: its text is compared with password below as
		// the confirmation.
		String pwd_again =et_email.getText().toString();
		final String sex=tv_dialog_sex.getText().toString();
		final String nick=et_nick.getText().toString();
		// Checks run in this order and only the first failing one shows a toast; for example name
		// "abc" is non-empty but shorter than 6, so the short-username toast appears and nothing
		// is sent.
		if (TextUtils.isEmpty(name)) {
			ShowToast(R.string.toast_error_username_null);
		}else if(name.length()<6){
			ShowToast(R.string.toast_error_username_short);
		}
		else if (TextUtils.isEmpty(nick)) {
			ShowToast(R.string.toast_error_nick_null);
		}else if (TextUtils.isEmpty(sex)) {
			ShowToast(R.string.toast_error_sex_null);
		}
		else if (TextUtils.isEmpty(password)) {
			ShowToast(R.string.toast_error_password_null);
		} else if (!pwd_again.equals(password)) {
			ShowToast(R.string.toast_error_comfirm_password);
		} else {
			// The progress view is shown only once every check passes, and it is hidden in both
			// signUp callbacks.
			final ProgressBlack progress=new ProgressBlack(getActivity(), "正在注册...");
			progress.showProgress();
			User bu = new User();
			bu.setUsername(name);
			bu.setNick(nick);
			bu.setPassword(password);
			bu.setSex(sex);
			bu.setLocation1("1");
			bu.signUp(getActivity(), new SaveListener() {
				@Override
				public void onSuccess() {
					progress.hideProgress();
					// Login starts before the broadcast is sent; the broadcast announces the
					// finished registration to any receiver registered for that action.
					login2Main(name,password);
					getActivity().sendBroadcast(
							new Intent("register.success.finish"));
				}

				@Override
				public void onFailure(int arg0, String arg1) {
					ShowToast("您的网络好像有问题啊");
					progress.hideProgress();
				}
			});
		}
	}
	/**
	 * Opens its own progress view, separate from the one in register(). On success the credentials
	 * are saved, MainActivity is started, and both the host activity and the static
	 * LoginActivity.loginActivity are finished; on failure only a toast is shown and the user
	 * stays on this screen.
	 */
	private void login2Main(final String name,final String password) {
		final ProgressBlack progress=new ProgressBlack(getActivity(), "正在登陆...");
		progress.showProgress();
		final UserModel userModel=UserModel.getInstance();
		userModel.login(name, password, new LogInListener<User>() {
			@Override
			public void done(User user, BmobException e) {
				progress.hideProgress();
				if(e==null){
					sas.setName(name);
					sas.setPassword(password);
					Intent intent=new Intent(getActivity(),MainActivity.class);
					startActivity(intent);
					getActivity().finish();
					LoginActivity.loginActivity.finish();
				}else{
					ShowToast("登录失败");
				}
			}
		});
	}

}
