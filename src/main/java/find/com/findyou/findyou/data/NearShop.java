/*
 * Bmob record of a shop. It holds the owner's objectId, name, description, phone, address text,
 * avatar and a BmobGeoPoint position. It also holds three counts: the delivery flag, the number of
 * goods and the customer flow. NearThing rows point back to a shop by its objectId, and User.shop
 * holds the owner's shop id.
 */
package find.com.findyou.findyou.data;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobGeoPoint;

/**
 * 店铺表(部分更新只改所设字段，数目用包装类型以免被清零)
 */
public class NearShop extends BmobObject {

    /** 店主的objectId */
    private String master;
    private String name;
    private String content;
    private String phone;
    /** 地址文字 */
    private String myLoc;
    private String avatar;
    /**
     * Geo position of the shop; the human-readable address is kept separately in myLoc.
     */
    private BmobGeoPoint location;
    /** 1 送货，0 不送 */
    private Integer out;
    /** 商品数 */
    private Integer things;
    /** 客流量 */
    private Integer costoms;

    public void setMaster(String master) { this.master = master; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getMyLoc() { return myLoc; }
    public void setMyLoc(String myLoc) { this.myLoc = myLoc; }
    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    public void setLocation(BmobGeoPoint location) { this.location = location; }
    /**
     * An unset count reads as 0; for example, a shop saved without out reads as not delivering.
     */
    public int getOut() { return out == null ? 0 : out; }
    public void setOut(int out) { this.out = out; }
    public int getThings() { return things == null ? 0 : things; }
    public void setThings(int things) { this.things = things; }
    /**
     * Read-only in this class; a shop whose customer flow was never set reports 0.
     */
    public int getCostoms() { return costoms == null ? 0 : costoms; }
}
