/*
 * Message of type "add" marked transient; MyMessageReceiver matches this exact type string to
 * store a new-friend request.
 */
package find.com.findyou.findyou.data;

import cn.bmob.newim.bean.BmobIMExtraMessage;

/**
 * 添加好友请求消息(暂态)，extra: name, avatar, uid(请求者)
 */
public class AddFriendMessage extends BmobIMExtraMessage {

    @Override
    public String getMsgType() {
        return "add";
    }

    @Override
    public boolean isTransient() {
        return true;
    }
}
