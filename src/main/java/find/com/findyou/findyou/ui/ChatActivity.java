/*
 * Runs in one of three modes chosen in onCreate from intent extras: a single private chat, the
 * new-friend request list, or the recent-conversation list. The field c decides between chat and
 * recent mode. adapter is non-null only in those two modes, and that check gates receiver
 * registration in onResume and onPause. refresh reloads either the conversation's messages or the
 * recent list, and resume, incoming messages and send callbacks all end there.
 */
package find.com.findyou.findyou.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.bmob.newim.BmobIM;
import cn.bmob.newim.bean.BmobIMConversation;
import cn.bmob.newim.bean.BmobIMExtraMessage;
import cn.bmob.newim.bean.BmobIMMessage;
import cn.bmob.newim.bean.BmobIMTextMessage;
import cn.bmob.newim.bean.BmobIMUserInfo;
import cn.bmob.newim.core.BmobIMClient;
import cn.bmob.newim.event.MessageEvent;

import find.com.findyou.R;
import find.com.findyou.findyou.MyMessageReceiver;
import find.com.findyou.findyou.adapter.NewFriendAdapter;
import find.com.findyou.findyou.base.BaseListAdapter;
import find.com.findyou.findyou.base.ViewHolder;
import find.com.findyou.findyou.config.BmobConstants;
import find.com.findyou.findyou.data.Conversation;
import find.com.findyou.findyou.data.NewFriendConversation;
import find.com.findyou.findyou.data.PrivateConversation;
import find.com.findyou.findyou.data.User;
import find.com.findyou.findyou.db.NewFriend;
import find.com.findyou.findyou.db.NewFriendManager;
import find.com.findyou.findyou.util.FaceTextUtils;
import find.com.findyou.findyou.util.ImageLoaderUtils;
import find.com.findyou.findyou.util.TimeUtil;
import find.com.findyou.findyou.view.dialog.DialogChatList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 聊天。extra "c"(会话，PhotoActivity)或 "user"(User，无 "c" 时，UnKnownActivity)：与对方聊天；
 * extra "newfriend"：新朋友的请求(同意)；都没有时：最近会话列表(好友页打开，含新朋友)。
 */
public class ChatActivity extends ActivityBaseBottom {

	/** 甜言消息 */
	public static class LoveMessage extends BmobIMExtraMessage {
		@Override
		public String getMsgType() {
			// The "love" type tag is what the chat adapter checks to choose the love font.
			return "love";
		}
	}

	private BmobIMConversation c;// null 时为最近会话列表
	private String title;
	private Typeface loveFont;
	private ListView lv_chat;
	private BaseListAdapter<?> adapter;
	private final List<Conversation> recent = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the base class already finished this activity during its onCreate, no views are
		// built.
		if (isFinishing()) {
			return;
		}
		setContentView(R.layout.activity_chat);
		lv_chat = (ListView) findViewById(R.id.lv_chat);
		lv_chat.setEmptyView(findViewById(R.id.tv_chat_empty));
		// A "c" extra takes precedence. "user" is used only when "c" is absent, and it starts a
		// private conversation with that user's id, nick and avatar.
		c = (BmobIMConversation) getIntent().getSerializableExtra("c");
		Object u = getIntent().getSerializableExtra("user");
		if (c == null && u instanceof User) {
			User user = (User) u;
			c = BmobIM.getInstance().startPrivateConversation(
					new BmobIMUserInfo(user.getObjectId(), user.getNick(), user.getAvatar()), false, null);
		}
		// The "newfriend" flag wins over any conversation extra. This mode leaves adapter null, so
		// onResume and onPause skip the receiver swap and refresh never runs.
		if (getIntent().getBooleanExtra("newfriend", false)) {
			initTopBarForLeft("新朋友");
			findViewById(R.id.ll_chat_bottom).setVisibility(View.GONE);
			lv_chat.setAdapter(new NewFriendAdapter(this, NewFriendManager.getInstance(this).getAllNewFriend()));
		} else if (c == null) {
			initRecent();
		} else {
			initChat();
		}
	}

	/** 最近会话：点击进入聊天或新朋友 */
	private void initRecent() {
		initTopBarForLeft("最近会话");
		findViewById(R.id.ll_chat_bottom).setVisibility(View.GONE);
		adapter = new BaseListAdapter<Conversation>(this, recent) {
			@Override
			public View bindView(int position, View v, ViewGroup parent) {
				if (v == null) {
					v = mInflater.inflate(R.layout.item_chat, null);
				}
				Conversation pc = list.get(position);
				ImageView iv = ViewHolder.get(v, R.id.iv_chat_avatar);
				iv.setVisibility(View.VISIBLE);
				ImageLoaderUtils.loadNetImage(mContext, iv, (String) pc.getAvatar());
				int unread = pc.getUnReadCount();
				((TextView) ViewHolder.get(v, R.id.tv_chat_name)).setText(pc.getcName() + "  "
						+ TimeUtil.getDescriptionTimeFromTimestamp(pc.getLastMessageTime() * 1000)
						+ (unread > 0 ? "  未读" + unread : ""));
				((TextView) ViewHolder.get(v, R.id.tv_chat_content))
						.setText(FaceTextUtils.toSpannableString(mContext, pc.getLastMessageContent()));
				return v;
			}
		};
		lv_chat.setAdapter(adapter);
		// Clicks index into recent directly, which works because the adapter is built over that
		// same list instance.
		lv_chat.setOnItemClickListener((parent, view, position, id) -> {
			Conversation pc = recent.get(position);
			Intent intent = new Intent(this, ChatActivity.class);
			// The new-friend entry opens a fresh ChatActivity in new-friend mode; other entries
			// start a private conversation from the stored id, name and avatar.
			if (pc instanceof NewFriendConversation) {
				intent.putExtra("newfriend", true);
			} else {
				intent.putExtra("c", BmobIM.getInstance().startPrivateConversation(
						new BmobIMUserInfo(pc.getcId(), pc.getcName(), (String) pc.getAvatar()), false, null));
			}
			startAnimActivity(intent);
		});
	}

	/** 聊天：消息旧的在上；点击大字显示，长按复制或删除；发送文字、表情、甜言 */
	private void initChat() {
		// Wraps the passed conversation with the IM client so it can send messages and update its
		// local cache.
		c = BmobIMConversation.obtain(BmobIMClient.getInstance(), c);
		title = new PrivateConversation(c, this).getcName();
		initTopBarForLeft(title);
		initBottomView();
		loveFont = Typeface.createFromAsset(getAssets(), "chatlove_text_type.ttf");
		// Stacking from the bottom keeps the newest message, which is the last row, in view.
		lv_chat.setStackFromBottom(true);
		adapter = new BaseListAdapter<BmobIMMessage>(this, c.getMessages()) {
			@Override
			public void notifyDataSetChanged() {
				// Re-reads the message list on every notify, so rows reflect the conversation's
				// current list after updateLocalCache or a deletion.
				list = c.getMessages();
				super.notifyDataSetChanged();
			}

			@Override
			public Object getItem(int position) {
				// Rows are reversed so row 0 is the oldest message: with 3 messages, position 0
				// reads index 2 and position 2 reads index 0.
				return list.get(list.size() - 1 - position);// 会话里新的在前
			}

			@Override
			public View bindView(int position, View v, ViewGroup parent) {
				if (v == null) {
					v = mInflater.inflate(R.layout.item_chat, null);
				}
				BmobIMMessage m = (BmobIMMessage) getItem(position);
				// A message is drawn as the user's own, aligned to the end, when its sender id
				// equals the current user's object id. Otherwise it is aligned to the start under
				// the conversation title.
				boolean mine = me.getObjectId().equals(m.getFromId());
				((LinearLayout) ViewHolder.get(v, R.id.ll_chat_text)).setGravity(mine ? Gravity.END : Gravity.START);
				((TextView) ViewHolder.get(v, R.id.tv_chat_name)).setText((mine ? "我" : title) + "  "
						+ TimeUtil.getDescriptionTimeFromTimestamp(m.getCreateTime()));
				TextView tv = ViewHolder.get(v, R.id.tv_chat_content);
				tv.setTypeface("love".equals(m.getMsgType()) ? loveFont : Typeface.DEFAULT);
				tv.setText(FaceTextUtils.toSpannableString(mContext, m.getContent()));
				return v;
			}
		};
		lv_chat.setAdapter(adapter);
		lv_chat.setOnItemClickListener((parent, view, position, id) -> {
			Intent intent = new Intent(this, BigTextActivity.class);
			// Uses the adapter's reversed getItem, so the message shown large is the one in the
			// clicked row.
			intent.putExtra("content", ((BmobIMMessage) adapter.getItem(position)).getContent());
			startActivity(intent);
		});
		lv_chat.setOnItemLongClickListener((parent, view, position, id) -> {
			final BmobIMMessage m = (BmobIMMessage) adapter.getItem(position);
			new DialogChatList(this) {
				@Override
				protected void onDialogDeleteListener() {
					// The message is removed from the conversation's message list, and the adapter
					// re-reads that list on notify.
					c.getMessages().remove(m);
					adapter.notifyDataSetChanged();
				}
			}.showDialogchat(m.getContent());
			// Returning true consumes the long press, so the item click does not also fire.
			return true;
		});
		btn_discuss_send.setOnClickListener(v -> {
			String text = edit_discuss_comment.getText().toString();
			// Whitespace-only input is rejected, but non-blank text is sent untrimmed.
			if (TextUtils.isEmpty(text.trim())) {
				ShowToast("请输入内容");
				return;
			}
			BmobIMTextMessage msg = new BmobIMTextMessage();
			msg.setContent(text);
			send(msg);
			// The input is cleared immediately, before the send result arrives.
			edit_discuss_comment.setText("");
		});
		findViewById(R.id.btn_chat_love).setOnClickListener(v -> startActivityForResult(
				new Intent(this, ChatLoveActivity.class), BmobConstants.CHATLOVE_FINISH));
	}

	private void send(BmobIMMessage msg) {
		c.sendMessage(msg, (m, e) -> {
			if (e != null) {
				ShowToast("发送失败");
			}
			// Refresh runs after both success and failure.
			refresh();
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The text chosen in ChatLoveActivity comes back in the "result" extra and is sent as a
		// love message.
		if (requestCode == BmobConstants.CHATLOVE_FINISH && resultCode == RESULT_OK && data != null) {
			LoveMessage msg = new LoveMessage();
			msg.setContent(data.getStringExtra("result"));
			send(msg);
		}
	}

	/** 在前台时收到消息就刷新；离开时换回普通的接收者 */
	@Override
	protected void onResume() {
		super.onResume();
		if (adapter == null) {
			return;
		}
		// While this screen is in front, incoming messages go through the normal receiver and then
		// refresh it.
		BmobIM.registerDefaultMessageHandler(new MyMessageReceiver(getApplicationContext()) {
			@Override
			public void onMessageReceive(MessageEvent event) {
				super.onMessageReceive(event);
				refresh();
			}
		});
		refresh();
	}

	@Override
	protected void onPause() {
		if (adapter != null) {
			// Restores a plain receiver, so messages arriving while the user is away are handled
			// without touching this activity's views.
			BmobIM.registerDefaultMessageHandler(new MyMessageReceiver(getApplicationContext()));
		}
		super.onPause();
	}

	/** 重读消息(并标为已读)或最近会话 */
	private void refresh() {
		if (c != null) {
			c.updateLocalCache();
		} else {
			recent.clear();
			for (BmobIMConversation conversation : BmobIM.getInstance().loadAllConversation()) {
				recent.add(new PrivateConversation(conversation, this));
			}
			List<NewFriend> requests = NewFriendManager.getInstance(this).getAllNewFriend();
			if (!requests.isEmpty()) {
				// All pending requests appear as one entry built from the first request.
				NewFriendConversation nfc = new NewFriendConversation(requests.get(0));
				nfc.setcName("新朋友");
				recent.add(nfc);
			}
			// The order comes from Conversation's own comparison.
			Collections.sort(recent);
		}
		adapter.notifyDataSetChanged();
	}
}
