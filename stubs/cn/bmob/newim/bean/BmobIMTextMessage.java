// Stands in for cn.bmob.newim.bean.BmobIMTextMessage (Bmob NewIM): a text message.
package cn.bmob.newim.bean;

public class BmobIMTextMessage extends BmobIMMessage {

    private static final long serialVersionUID = 1L;

    public BmobIMTextMessage() {
        msgType = BmobIMMessageType.TEXT.getType();
    }
}
