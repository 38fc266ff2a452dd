/*
 * Reads and writes Friend and FriendOfMe rows in the app's local SQLite database through one
 * xUtils DbUtils handle that every method shares. Each method catches its exception and only
 * prints the stack trace, so callers never see a failure. After an error, reads return an empty
 * list, null or 0, and writes simply leave the table unchanged.
 */
package find.com.findyou.findyou.db;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import find.com.findyou.findyou.data.Friend;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于对数据库中的相应表数据进行操作
 *
 */
public class MyDbUtils {


    // 得到一个db
    private DbUtils db;


    public MyDbUtils(Context context) {
        // DbUtils.create opens the default database for this context; every method below goes
        // through this single handle.
        db = DbUtils.create(context);
    }

    /**
     * 查找朋友
     *
     * @return
     */
    public List<Friend> findFriends() {
        // The list exists before the query runs, so the method returns an empty, non-null list
        // when the query fails. If findAll returns null, addAll throws, and the broad Exception
        // catch still returns that empty list.
        List<Friend> list = new ArrayList<Friend>();
        try {
            // 为了排除之前没有nick的数据，所以在查找的时候，就如此操作，注意。
            Selector selector = Selector.from(Friend.class).where("nick", "!=", null);
            List<Friend> qList = db.findAll(selector);
            list.addAll(qList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }


    /**
     * 保存朋友数据
     *
     * @param friend
     */
    public void saveUser(Friend friend) {

        try {
            db.save(friend);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新定位的地址
     *
     * @param friend
     */
    public void locUpdateUser(Friend friend) {

        // 静默更新realName和location这两列的数据
        try {
            WhereBuilder wb = WhereBuilder.b("objectId", "=", friend.getObjectId());
            // Only the realName and location columns of rows whose objectId equals
            // friend.getObjectId() are written; all other stored columns keep their values.
            db.update(friend, wb, "realName", "location");
        } catch (DbException e) {
            e.printStackTrace();
        }

    }


    /**
     * 删除朋友表
     */
    public void deleteAllUser() {
        try {
            db.deleteAll(Friend.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    /**
     * 删除朋友中的一员
     */
    public void deleteOnUser(Friend friend) {
        try {
            db.delete(friend);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据objectFriendId找到对应的friend对象
     *
     * @param userId
     */
    public Friend findFriend(String userId) {
        List<Friend> users;
        try {
            // Loading the whole table only decides whether the lookup runs at all; the result
            // itself comes from findFirst on objectFriendId, which gives null when no row matches.
            users = db.findAll(Friend.class);
            if (users != null) {
                return db.findFirst(Selector.from(Friend.class).where("objectFriendId", "=", userId));
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;

    }


    /**
     * 插入我的朋友表
     */
    public void saveFriendOfMe(FriendOfMe friend) {
        try {
            // FriendOfMe rows hold a per-friend location switch, which findFriendsOfMe reads back
            // by friendId.
            db.save(friend);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
    /**
     * 删除对应的开启关闭的开关。
     */
    public void deleteAllFriendOfMe() {
        try {
            db.deleteAll(FriendOfMe.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 找出对应friend的开关开启设置
     * @param friendId
     * @return
     */
    public int findFriendsOfMe(String friendId) {
        FriendOfMe friend = null;
        try {
            // Looks up the first row whose friendId matches and returns its location setting (0 when none).
            friend = db.findFirst(Selector.from(FriendOfMe.class).where("friendId", "=", friendId));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return friend == null ? 0 : friend.getLocation();
    }
}
