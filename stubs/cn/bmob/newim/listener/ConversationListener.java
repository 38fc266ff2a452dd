// Stands in for cn.bmob.newim.listener.ConversationListener (Bmob NewIM): the result of opening a conversation.
package cn.bmob.newim.listener;

import cn.bmob.newim.bean.BmobIMConversation;
import cn.bmob.v3.exception.BmobException;

public interface ConversationListener {
    void done(BmobIMConversation c, BmobException e);
}
