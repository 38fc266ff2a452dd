/*
 * Bmob user record that extends BmobUser with this app's profile. It adds nick, sex, avatar, last
 * located position, a flag for showing that position to strangers, and online time. It also holds
 * the user's own shop id, the strangers in the bowl, saved places as a list of key-to-Point maps,
 * photos and a friend name. LocDiscuss holds a pointer to this type, and NewFriendManager reads
 * the current User's objectId to choose its local database file.
 */
package find.com.findyou.findyou.data;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobGeoPoint;

import java.util.List;
import java.util.Map;

/**
 * 用户表：BmobUser 加上本应用的字段
 */
public class User extends BmobUser {

    private String nick;
    private String sex;
    private String avatar;
    /** 最近定位的位置 */
    private BmobGeoPoint location;
    /** 是否在地图上显示给陌生人，"1" 为显示；字段名须与查询键 "Location1" 相同 */
    private String Location1;
    /**
     * Boxed Long, so the value stays null until it is set.
     */
    private Long onlineTime;
    /** 我的店铺(NearShop)的objectId */
    private String shop;
    /** 碗里的陌生人 */
    private List<User> bowlUser;
    /** 收藏的地点 */
    private List<Map<String, Point>> point;
    private List<String> photo;
    private String friendName;
    private String ceshi;

    public String getNick() { return nick; }
    public void setNick(String nick) { this.nick = nick; }
    public String getSex() { return sex; }
    public void setSex(String sex) { this.sex = sex; }
    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    public BmobGeoPoint getLocation() { return location; }
    public void setLocation(BmobGeoPoint location) { this.location = location; }
    /**
     * Assigns the capitalised field directly, because that field's name has to stay Location1.
     */
    public void setLocation1(String location1) { Location1 = location1; }
    public void setOnlineTime(Long onlineTime) { this.onlineTime = onlineTime; }
    public String getShop() { return shop; }
    public void setShop(String shop) { this.shop = shop; }
    public List<User> getBowlUser() { return bowlUser; }
    public void setBowlUser(List<User> bowlUser) { this.bowlUser = bowlUser; }
    /**
     * Each map in the list pairs a key with a Point; the getter returns the stored list itself,
     * not a copy.
     */
    public List<Map<String, Point>> getPoint() { return point; }
    public void setPoint(List<Map<String, Point>> point) { this.point = point; }
    public List<String> getPhoto() { return photo; }
    public void setPhoto(List<String> photo) { this.photo = photo; }
    public String getFriendName() { return friendName; }
    public String getCeshi() { return ceshi; }
}
