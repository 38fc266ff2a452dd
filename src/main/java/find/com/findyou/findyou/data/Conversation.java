/*
 * Abstract base for entries in a conversation list. It stores the id, name and type, while
 * subclasses supply the unread count, avatar, last message content and time, and click handlers.
 * Equality and hashing combine id and type. The natural ordering sorts by last message time,
 * newest first.
 */
package find.com.findyou.findyou.data;

import android.content.Context;

import cn.bmob.newim.bean.BmobIMConversationType;

import java.io.Serializable;

public abstract class Conversation implements Serializable, Comparable<Object> {


	private static final long serialVersionUID = 1L;
	protected BmobIMConversationType cType;// 会话类型
	protected String cId;// 会话id
	protected String cName;// 会话名称
	/**
	 * 获取会话名称
	 */
	public String getcName() {
		return cName;
	}
	public String getcId(){
		return cId;
	}
	public void setcName(String name){
		cName=name;
	}
	public void setcType(BmobIMConversationType type){
		cType=type;
	}
	public void setcId(String id){
		cId=id;
	}


	/**
	 * 获取消息未读数
	 */
	public abstract int getUnReadCount();

	/**
	 * 获取会话头像
	 */
	public abstract Object getAvatar();

	/**
	 * 将所有消息标为已读
	 */
	public abstract void readAllMessages();

	/**
	 * 最后一条消息的内容
	 */
	public abstract String getLastMessageContent();

	/**
	 * 最后一条消息的时间
	 */
	public abstract long getLastMessageTime();

	public abstract void onClick(Context mContext,User user);

	public abstract void onLongClick(Context mContext,User user);

	/**
	 * 判断相等的方法必须是会话id和类型都相等
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Conversation that = (Conversation) o;

		// Throws NullPointerException if cId is null, so the id must be set before instances are
		// compared or placed in hash collections.
		if ((!cId.equals(that.cId))) return false;
		if (cType != that.cType) return false;

		return true;
	}

	/**
	 * 这里必须也要把类型也进行hashCode计算，要进行类型的区分
	 */
	@Override
	public int hashCode() {
		int result = cId.hashCode();
		result = 31 * result + cType.hashCode();
		return result;
	}

	@Override
	public int compareTo(Object another) {
		// Non-conversation arguments throw ClassCastException instead of being ordered.
		if (!(another instanceof Conversation)) {
			throw new ClassCastException();
		}
		Conversation anotherConversation = (Conversation) another;
		//按时间的降序来排
		long t = anotherConversation.getLastMessageTime() - getLastMessageTime();
		// Returns the sign rather than casting the long difference to int, which avoids overflow;
		// with this at 100 and another at 200, t = 100 gives 1, so the newer one sorts first.
		return t > 0 ? 1 : (t < 0 ? -1 : 0);
	}

}
