/*
 * Bmob record of a lost-and-found post. It holds the author's id, user name, nick and avatar, plus
 * text, photos, a contact phone, the position as latitude/longitude and as a BmobGeoPoint, and
 * address text. It also records whether the post seeks an item or its owner, and a comment count.
 * NearFragmentLost pages these records newest first, and ThreeReply copies them into the combined
 * list as kind 3.
 */
package find.com.findyou.findyou.data;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobGeoPoint;

import java.util.List;

/**
 * 失物招领表(只改评论数的部分更新不会清零包装类型的字段)
 */
public class NearLost extends BmobObject {

    private String userId;
    private String userName;
    private String nick;
    private String avatar;
    private String content;
    private List<String> photo;
    private String phone;
    /**
     * Boxed, so a coordinate that was never set stays null rather than 0.0; the getters return the
     * boxed value, so callers may see null.
     */
    private Double latitude;
    private Double longitude;
    private BmobGeoPoint gps;
    /** 1 寻物，0 寻失主 */
    private Integer lost;
    /** 评论数 */
    private Integer count;
    /** 地址文字 */
    private String location;

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getUserName() { return userName; }
    public String getNick() { return nick; }
    public void setNick(String nick) { this.nick = nick; }
    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public List<String> getPhoto() { return photo; }
    public void setPhoto(List<String> photo) { this.photo = photo; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public Double getLatitude() { return latitude; }
    public void setLatitude(Double latitude) { this.latitude = latitude; }
    public Double getLongitude() { return longitude; }
    public void setLongitude(Double longitude) { this.longitude = longitude; }
    public void setGps(BmobGeoPoint gps) { this.gps = gps; }
    /**
     * An unset field reads as null; this maps it to 0, so a post saved without lost reads as
     * seeking the owner.
     */
    public int getLost() { return lost == null ? 0 : lost; }
    /**
     * The setter takes a primitive, so once it is called the field is never null again.
     */
    public void setLost(int lost) { this.lost = lost; }
    /**
     * A post whose count was never set reads as having 0 comments.
     */
    public int getCount() { return count == null ? 0 : count; }
    public void setCount(int count) { this.count = count; }
    public String getLocation() { return location; }
    public void setLocation(String location) { this.location = location; }
}
