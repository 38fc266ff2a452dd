/*
 * Keeps a per-user local store of received friend requests on top of xUtils DbUtils. getInstance
 * hands out one shared manager bound to whoever is logged in, and each manager opens a database
 * file named after that user. saveNewFriend adds or overwrites a row by requester uid,
 * getAllNewFriend returns every row newest first, and updateNewFriend rewrites only the status
 * column. DbException is printed and swallowed, so callers get no sign of a failed read or write.
 */
package find.com.findyou.findyou.db;

import android.content.Context;

import cn.bmob.v3.BmobUser;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import find.com.findyou.findyou.config.DbConfig;
import find.com.findyou.findyou.data.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 当前用户收到的添加好友请求(NewFriend)的本地存取，每个请求者(uid)一条
 */
public class NewFriendManager {

    /**
     * The single shared manager; getInstance replaces it whenever the logged-in user differs from
     * its owner.
     */
    private static NewFriendManager instance;
    private final DbUtils db;
    /** 收到这些请求的用户(当前用户)的objectId */
    private final String owner;

    /** 每个用户的请求存在他自己的库里 */
    private NewFriendManager(Context context, String owner) {
        DbUtils.DaoConfig config = new DbUtils.DaoConfig(context);
        // For example, owner "abc" gives a file named "abc_" followed by DbConfig.DBNAME, so two
        // accounts on one device keep separate rows.
        config.setDbName(owner + "_" + DbConfig.DBNAME);
        db = DbUtils.create(config);
        this.owner = owner;
    }

    /** 当前用户的请求；换了用户(退出后另一个用户登录)就换成他的 */
    public static synchronized NewFriendManager getInstance(Context context) {
        // If no user is logged in and getCurrentUser gives null, this line throws a
        // NullPointerException.
        String uid = BmobUser.getCurrentUser(context, User.class).getObjectId();
        // Compares owner with the current id on every call, so after a logout and another login
        // the next call builds a manager on the new user's file. Because the method is
        // synchronized, two threads cannot both build one at once.
        if (instance == null || !instance.owner.equals(uid)) instance = new NewFriendManager(context, uid);
        return instance;
    }

    /** 保存一条请求；同一请求者的旧请求被它替换 */
    public void saveNewFriend(NewFriend friend) {
        try {
            // Lookup followed by save or update takes two steps, so uid stays unique only while
            // every write goes through this method. An update copies the new object's columns over
            // the stored row.
            if (db.findFirst(Selector.from(NewFriend.class).where("uid", "=", friend.getUid())) == null) {
                db.save(friend);
            } else {
                db.update(friend, WhereBuilder.b("uid", "=", friend.getUid()));
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /** 全部请求，最新的在前 */
    public List<NewFriend> getAllNewFriend() {
        List<NewFriend> list = new ArrayList<NewFriend>();
        try {
            // Sorted ascending by time, with nulls first under SQLite ordering, so after the
            // reverse below any requests without a time end up last.
            list.addAll(db.<NewFriend>findAll(Selector.from(NewFriend.class).orderBy("time")));
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Reversing the ascending list puts the newest first; for example, times 10, 20, 30 come
        // back as 30, 20, 10. After a database error the list is empty.
        Collections.reverse(list);
        return list;
    }

    /** 改变该请求者的请求状态(1 已同意) */
    public void updateNewFriend(NewFriend friend, int status) {
        // The in-memory object is changed even if the database write below fails.
        friend.setStatus(status);
        try {
            // Writes only the status column of the row with this uid, leaving the stored name,
            // message and time as they are.
            db.update(friend, WhereBuilder.b("uid", "=", friend.getUid()), "status");
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
