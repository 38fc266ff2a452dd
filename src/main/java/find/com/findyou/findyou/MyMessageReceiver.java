/*
 * Handles each incoming chat event by message type. An add request becomes a locally stored
 * new-friend record plus a flag, and handling stops there. An agree message saves a friend
 * relation for the sender through UserModel, then falls through like every other type to the title
 * step. That step fetches the sender's user record when the conversation has no title yet and
 * writes the nick and avatar back into it. Both network calls are asynchronous and ignore
 * failures.
 */
package find.com.findyou.findyou;

import android.content.Context;
import android.text.TextUtils;

import cn.bmob.newim.BmobIM;
import cn.bmob.newim.bean.BmobIMConversation;
import cn.bmob.newim.bean.BmobIMMessage;
import cn.bmob.newim.event.MessageEvent;
import cn.bmob.newim.listener.BmobIMMessageHandler;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.GetListener;
import cn.bmob.v3.listener.SaveListener;

import find.com.findyou.findyou.data.User;
import find.com.findyou.findyou.db.NewFriend;
import find.com.findyou.findyou.db.NewFriendManager;
import find.com.findyou.findyou.util.SaveAsShare;

import java.util.Map;

/**
 * 聊天消息的接收者，启动页注册：添加好友请求存为新朋友，同意消息加对方为好友，
 * 其他消息已存入会话(会话还没有对方的名字时补上)，打开的聊天页面自己刷新
 */
public class MyMessageReceiver extends BmobIMMessageHandler {

	private Context context;

	public MyMessageReceiver(Context context) {
		this.context = context;
	}

	@Override
	public void onMessageReceive(MessageEvent event) {
		BmobIMMessage msg = event.getMessage();
		if ("add".equals(msg.getMsgType())) {
			Map<String, Object> map = msg.getExtraMap();
			NewFriend friend = new NewFriend();
			friend.setUid((String) map.get("uid"));
			friend.setName((String) map.get("name"));
			friend.setAvatar((String) map.get("avatar"));
			friend.setMsg(msg.getContent());
			// Creation time is divided by 1000 in whole numbers, e.g. 1500000000123 becomes
			// 1500000000.
			friend.setTime(msg.getCreateTime() / 1000);
			friend.setStatus(0);
			NewFriendManager.getInstance(context).saveNewFriend(friend);
			// The stored new-friend flag is set only after the record has been saved.
			new SaveAsShare(context).setNewFriend(true);
			// Returning here means request messages skip the conversation-title lookup below.
			return;
		}
		if ("agree".equals(msg.getMsgType())) {
			User user = new User();
			// agreeAddFriend reads only the objectId, so the sender id alone is enough to build
			// this user.
			user.setObjectId(msg.getFromId());
			UserModel.getInstance().agreeAddFriend(user, new SaveListener() {
				@Override
				public void onSuccess() {
				}

				@Override
				public void onFailure(int code, String error) {
				}
			});
		}
		final BmobIMConversation c = event.getConversation();
		// Conversations that already have a title skip the lookup entirely.
		if (TextUtils.isEmpty(c.getConversationTitle())) {
			new BmobQuery<User>().getObject(context, msg.getFromId(), new GetListener<User>() {
				@Override
				public void onSuccess(User user) {
					c.setConversationTitle(user.getNick());
					c.setConversationIcon(user.getAvatar());
					// Persists the filled-in title and icon, so later events for this conversation
					// find the title set and skip the query.
					BmobIM.getInstance().updateConversation(c);
				}

				@Override
				public void onFailure(int code, String error) {
				}
			});
		}
	}
}
