/*
 * Shows the user's own page: the avatar and entries that open the shop, settings, own activities,
 * wallet and activity screens. onCreate caches the logged-in Bmob user in me. onCreateView binds
 * the views and sends every click to a single onClick switch that starts the matching activity.
 * onResume re-reads the cached user and reloads the avatar when it differs from the one in me.
 */
package find.com.findyou.findyou.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.bmob.v3.BmobUser;

import find.com.findyou.R;
import find.com.findyou.findyou.config.BmobConstants;
import find.com.findyou.findyou.data.User;
import find.com.findyou.findyou.ui.ActionActivity;
import find.com.findyou.findyou.ui.MoneyActivity;
import find.com.findyou.findyou.ui.MyAdActivity;
import find.com.findyou.findyou.ui.PhotoActivity;
import find.com.findyou.findyou.ui.SetActivity;
import find.com.findyou.findyou.ui.ShopThingsActivity;
import find.com.findyou.findyou.util.ImageLoaderUtils;

/**
 * 我的Fragment
 *
 */
public class MyActionFragment extends Fragment implements View.OnClickListener {

	private RelativeLayout myaction_rl_shop;
	private RelativeLayout myaction_rl_set;
	private RelativeLayout myaction_rl_ad;
	private RelativeLayout myaction_rl_money;
	private Button myaction_rl_action;

	private ImageView myaction_iv_myworld; // 我的头像

	/**
	 * Read once in onCreate and never reassigned, so onResume always compares against the avatar
	 * from creation time.
	 */
	private User me;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 获取缓存的用户
		me = BmobUser.getCurrentUser(getActivity(), User.class);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_myaction, null);

		myaction_rl_shop = (RelativeLayout) view
				.findViewById(R.id.myaction_rl_shop);
		myaction_rl_set = (RelativeLayout) view
				.findViewById(R.id.myaction_rl_set);
		myaction_rl_ad = (RelativeLayout) view.findViewById(R.id.myaction_rl_ad);
		myaction_rl_money = (RelativeLayout) view
				.findViewById(R.id.myaction_rl_money);
		myaction_rl_action = (Button) view.findViewById(R.id.myaction_rl_action);
		myaction_iv_myworld = (ImageView) view
				.findViewById(R.id.myaction_iv_myworld);

		// me is dereferenced here, so it must have been loaded in onCreate.
		String avatar = me.getAvatar();
		setAvatar(avatar);
		
		myaction_rl_action.setOnClickListener(this);
		myaction_rl_money.setOnClickListener(this);
		myaction_rl_ad.setOnClickListener(this);
		myaction_rl_set.setOnClickListener(this);
		myaction_rl_shop.setOnClickListener(this);
		// 我的头像点击事件
		myaction_iv_myworld.setOnClickListener(this);

		return view;
	}

	/**
	 * A null or empty avatar shows the bundled location_header image; any other value is passed to
	 * ImageLoaderUtils as the image to load.
	 */
	private void setAvatar(String avatar) {
		if (avatar == null || avatar.equals("")) {
			myaction_iv_myworld.setImageResource(R.drawable.location_header);
		} else {
			ImageLoaderUtils
					.loadNetImage(getActivity(), myaction_iv_myworld, avatar);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The avatar opens PhotoActivity in "me" mode with this user's name and id, using
		// PHOTOACTIVITY_FINISH as the request code.
		case R.id.myaction_iv_myworld:
			Intent intent = new Intent(getActivity(), PhotoActivity.class);
			intent.putExtra("from", "me");
			intent.putExtra("userName", me.getUsername());
			intent.putExtra("userID", me.getObjectId());
			startActivityForResult(intent, BmobConstants.PHOTOACTIVITY_FINISH);
			break;
		case R.id.myaction_rl_shop:
			// 点击我的店铺，跳转
			Intent shopIntent = new Intent(getActivity(),
					ShopThingsActivity.class);
			// isOther=false opens the shop screen for the current user's own shop.
			shopIntent.putExtra("isOther", false);
			startActivity(shopIntent);
			break;
		case R.id.myaction_rl_set:
			// 点击设置跳转界面
			Intent setIntent = new Intent(getActivity(), SetActivity.class);
			startActivity(setIntent);
			break;
		case R.id.myaction_rl_ad:
			// 点击我的活动，跳转
			Intent intentAd = new Intent(getActivity(), MyAdActivity.class);
			// Passes the current user's objectId so that MyAdActivity shows this user's
			// activities.
			intentAd.putExtra("userId", me.getObjectId());
			startActivity(intentAd);
			break;
		case R.id.myaction_rl_money:
			// 点击我的钱包跳转至钱包界面
			Intent intentMoney = new Intent(getActivity(), MoneyActivity.class);
			startActivity(intentMoney);
			break;
		case R.id.myaction_rl_action:
			// 跳转到活动界面
			Intent actionIntent = new Intent(getActivity(),
					ActionActivity.class);
			startActivity(actionIntent);
			break;

		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// 获取缓存的用户
		User user = BmobUser.getCurrentUser(getActivity(), User.class);
		// With no avatar on the freshly read user, the image currently shown is kept.
		if (user.getAvatar() == null) {
			return;
		}
		// Because me keeps the creation-time avatar, every later resume reloads the image once the
		// avatar has changed.
		if (!user.getAvatar().equals(me.getAvatar())) {
			setAvatar(user.getAvatar());
		}
	}

}
