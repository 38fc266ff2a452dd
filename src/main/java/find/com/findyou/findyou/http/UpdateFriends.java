/*
 * Refreshes the locally stored friend records from the Bmob backend. findUsers asks UserModel for
 * the current friend relations and, on success, empties the local user table before starting one
 * getObject lookup per friend. Each lookup that succeeds copies the fetched user's avatar, nick,
 * id and username onto that Friend and saves it. The lookups run asynchronously and independently,
 * so rows come back one at a time, and a failed lookup leaves that friend out of the table.
 */
package find.com.findyou.findyou.http;

import android.content.Context;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.GetListener;

import find.com.findyou.findyou.UserModel;
import find.com.findyou.findyou.data.Friend;
import find.com.findyou.findyou.data.User;
import find.com.findyou.findyou.db.MyDbUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询好友，并更新本地保存的好友信息
 */
public class UpdateFriends {

	List<Friend> friends = new ArrayList<Friend>();

	UserModel userModel;
	MyDbUtils dbUtils;
	Context context;

	public UpdateFriends(Context context) {
		this.context = context;
		userModel = UserModel.getInstance();
		dbUtils = new MyDbUtils(context);
		friends.addAll(dbUtils.findFriends());
	}

	public void findUsers() {
		userModel.queryFriends(new FindListener<Friend>() {
			@Override
			public void onSuccess(List<Friend> arg0) {
				// The table is cleared only when the friend query succeeds, so a failed query
				// keeps the old rows.
				dbUtils.deleteAllUser();

				for (Friend f : arg0) {
					updateUsers(f);
				}
			}

			@Override
			public void onError(int arg0, String arg1) {
			}
		});
	}

	private void updateUsers(final Friend friend) {

		// 根据objectId查询好友的用户信息，再保存到本地
		BmobQuery<User> bmobQuery = new BmobQuery<User>();
		bmobQuery.getObject(context, friend.getFriendUser().getObjectId(),
				new GetListener<User>() {

					@Override
					public void onSuccess(User user) {
						friend.setAvatar(user.getAvatar());
						friend.setNick(user.getNick());
						friend.setObjectFriendId(user.getObjectId());
						friend.setFriendUser(user);
						friend.setRealName(friend.getRealName());
						friend.setUserName(user.getUsername());
						friend.setUserId(friend.getUser().getObjectId());

						dbUtils.saveUser(friend);
					}

					@Override
					public void onFailure(int code, String msg) {
					}
				});

	}

}
