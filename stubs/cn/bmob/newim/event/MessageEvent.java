// Stands in for cn.bmob.newim.event.MessageEvent (Bmob NewIM): a received message and the receiver's conversation.
package cn.bmob.newim.event;

import cn.bmob.newim.bean.BmobIMConversation;
import cn.bmob.newim.bean.BmobIMMessage;

public class MessageEvent {

    private final BmobIMMessage message;
    private final BmobIMConversation conversation;

    public MessageEvent(BmobIMMessage message, BmobIMConversation conversation) {
        this.message = message;
        this.conversation = conversation;
    }

    public BmobIMMessage getMessage() {
        return message;
    }

    public BmobIMConversation getConversation() {
        return conversation;
    }
}
