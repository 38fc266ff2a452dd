/*
 * Local xUtils row recording whether the friend with friendId shares their location with the
 * current user: 1 means shared, 0 means not.
 */
package find.com.findyou.findyou.db;

import find.com.findyou.findyou.data.User;

/**
 * 本地库(xUtils)：好友是否向我共享位置
 */
public class FriendOfMe {

    private int id;
    /** 不存入本地库 */
    private User friend;
    private String friendId;
    /** 1 共享，0 不共享 */
    private int location;

    public void setFriend(User friend) { this.friend = friend; }
    public void setFriendId(String friendId) { this.friendId = friendId; }
    /**
     * A primitive int, so a row whose location was never set reads as 0, which means not shared.
     */
    public int getLocation() { return location; }
    public void setLocation(int location) { this.location = location; }
}
