// Stands in for cn.bmob.newim.listener.BmobIMMessageHandler (Bmob NewIM): the default handler of received messages.
package cn.bmob.newim.listener;

import cn.bmob.newim.event.MessageEvent;

public abstract class BmobIMMessageHandler {

    public abstract void onMessageReceive(MessageEvent event);
}
