/*
 * Collects feedback text and sends it as a private Bmob IM text message to the fixed receiver
 * targetId. The screen closes only once the send succeeds; on failure it shows a toast and stays
 * open so the text can be sent again.
 */
package find.com.findyou.findyou.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.bmob.newim.bean.BmobIMConversation;
import cn.bmob.newim.bean.BmobIMConversationType;
import cn.bmob.newim.bean.BmobIMMessage;
import cn.bmob.newim.bean.BmobIMTextMessage;
import cn.bmob.newim.db.BmobIMDBManager;
import cn.bmob.newim.listener.MessageSendListener;
import cn.bmob.v3.exception.BmobException;

import find.com.findyou.R;
import find.com.findyou.findyou.view.CenterToast;

public class IdeaActivity extends ActivityBase {
	private Button btn_sendidea;
	private EditText et_idea;
	/**
	 * Receiver id that every feedback conversation is opened with.
	 */
	private static String targetId = "f13ab87210";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_idea);
		initTopBarForLeft("意见反馈");
		btn_sendidea = (Button) findViewById(R.id.btn_sendidea);
		et_idea = (EditText) findViewById(R.id.et_idea);
		btn_sendidea.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String idea = et_idea.getText().toString();
				// Empty text only shows a centered prompt; other text goes to targetId as a
				// text message.
				if (TextUtils.isEmpty(idea)) {
					CenterToast.centerToast(IdeaActivity.this, "还是说点什么吧");
				} else {
					sendIdea(idea);
				}
			}
		});

	}

	private void sendIdea(String idea) {
		// The local IM database is opened for the logged-in user's object id, and a private
		// conversation with targetId titled "意见反馈" is fetched or created there before the message
		// is sent.
		BmobIMDBManager manager = BmobIMDBManager.getInstance(me.getObjectId());
		BmobIMConversation conversation = manager.getOrCreateConversation(new BmobIMConversation(
				BmobIMConversationType.PRIVATE.getValue(), targetId, "意见反馈", null, true), null);
		BmobIMTextMessage message = new BmobIMTextMessage();
		message.setContent(idea);
		conversation.sendMessage(message, new MessageSendListener() {
			@Override
			public void done(BmobIMMessage msg, BmobException e) {
				if (e != null) {
					ShowToast("发送失败");
				} else {
					ShowToast("发送成功");
					finish();
				}
			}
		});
	}
}
