/*
 * Bmob record of a second-hand item: description, price text, seller id, avatar and nick, photos,
 * the position as latitude/longitude plus a BmobGeoPoint, address text, a sold flag and a phone.
 * ThreeReply copies the seller, content, photos, location, price and sold flag into kind 2 of the
 * combined list.
 */
package find.com.findyou.findyou.data;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobGeoPoint;

import java.util.List;

/**
 * 二手物品表
 */
public class NearOld extends BmobObject {

    private String content;
    /**
     * Kept as text, so it is shown as entered and is never parsed into a number here.
     */
    private String price;
    private String userId;
    private String avatar;
    private String nick;
    private List<String> photo;
    private double latitude;
    private double longitude;
    private BmobGeoPoint gps;
    /** 0 未卖出，1 已卖出 */
    private int send;
    /** 地址文字 */
    private String location;
    private String phone;

    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    public String getNick() { return nick; }
    public void setNick(String nick) { this.nick = nick; }
    public List<String> getPhoto() { return photo; }
    public void setPhoto(List<String> photo) { this.photo = photo; }
    /**
     * Coordinates can be written but not read through this class; the position is read back only
     * as the location text.
     */
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public void setGps(BmobGeoPoint gps) { this.gps = gps; }
    /**
     * A primitive int, so an item whose send was never set reads as 0, which means unsold.
     */
    public int getSend() { return send; }
    public void setSend(int send) { this.send = send; }
    public String getLocation() { return location; }
    public void setLocation(String location) { this.location = location; }
    public void setPhone(String phone) { this.phone = phone; }
}
