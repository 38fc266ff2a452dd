/*
 * A started service that keeps a Baidu LocationClient running and uploads each fix as the
 * logged-in user's location on the Bmob backend. The static sendLocation is shared with
 * MainActivity, which calls it once for the first fix with its own listener.
 */
package find.com.findyou.findyou.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobGeoPoint;
import cn.bmob.v3.listener.UpdateListener;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import find.com.findyou.findyou.data.User;

/**
 * 不断定位，把当前用户的位置保存到服务器
 */
public class MyLocationSendService extends Service implements BDLocationListener {

	private LocationClient mLocClient;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		// Requests a fix every 1000 ms with GPS enabled and coordinates in bd09ll, and each fix
		// triggers an upload.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// Upload results are ignored, so a failed update is simply followed by the next fix's
		// upload.
		sendLocation(this, location, new UpdateListener() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onFailure(int code, String msg) {
			}
		});
	}

	/**
	 * 把定位到的位置保存为当前用户的位置；没有登录时不上传
	 */
	public static void sendLocation(Context context, BDLocation location, UpdateListener listener) {
		User me = BmobUser.getCurrentUser(context, User.class);
		if (location == null || me == null) {
			return;
		}
		User user = new User();
		// BmobGeoPoint takes longitude first, then latitude. A new User holding only the location
		// is updated under the current user's object id.
		user.setLocation(new BmobGeoPoint(location.getLongitude(), location.getLatitude()));
		user.update(context, me.getObjectId(), listener);
	}

	@Override
	public void onDestroy() {
		// Stops the periodic fixes, so no more uploads occur after the service is destroyed.
		mLocClient.stop();
		super.onDestroy();
	}
}
