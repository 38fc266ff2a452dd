/*
 * Message of type "agree", not transient so it stays in the conversation; MyMessageReceiver saves
 * the sender as a friend when this type arrives.
 */
package find.com.findyou.findyou.data;

import cn.bmob.newim.bean.BmobIMExtraMessage;

/**
 * 同意添加好友消息(存入会话)，extra: msg, uid(请求者), time(请求时间)
 */
public class AgreeAddFriendMessage extends BmobIMExtraMessage {

    @Override
    public String getMsgType() {
        return "agree";
    }

    @Override
    public boolean isTransient() {
        return false;
    }
}
