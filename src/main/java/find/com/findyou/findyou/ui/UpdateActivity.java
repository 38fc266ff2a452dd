/*
 * Shows the installed app's version name, read from the package manager's info for this package,
 * inside an up-to-date message.
 */
package find.com.findyou.findyou.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import find.com.findyou.R;

public class UpdateActivity extends ActivityBase {

	private TextView tv_version;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update);
		tv_version=(TextView) findViewById(R.id.tv_version);//当前版本
		PackageManager manager = this.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			String version = info.versionName;
			tv_version.setText("已最新     版本号" + version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

}
