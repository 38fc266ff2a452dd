// Stands in for cn.bmob.newim.bean.BmobIMExtraMessage (Bmob NewIM): the base of the app's own message kinds, which
// override getMsgType() and isTransient(); content and extra map come from BmobIMMessage.
package cn.bmob.newim.bean;

public class BmobIMExtraMessage extends BmobIMMessage {

    private static final long serialVersionUID = 1L;
}
