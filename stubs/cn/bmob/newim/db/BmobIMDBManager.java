// Stands in for cn.bmob.newim.db.BmobIMDBManager (Bmob NewIM's local store): a user's view on the relay's registry.
package cn.bmob.newim.db;

import cn.bmob.newim.bean.BmobIMConversation;

public class BmobIMDBManager {

    private final String uid;

    private BmobIMDBManager(String uid) {
        this.uid = uid;
    }

    public static BmobIMDBManager getInstance(String uid) {
        return new BmobIMDBManager(uid);
    }

    /** The registered conversation of this user like c, made when missing. */
    public BmobIMConversation getOrCreateConversation(BmobIMConversation c, DBQueryCallback callback) {
        BmobIMConversation stored = BmobIMConversation.open(uid, c.getConversationId(), c.getConversationTitle(), c.getConversationIcon());
        if (callback != null) callback.done(stored);
        return stored;
    }

    public interface DBQueryCallback {
        void done(BmobIMConversation conversation);
    }
}
