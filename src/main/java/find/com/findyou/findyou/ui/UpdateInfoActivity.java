package find.com.findyou.findyou.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.UpdateListener;

import find.com.findyou.R;
import find.com.findyou.findyou.data.User;
import find.com.findyou.findyou.view.HeaderLayout;
import find.com.findyou.findyou.view.ProgressBlackSmile;

/**
 * 修改昵称。SetMyInfoActivity在onResume里重新读取，返回后即显示新昵称
 */
public class UpdateInfoActivity extends ActivityBase {
	private EditText et_nick;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isFinishing()) {
			return;
		}
		setContentView(R.layout.activity_updateinfo);
		initTopBarForRightText("修改昵称", getString(R.string.save),
				new HeaderLayout.onRightImageButtonClickListener() {
					@Override
					public void onClick() {
						updateNick();
					}
				});
		et_nick = (EditText) findViewById(R.id.et_nick);
		if (me.getNick() != null) {
			et_nick.setText(me.getNick());
			et_nick.setSelection(et_nick.length());
		}
	}

	private void updateNick() {
		String nick = et_nick.getText().toString().trim();
		if (TextUtils.isEmpty(nick)) {
			ShowToast(R.string.toast_error_nick_null);
			return;
		}
		User user = BmobUser.getCurrentUser(this, User.class);
		user.setNick(nick);
		final ProgressBlackSmile progress = new ProgressBlackSmile(this, "修改中...");
		progress.showProgress();
		user.update(this, new UpdateListener() {
			@Override
			public void onSuccess() {
				progress.hideProgress();
				ShowToast("修改成功");
				hideSoftInputView();
				finish();
			}

			@Override
			public void onFailure(int code, String msg) {
				progress.hideProgress();
				ShowToast("修改失败：" + msg);
			}
		});
	}
}
