/*
 * Shows the locally saved friends and rebuilds the list whenever the fragment resumes or is shown
 * again. refresh reads friends through MyDbUtils, refills the application-wide contact map keyed
 * by each friend's user objectId, and puts a new UserAdapter in the static userAdapter field that
 * other screens use. Tapping a row opens PhotoActivity for that friend, and the header links open
 * recent chats and the bowl. UserAdapter.remove takes a friend out of the list, the local table
 * and the contact map together.
 */
package find.com.findyou.findyou.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import find.com.findyou.R;
import find.com.findyou.findyou.CustomApplcation;
import find.com.findyou.findyou.base.BaseListAdapter;
import find.com.findyou.findyou.base.ViewHolder;
import find.com.findyou.findyou.data.Friend;
import find.com.findyou.findyou.data.User;
import find.com.findyou.findyou.db.MyDbUtils;
import find.com.findyou.findyou.ui.BowlActivity;
import find.com.findyou.findyou.ui.ChatActivity;
import find.com.findyou.findyou.ui.PhotoActivity;
import find.com.findyou.findyou.util.SaveAsShare;

import java.util.List;
import java.util.Map;

/**
 * 好友列表：本地保存的好友，显示备注名
 */
public class ContactFragment extends FragmentBase implements AdapterView.OnItemClickListener {

	/** 删除好友后由SetMyInfoActivity移除 */
	public static UserAdapter userAdapter;

	private ListView lv_contact;
	private TextView tv_contact_recent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_contact, null);
		lv_contact = (ListView) view.findViewById(R.id.lv_contact);
		lv_contact.setOnItemClickListener(this);
		tv_contact_recent = (TextView) view.findViewById(R.id.tv_contact_recent);
		tv_contact_recent.setOnClickListener(v -> startAnimActivity(new Intent(getActivity(), ChatActivity.class)));
		view.findViewById(R.id.tv_contact_bowl).setOnClickListener(
				v -> startAnimActivity(new Intent(getActivity(), BowlActivity.class)));
		return view;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Fragments switched by hide and show do not get onResume, so a fragment that becomes
		// visible again has to reload here.
		if (!hidden) {
			refresh();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	/**
	 * 从本地好友表读取好友，并更新好友缓存；有新朋友的请求时在最近会话上提示
	 */
	private void refresh() {
		// A pending friend-request flag from SaveAsShare adds a new-friend note to the
		// recent-chats link.
		tv_contact_recent.setText(new SaveAsShare(getActivity()).isNewFriend() ? "最近会话  有新朋友" : "最近会话");
		List<Friend> friends = new MyDbUtils(getActivity()).findFriends();
		Map<String, Friend> contacts = CustomApplcation.getInstance().getContactList();
		// Cleared before refilling so friends deleted elsewhere do not linger; if two rows share a
		// friend objectId, the later one wins.
		contacts.clear();
		for (Friend f : friends) {
			contacts.put(f.getFriendObjectId(), f);
		}
		// A new adapter on every refresh replaces the static reference, so calls to remove from
		// other screens act on the list currently shown.
		userAdapter = new UserAdapter(getActivity(), friends);
		lv_contact.setAdapter(userAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Friend friend = (Friend) userAdapter.getItem(position);
		Intent intent = new Intent(getActivity(), PhotoActivity.class);
		intent.putExtra("from", "other");
		intent.putExtra("userName", friend.getUserName());
		intent.putExtra("userID", friend.getFriendObjectId());
		// friendId is the Friend row's own objectId, while userID above is the friend's user
		// objectId.
		intent.putExtra("friendId", friend.getObjectId());
		startAnimActivity(intent);
	}

	public static class UserAdapter extends BaseListAdapter<Friend> {

		public UserAdapter(Context context, List<Friend> list) {
			super(context, list);
		}

		@Override
		public View bindView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_contact, null);
			}
			Friend friend = list.get(position);
			TextView tv_name = ViewHolder.get(convertView, R.id.tv_contact_name);
			// Shows the remark name when one is set, otherwise the friend's nick.
			tv_name.setText(TextUtils.isEmpty(friend.getRealName()) ? friend.getNick() : friend.getRealName());
			return convertView;
		}

		/**
		 * 移除该用户对应的好友(也从本地好友表)
		 */
		public void remove(User user) {
			// Matches by user objectId; only the first matching friend is removed.
			for (Friend f : list) {
				if (user.getObjectId().equals(f.getFriendObjectId())) {
					list.remove(f);
					new MyDbUtils(mContext).deleteOnUser(f);
					CustomApplcation.getInstance().getContactList().remove(user.getObjectId());
					// Leaving the loop right after the removal avoids continuing a for-each over a
					// list that was just modified, which would throw
					// ConcurrentModificationException.
					break;
				}
			}
			// Runs even when no friend matched, in which case it only redraws the unchanged rows.
			notifyDataSetChanged();
		}
	}
}
