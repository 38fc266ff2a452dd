/*
 * Hands control straight to SplashActivity: checkFirst starts it and finishes this activity before
 * the layout is even set. The next button repeats the same hand-off.
 */
package find.com.findyou.findyou.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import find.com.findyou.R;
import find.com.findyou.findyou.util.SaveAsShare;

public class FirstActivity extends Activity {
	private Button first_btn_next;
	private static String VERSION = "version";
	private SaveAsShare sas;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fullscreen flag is set before any content view so the window opens without a status
		// bar.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		checkFirst();
		setContentView(R.layout.activity_first);
		first_btn_next = (Button) findViewById(R.id.first_btn_next);
		first_btn_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FirstActivity.this, SplashActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * 直接跳转到启动页
	 */
	private void checkFirst() {
		Intent intent = new Intent(this, SplashActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Reads this package's versionCode from PackageManager, returning 0 when the lookup throws
	 * NameNotFoundException.
	 */
	private int getVersionNumber() {
		PackageManager pm = getPackageManager();
		int versioncode = 0;
		try {
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			versioncode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versioncode;
	}
}
