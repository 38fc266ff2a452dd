/*
 * Bmob-stored record of a message posted on the square at a place. It carries a copy of the
 * poster's identity (id, user name, nick, avatar), the text, a photo list, the address text and
 * the position. The position is kept twice: once as a BmobGeoPoint geo value, and once as separate
 * latitude and longitude doubles, which are the only form the getters expose.
 */
package find.com.findyou.findyou.data;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobGeoPoint;

import java.util.List;

/**
 * 广场(地点)留言表
 */
public class LocDiscuss extends BmobObject {

    /**
     * Pointer to the posting User, which can only be set here; readers use the copied userId,
     * userName, nick and avatar instead.
     */
    private User user;
    private String userId;
    private String userName;
    private String nick;
    private String avatar;
    private String content;
    private List<String> photo;
    /** 地址文字 */
    private String location;
    /**
     * Geo form of the position, with a setter only; it is set alongside latitude and longitude and
     * is not read back through this class.
     */
    private BmobGeoPoint gps;
    private double latitude;
    private double longitude;
    /** 回复数 */
    private int count;

    public void setUser(User user) { this.user = user; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getNick() { return nick; }
    public void setNick(String nick) { this.nick = nick; }
    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public List<String> getPhoto() { return photo; }
    public void setPhoto(List<String> photo) { this.photo = photo; }
    public String getLocation() { return location; }
    public void setLocation(String location) { this.location = location; }
    public void setGps(BmobGeoPoint gps) { this.gps = gps; }
    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
}
