/*
 * Cloud record for a red-packet advert. It holds the owner's id, nick and avatar, the per-page
 * texts and photos, the amount each person may claim, remaining and claimed counts with claimant
 * ids, and like and dislike lists. It also holds a geo point with address and phone, a deadline,
 * the linked shop and a distance. The class has plain getters and setters only and enforces no
 * rule between the fields.
 */
package find.com.findyou.findyou.data;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobGeoPoint;

import java.util.Date;
import java.util.List;

/**
 * 红包广告表
 */
public class Advert extends BmobObject {

    private String userId;
    private String nick;
    private String avater;
    /** 每页图片的文字 */
    private List<String> content;
    /**
     * Image addresses, one per page, alongside the per-page texts in content; AdvertThing pairs a
     * single photo with its text.
     */
    private List<String> photo;
    /** 每人可领的金额 */
    private double money;
    /** 剩余可领人数 */
    private int personCount;
    /** 已领人数 */
    private int receiveCount;
    /** 已领取者的id */
    private List<String> recePersons;
    private List<String> loves;
    private List<String> hates;
    /**
     * Stored as a cloud geo point rather than as separate latitude and longitude numbers.
     */
    private BmobGeoPoint point;
    /** 截止日期 */
    private Date time;
    private String address;
    private String phoneNum;
    /** 店铺(NearShop)的objectId */
    private String shop;
    private int distance;

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getNick() { return nick; }
    public void setNick(String nick) { this.nick = nick; }
    public String getAvater() { return avater; }
    public void setAvater(String avater) { this.avater = avater; }
    public List<String> getContent() { return content; }
    public void setContent(List<String> content) { this.content = content; }
    public List<String> getPhoto() { return photo; }
    public void setPhoto(List<String> photo) { this.photo = photo; }
    public double getMoney() { return money; }
    public void setMoney(double money) { this.money = money; }
    public int getPersonCount() { return personCount; }
    public void setPersonCount(int personCount) { this.personCount = personCount; }
    /** 调用处写作 getReceiveCoun */
    public int getReceiveCoun() { return receiveCount; }
    /**
     * Setting the claimed count does not touch personCount or recePersons, so callers must keep
     * the three consistent.
     */
    public void setReceiveCount(int receiveCount) { this.receiveCount = receiveCount; }
    public List<String> getRecePersons() { return recePersons; }
    public void setRecePersons(List<String> recePersons) { this.recePersons = recePersons; }
    public List<String> getLoves() { return loves; }
    public void setLoves(List<String> loves) { this.loves = loves; }
    public List<String> getHates() { return hates; }
    public void setHates(List<String> hates) { this.hates = hates; }
    public BmobGeoPoint getPoint() { return point; }
    public void setPoint(BmobGeoPoint point) { this.point = point; }
    public Date getTime() { return time; }
    public void setTime(Date time) { this.time = time; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getPhoneNum() { return phoneNum; }
    public void setPhoneNum(String phoneNum) { this.phoneNum = phoneNum; }
    public String getShop() { return shop; }
    public void setShop(String shop) { this.shop = shop; }
    public void setDistance(int distance) { this.distance = distance; }
}
