/*
 * Entry screen after login that redirects to LoginActivity when no user is cached. Otherwise it
 * wires six tab buttons to lazily created fragments and starts background work. The map tab is
 * shown only after the first location is uploaded or the friend query finishes, and current tracks
 * which tab is visible. The location, online and love services, the IM connection and two
 * friend-list sync tasks start on every creation.
 */
package find.com.findyou.findyou.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import cn.bmob.newim.BmobIM;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.UpdateListener;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

import find.com.findyou.R;
import find.com.findyou.findyou.UserModel;
import find.com.findyou.findyou.data.Friend;
import find.com.findyou.findyou.fragment.AboutMeFragment;
import find.com.findyou.findyou.fragment.ContactFragment;
import find.com.findyou.findyou.fragment.LocationFragment;
import find.com.findyou.findyou.fragment.MyActionFragment;
import find.com.findyou.findyou.fragment.NearFragment;
import find.com.findyou.findyou.fragment.PointFragment;
import find.com.findyou.findyou.http.UpdateFriends;
import find.com.findyou.findyou.http.UpdateFriendsOfMe;
import find.com.findyou.findyou.service.ChatLoveService;
import find.com.findyou.findyou.service.MyLocationSendService;
import find.com.findyou.findyou.service.OnlineService;

import java.util.List;

/**
 * 主页面：地图、附近、好友、关于我、关注、我的
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Tab button ids; each position matches the fragment that newTab creates for the same index.
	 */
	private static final int[] TABS = { R.id.main_tab_map, R.id.main_tab_near, R.id.main_tab_contact,
			R.id.main_tab_aboutme, R.id.main_tab_point, R.id.main_tab_mine };

	/**
	 * Fragments are created on first selection and then kept, indexed the same way as TABS.
	 */
	private Fragment[] fragments = new Fragment[TABS.length];
	/**
	 * -1 means no tab has been shown yet, so the first showTab has nothing to hide.
	 */
	private int current = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The return skips all setup below, so the main layout is never shown.
		if (me == null) {// 没有登录
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			return;
		}
		setContentView(R.layout.activity_main);
		for (int id : TABS) {
			findViewById(id).setOnClickListener(this);
		}
		if (me.getLocation() == null) {
			// Also reached for a logged-in user who has no stored location.
			firstLocation();
		} else {
			// 地图页要排除好友，而首次启动时本地好友表还是空的：先查到好友再建地图页
			UserModel.getInstance().queryFriends(new FindListener<Friend>() {
				@Override
				public void onSuccess(List<Friend> list) {
					showTab(0);
				}

				@Override
				public void onError(int code, String msg) {
					showTab(0);
				}
			});
		}
		startService(new Intent(this, MyLocationSendService.class));
		startService(new Intent(this, OnlineService.class));
		startService(new Intent(this, ChatLoveService.class));
		BmobIM.getInstance().connect(me.getObjectId(), null);
		new UpdateFriends(this).findUsers();
		new UpdateFriendsOfMe(this).findFriendOfMe();
	}

	/**
	 * 第一次进入app：先定位，位置保存后再显示地图
	 */
	private void firstLocation() {
		final LocationClient client = new LocationClient(this);
		client.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// Stopped on the first callback, so only one fix is taken.
				client.stop();
				// If the fix or the current user is null, sendLocation returns without calling
				// either callback, so no tab is shown and no toast appears.
				MyLocationSendService.sendLocation(MainActivity.this, location, new UpdateListener() {
					@Override
					public void onSuccess() {
						showTab(0);
					}

					@Override
					public void onFailure(int code, String msg) {
						// On failure only a toast is shown, and the map tab stays hidden.
						ShowToast("定位失败");
					}
				});
			}
		});
		client.start();
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < TABS.length; i++) {
			// Clicking main_tab_contact matches index 2 and shows ContactFragment.
			if (TABS[i] == v.getId()) {
				showTab(i);
			}
		}
	}

	/**
	 * 切换页面：隐藏当前的，显示(第一次时创建)选中的
	 */
	private void showTab(int index) {
		// Re-selecting the visible tab does nothing.
		if (index == current) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Hides the previous tab instead of removing it, so its fragment keeps its state.
		if (current >= 0) {
			ft.hide(fragments[current]);
			findViewById(TABS[current]).setSelected(false);
		}
		if (fragments[index] == null) {
			fragments[index] = newTab(index);
			ft.add(R.id.main_fl_content, fragments[index]);
		} else {
			ft.show(fragments[index]);
		}
		ft.commit();
		findViewById(TABS[index]).setSelected(true);
		current = index;
	}

	private Fragment newTab(int index) {
		switch (index) {
		case 0:
			return new LocationFragment();
		case 1:
			return new NearFragment();
		case 2:
			return new ContactFragment();
		case 3:
			return new AboutMeFragment();
		case 4:
			return new PointFragment();
		// Index 5, and any other value, falls through to MyActionFragment.
		default:
			return new MyActionFragment();
		}
	}
}
