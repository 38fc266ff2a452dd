// Stands in for cn.bmob.newim.listener.MessageSendListener (Bmob NewIM): the result of sending a message.
package cn.bmob.newim.listener;

import cn.bmob.newim.bean.BmobIMMessage;
import cn.bmob.v3.exception.BmobException;

public interface MessageSendListener {
    void done(BmobIMMessage msg, BmobException e);
}
