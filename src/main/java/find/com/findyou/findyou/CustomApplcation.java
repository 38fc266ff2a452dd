/*
 * Application object that records itself as a static instance on creation and sets up the image
 * loader. It then serves as the shared context for settings, the in-memory friend map and logout.
 * Other classes reach it through getInstance, so none of them can use it before onCreate has run.
 */
package find.com.findyou.findyou;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import cn.bmob.newim.BmobIM;
import cn.bmob.v3.BmobUser;

import com.nostra13.universalimageloader.core.ImageLoader;

import find.com.findyou.findyou.data.Friend;
import find.com.findyou.findyou.util.CircleImageConfig;
import find.com.findyou.findyou.util.SaveAsShare;
import find.com.findyou.findyou.util.SharePreferenceUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用入口：图片加载、设置、好友缓存和退出登录
 */
public class CustomApplcation extends Application {

	/**
	 * Null until onCreate assigns it; getMyProcessName dereferences it directly.
	 */
	private static CustomApplcation mInstance;
	private SharePreferenceUtil mSpUtil;
	private Map<String, Friend> contactList = new HashMap<String, Friend>();

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		ImageLoader.getInstance().init(CircleImageConfig.getConfig(this));
	}

	public static CustomApplcation getInstance() {
		return mInstance;
	}

	/**
	 * 当前进程的名字
	 */
	public static String getMyProcessName() {
		// Matches this process's pid against the running processes and returns null when no entry
		// matches.
		ActivityManager am = (ActivityManager) mInstance.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
			if (info.pid == android.os.Process.myPid()) {
				return info.processName;
			}
		}
		return null;
	}

	/**
	 * Created lazily on the first call; synchronized so two threads cannot each build their own
	 * instance.
	 */
	public synchronized SharePreferenceUtil getSpUtil() {
		if (mSpUtil == null) {
			mSpUtil = new SharePreferenceUtil(this, "findyou_sharedinfo");
		}
		return mSpUtil;
	}

	/**
	 * 好友缓存，不为null
	 */
	public Map<String, Friend> getContactList() {
		return contactList;
	}

	/**
	 * 退出登录：断开聊天，清空好友缓存和保存的密码(启动页据此自动登录)
	 */
	public void logout() {
		// Logs out the cloud user first, then drops the chat connection, then forgets cached
		// friends and the stored password.
		BmobUser.logOut(this);
		BmobIM.getInstance().disConnect();
		contactList.clear();
		new SaveAsShare(this).setPassword("");
	}
}
