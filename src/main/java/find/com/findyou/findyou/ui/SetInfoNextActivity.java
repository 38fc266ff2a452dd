package find.com.findyou.findyou.ui;

import android.content.Intent;
import android.os.Bundle;

/**
 * 设置里的"个人资料"：转到自己的资料页(SetMyInfoActivity的"me"模式)，那里改头像、昵称和性别
 */
public class SetInfoNextActivity extends ActivityBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 未登录时ActivityBase已转到登录页
		if (isFinishing()) {
			return;
		}
		Intent intent = new Intent(this, SetMyInfoActivity.class);
		intent.putExtra("from", "me");
		intent.putExtra("username", me.getUsername());
		intent.putExtra("userID", me.getObjectId());
		startActivity(intent);
		finish();
	}
}
