/*
 * Cloud friend-relation record that is also stored in the local database. It holds owner and
 * friend as User pointers plus their objectIds as plain strings for filtering, display fields, and
 * a location-sharing flag. The objectId accessors for the friend are named getFriendObjectId and
 * setObjectFriendId and use the same field.
 */
package find.com.findyou.findyou.data;

import cn.bmob.v3.BmobObject;

/**
 * 好友关系表：user(我)把 friendUser 加为好友；本地库(xUtils)也保存一份
 */
public class Friend extends BmobObject {

    /** 本地库的行号，云端不用 */
    private Integer id;
    private User user;
    private User friendUser;
    /** user 的objectId */
    private String userId;
    /** friendUser 的objectId */
    private String objectFriendId;
    private String nick;
    private String avatar;
    /** 备注名 */
    private String realName;
    private String userName;
    /** 是否向该好友共享位置：1 共享，0 或空不共享(包装类型，部分更新时不会被清零) */
    private Integer location;

    public User getUser() { return user; }
    public void setUser(User user) { this.user = user; }
    public User getFriendUser() { return friendUser; }
    public void setFriendUser(User friendUser) { this.friendUser = friendUser; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getFriendObjectId() { return objectFriendId; }
    public void setObjectFriendId(String objectFriendId) { this.objectFriendId = objectFriendId; }
    public String getNick() { return nick; }
    public void setNick(String nick) { this.nick = nick; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    public String getRealName() { return realName; }
    public void setRealName(String realName) { this.realName = realName; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    /**
     * A null flag reads as 0, so callers always get a plain int.
     */
    public int getLocation() { return location == null ? 0 : location; }
    /**
     * Takes an int, so once set the flag is never null again.
     */
    public void setLocation(int location) { this.location = location; }
}
