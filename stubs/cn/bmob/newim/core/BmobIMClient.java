// Stands in for cn.bmob.newim.core.BmobIMClient (Bmob NewIM): the client handle passed to BmobIMConversation.obtain.
package cn.bmob.newim.core;

public class BmobIMClient {

    private static final BmobIMClient INSTANCE = new BmobIMClient();

    public static BmobIMClient getInstance() {
        return INSTANCE;
    }
}
