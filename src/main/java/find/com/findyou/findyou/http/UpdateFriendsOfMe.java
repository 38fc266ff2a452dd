package find.com.findyou.findyou.http;

import android.content.Context;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.FindListener;

import find.com.findyou.findyou.UserModel;
import find.com.findyou.findyou.data.Friend;
import find.com.findyou.findyou.data.User;
import find.com.findyou.findyou.db.FriendOfMe;
import find.com.findyou.findyou.db.MyDbUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询好友关系，并更新本地保存的FriendOfMe记录
 */
public class UpdateFriendsOfMe {

	List<String> users = new ArrayList<String>();

	UserModel userModel;
	MyDbUtils dbUtils;
	Context context;

	private User me;

	public UpdateFriendsOfMe(Context context) {
		this.context = context;
		userModel = UserModel.getInstance();
		dbUtils = new MyDbUtils(context);
		me = BmobUser.getCurrentUser(context, User.class);
	}

	/*
	 * 先查询我的好友，再根据其中的userId查询friend数据，避免获取全部friend数据
	 */
	public void findFriendOfMe() {

		userModel.queryFriends(new FindListener<Friend>() {
			@Override
			public void onSuccess(List<Friend> arg0) {
				for (Friend f : arg0) {
					// Collects the user id of every friend of the current user.
					users.add(f.getFriendObjectId());
				}
				// findNow runs only after all ids are collected. The list is never cleared, so
				// repeated calls add duplicate ids.
				findNow();
			}

			@Override
			public void onError(int arg0, String arg1) {

			}
		});

	}

	public void findNow() {
		BmobQuery<Friend> query1 = new BmobQuery<Friend>();
		// The query matches relations created by those owners.
		query1.addWhereContainedIn("userId", users);

		BmobQuery<Friend> query2 = new BmobQuery<Friend>();
		// The query matches relations whose friendUser is the current user taken at construction.
		query2.addWhereEqualTo("friendUser", me);

		List<BmobQuery<Friend>> listQuery = new ArrayList<BmobQuery<Friend>>();

		listQuery.add(query1);
		listQuery.add(query2);

		BmobQuery<Friend> andQuery = new BmobQuery<Friend>();
		andQuery.and(listQuery);

		andQuery.findObjects(context, new FindListener<Friend>() {
			@Override
			public void onSuccess(List<Friend> arg0) {
				// Existing FriendOfMe rows are deleted only when the query succeeds, so an error
				// leaves the old rows in place. Each match, a friend's relation to me, is then
				// stored with that friend's id and the friend's own sharing setting.
				dbUtils.deleteAllFriendOfMe();
				for (Friend f : arg0) {
					FriendOfMe friendO = new FriendOfMe();
					friendO.setFriend(f.getUser());
					friendO.setFriendId(f.getUser().getObjectId());
					friendO.setLocation(f.getLocation());
					dbUtils.saveFriendOfMe(friendO);
				}
			}

			@Override
			public void onError(int arg0, String arg1) {
			}
		});
	}
}
