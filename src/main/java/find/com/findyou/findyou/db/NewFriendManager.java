package find.com.findyou.findyou.db;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import find.com.findyou.findyou.config.DbConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 收到的添加好友请求(NewFriend)的本地存取，每个请求者(uid)一条
 */
public class NewFriendManager {

    private static NewFriendManager instance;
    private final DbUtils db;

    private NewFriendManager(Context context) {
        db = DbUtils.create(DbConfig.getDaoConfig(context));
    }

    public static synchronized NewFriendManager getInstance(Context context) {
        if (instance == null) instance = new NewFriendManager(context);
        return instance;
    }

    /** 保存一条请求；同一请求者的旧请求被它替换 */
    public void saveNewFriend(NewFriend friend) {
        try {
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
            list.addAll(db.<NewFriend>findAll(Selector.from(NewFriend.class).orderBy("time")));
        } catch (DbException e) {
            e.printStackTrace();
        }
        Collections.reverse(list);
        return list;
    }

    /** 改变该请求者的请求状态(1 已同意) */
    public void updateNewFriend(NewFriend friend, int status) {
        friend.setStatus(status);
        try {
            db.update(friend, WhereBuilder.b("uid", "=", friend.getUid()), "status");
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
