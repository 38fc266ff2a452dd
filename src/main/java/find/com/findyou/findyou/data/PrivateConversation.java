/*
 * Adapts a Bmob IM conversation to the Conversation base. The constructor fixes the type and id
 * from it, picks a display name, and caches the first message of its list. The getters then derive
 * preview text, time in seconds and avatar from that cached data. The unread count is queried from
 * BmobIM on each call.
 */
package find.com.findyou.findyou.data;

import android.content.Context;
import android.text.TextUtils;

import cn.bmob.newim.BmobIM;
import cn.bmob.newim.bean.BmobIMConversation;
import cn.bmob.newim.bean.BmobIMConversationType;
import cn.bmob.newim.bean.BmobIMMessage;
import cn.bmob.newim.bean.BmobIMMessageType;

import find.com.findyou.findyou.util.ListUtil;

import java.util.List;

public class PrivateConversation extends Conversation {

	private static final long serialVersionUID = 1L;
	private BmobIMConversation conversation;
	private BmobIMMessage lastMsg;

	public PrivateConversation(BmobIMConversation conversation, final Context mContext) {
		super();
		this.conversation = conversation;
		this.cType= BmobIMConversationType.setValue(conversation.getConversationType());
		this.cId=conversation.getConversationId();
		ListUtil listUtils = new ListUtil(mContext);
		// Name priority: the name ListUtil returns for this id, else the conversation title, else
		// the id itself when the title is null or empty.
		if (listUtils.isRealName(cId)) {
			this.cName = listUtils.getRealName(cId);
		}else{
			this.cName=conversation.getConversationTitle();
			if(TextUtils.isEmpty(cName)){
				this.cName=cId;
			}
		}
		List<BmobIMMessage> msgs = conversation.getMessages();
		if(msgs!=null && msgs.size()>0){
			// Index 0 is treated as the most recent message; with no messages lastMsg stays null,
			// and the getters fall back accordingly.
			lastMsg=msgs.get(0);
		}
	}





	@Override
	public void readAllMessages() {

		conversation.updateLocalCache();
	}

	@Override
	public Object getAvatar() {
		if (cType== BmobIMConversationType.PRIVATE) {
			String url=conversation.getConversationIcon();
			// An empty icon string becomes null, so callers need only test for null.
			if(TextUtils.isEmpty(url)){
				url=null;
			}
			return url;
		} else {
			return null;
		}
	}

	@Override
	public String getLastMessageContent() {
		String msg = "";
		if (lastMsg != null) {
			msg = lastMsg.getContent();
			// Text and agree messages show raw content. Image, voice and love types get bracketed
			// labels, and any other type gets a fixed unknown label. With no cached message the
			// result is an empty string.
			if (lastMsg.getMsgType().equals(BmobIMMessageType.TEXT.getType())
					||lastMsg.getMsgType().equals("agree")
					) {
				msg = lastMsg.getContent();
			} else if (lastMsg.getMsgType().equals(BmobIMMessageType.IMAGE.getType())) {
				msg = "[图片]";
			} else if (lastMsg.getMsgType().equals(BmobIMMessageType.VOICE.getType())) {
				msg = "[语音]";
			} else if (lastMsg.getMsgType().equals("love")) {
				msg = "[甜言]";
			}else{
				msg = "未知";
			}
		}
		return msg;
	}

	@Override
	public long getLastMessageTime() {
		if(lastMsg!=null){
			// Milliseconds divided by 1000 give seconds; 1500 ms yields 1, so messages within the
			// same second compare as equal.
			return lastMsg.getCreateTime()/1000;
		}else{
			return conversation.getUpdateTime()/1000;
		}
	}

	@Override
	public int getUnReadCount() {
		long count = BmobIM.getInstance().getUnReadCount(conversation.getConversationId());
		// Narrowing the long count to int keeps only its low 32 bits.
		return (int) count;
	}


	@Override
	public void onClick(Context mContext,User user) {
	}

	@Override
	public void onLongClick(Context mContext,User user) {


	}
}
