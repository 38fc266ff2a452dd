/*
 * Shows the settings screen for the signed-in Bmob user: avatar and name at the top, rows that
 * open the photo, profile, feedback, share and update screens, and a logout button. On creation it
 * asks the Bmob backend for an AppVersion record to decide whether to show a new-version badge.
 * Tapping the refresh row asks again and, once an answer or failure arrives, opens either a forced
 * update or UpdateActivity. The photo screen is started for a result so that a changed avatar URL
 * can be shown at once.
 */
package find.com.findyou.findyou.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.GetListener;
import cn.bmob.v3.update.AppVersion;
import cn.bmob.v3.update.BmobUpdateAgent;

import find.com.findyou.R;
import find.com.findyou.findyou.CustomApplcation;
import find.com.findyou.findyou.data.User;
import find.com.findyou.findyou.service.MyLocationSendService;
import find.com.findyou.findyou.util.ImageLoaderUtils;
import find.com.findyou.findyou.util.SharePreferenceUtil;

/**
 * 设置
 */
public class SetActivity extends ActivityBase implements View.OnClickListener {
	CustomApplcation mApplication;
	RelativeLayout layout_info, layout_infoset_next, layout_infoset_refresh,
			layout_infoset_idea, layout_set_share;
	SharePreferenceUtil mSharedUtil;
	ImageView iv_update_true, iv_set_my_avator;
	Button btn_logout;
	TextView tv_set_name;
	private User user;
	/**
	 * Set to true only when the server version is higher than the installed versionCode, and never
	 * reset; showUpdate reads it to choose between a forced update and UpdateActivity.
	 */
	boolean hasNewVersion = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		mApplication = CustomApplcation.getInstance();
		mSharedUtil = mApplication.getSpUtil();
		user = BmobUser.getCurrentUser(this, User.class);

		initTopBarForLeft("设置");
		initView();
	}

	private void initView() {
		layout_info = (RelativeLayout) findViewById(R.id.layout_info);
		layout_infoset_next = (RelativeLayout) findViewById(R.id.layout_infoset_next);
		layout_infoset_next.setOnClickListener(this);
		layout_infoset_refresh = (RelativeLayout) findViewById(R.id.layout_infoset_refresh);
		layout_infoset_refresh.setOnClickListener(this);
		layout_infoset_idea = (RelativeLayout) findViewById(R.id.layout_infoset_idea);
		layout_set_share = (RelativeLayout) findViewById(R.id.layout_set_share);
		layout_set_share.setOnClickListener(this);
		iv_update_true = (ImageView) findViewById(R.id.iv_update_true);
		layout_infoset_idea.setOnClickListener(this);
		iv_set_my_avator = (ImageView) findViewById(R.id.iv_set_my_avator);
		tv_set_name = (TextView) findViewById(R.id.tv_set_name);
		layout_info.setOnClickListener(this);
		btn_logout = (Button) findViewById(R.id.btn_logout);
		btn_logout.setOnClickListener(this);
		initData();
		// Initial check with open false: it can reveal the badge but never opens a screen.
		isUpdate(false);
	}

	private void initData() {
		// The avatar load is skipped when the user has no avatar URL; the name is set either way.
		if (user.getAvatar() != null) {
			ImageLoaderUtils.loadNetImage(this, iv_set_my_avator,
					user.getAvatar());
		}
		tv_set_name.setText(user.getUsername());
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.layout_info:// 个人头像资料
			Intent intent = new Intent(SetActivity.this, PhotoActivity.class);
			intent.putExtra("from", "me");
			intent.putExtra("userName", user.getUsername());
			intent.putExtra("userID", user.getObjectId());
			// Request code 9 is matched in onActivityResult to pick up the new avatar URL.
			startActivityForResult(intent, 9);
			break;
		case R.id.layout_infoset_next:// 个人资料
			Intent nextIntent = new Intent(SetActivity.this,
					SetInfoNextActivity.class);
			startActivity(nextIntent);
			break;
		case R.id.layout_infoset_refresh:
			isUpdate(true);
			break;
		case R.id.layout_infoset_idea:
			Intent idea = new Intent(SetActivity.this, IdeaActivity.class);
			startActivity(idea);
			break;
		case R.id.layout_set_share:
			Intent intentShare = new Intent(Intent.ACTION_SEND);
			intentShare.setType("text/plain");
			String msg = "我正在寻你啊，快来下载吧" + "";
			intentShare.putExtra(Intent.EXTRA_TEXT, msg + "");

			intentShare = Intent.createChooser(intentShare, "选择分享");
			startActivity(intentShare);
			break;
		case R.id.btn_logout:

			CustomApplcation.getInstance().logout();

			// The login screen starts in a new task, so that no screen of the ended session stays
			// behind it. The location service is stopped after logout.
			finish();
			startActivity(new Intent(SetActivity.this, LoginActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
			Intent service = new Intent(this, MyLocationSendService.class);
			stopService(service);
			break;

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 9:
				// Reads the "result" extra returned by the photo screen; the image is reloaded
				// only when that URL differs from the avatar cached in user.
				String url = data.getExtras().getString("result");
				if (!url.equals(user.getAvatar())) {

					ImageLoaderUtils.loadNetImage(this, iv_set_my_avator, url);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Called from isUpdate only when open is true, after the version query has answered or failed.
	 */
	private void showUpdate() {
		if (hasNewVersion) {
			BmobUpdateAgent.forceUpdate(SetActivity.this);
		} else {
			Intent updateIntent = new Intent(SetActivity.this,
					UpdateActivity.class);
			startActivity(updateIntent);
		}
	}

	// 检查是否有新版本；open为true时(点了检查更新)，回答到了再打开更新或UpdateActivity
	private void isUpdate(final boolean open) {
		BmobQuery<AppVersion> query = new BmobQuery<AppVersion>();
		// 判断是否有更新
		query.getObject(this, "iPryZZZc", new GetListener<AppVersion>() {

			@Override
			public void onSuccess(AppVersion object) {

				// If the package lookup fails, the badge stays hidden and the flag unchanged, but
				// a requested update screen still opens.
				PackageManager manager = getPackageManager();
				try {
					PackageInfo info = manager.getPackageInfo(getPackageName(),
							0);
					int version = info.versionCode;

					// Server version_i is compared with the installed versionCode. For example, 5
					// against 4 shows the badge and sets hasNewVersion.
					if (object.getVersion_i() > version) {
						iv_update_true.setVisibility(View.VISIBLE);
						hasNewVersion = true;
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				if (open) {
					showUpdate();
				}
			}

			@Override
			public void onFailure(int errorCode, String errorNumer) {
				// On failure hasNewVersion keeps its last value, so the tap opens UpdateActivity
				// unless an earlier check already found a newer version.
				if (open) {
					showUpdate();
				}
			}
		});
	}
}
