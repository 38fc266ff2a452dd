/*
 * Plain, unsaved view object that lets one list show square messages, second-hand items and
 * lost-and-found posts together. Each getThreeReply overload passes the shared fields to the
 * private of helper, which tags the result with which (1, 2 or 3). The overload then adds the
 * fields only its source has, and fields a source lacks keep null or 0. The overloads never read
 * the receiver, so any instance can build new ones.
 */
package find.com.findyou.findyou.data;

import cn.bmob.v3.BmobObject;

import java.util.List;

/**
 * "关于我"列表的一项：广场留言(1)、二手(2)或失物(3)，不存储
 */
public class ThreeReply {

    private int which;
    private String objectId;
    private String userId;
    private String userName;
    private String nick;
    private String avatar;
    private String content;
    private String location;
    private int count;
    private List<String> photo;
    private String price;
    private int send;
    private int lost;
    /** 没有电话时为 "null"，NearLostDiscussActivity 据此隐藏电话 */
    private String phone;
    private String createdAt;
    private String updatedAt;

    /**
     * Kind 1: adds the user name and reply count; price, send, lost and phone stay unset.
     */
    public ThreeReply getThreeReply(LocDiscuss d) {
        ThreeReply t = of(d, 1, d.getUserId(), d.getNick(), d.getAvatar(), d.getContent(), d.getLocation(), d.getPhoto());
        t.userName = d.getUserName();
        t.count = d.getCount();
        return t;
    }

    /**
     * Kind 2: adds the price and sold flag; userName stays null and count stays 0.
     */
    public ThreeReply getThreeReply(NearOld o) {
        ThreeReply t = of(o, 2, o.getUserId(), o.getNick(), o.getAvatar(), o.getContent(), o.getLocation(), o.getPhoto());
        t.price = o.getPrice();
        t.send = o.getSend();
        return t;
    }

    /**
     * Kind 3: count and lost come from NearLost's getters, which turn unset values into 0.
     */
    public ThreeReply getThreeReply(NearLost l) {
        ThreeReply t = of(l, 3, l.getUserId(), l.getNick(), l.getAvatar(), l.getContent(), l.getLocation(), l.getPhoto());
        t.userName = l.getUserName();
        t.count = l.getCount();
        t.lost = l.getLost();
        // String.valueOf(Object) turns a null phone into the text "null" instead of null, which is
        // the marker the phone field describes.
        t.phone = String.valueOf(l.getPhone());
        return t;
    }

    /**
     * Builds a fresh object on every call and takes objectId and both timestamps from the Bmob
     * record itself rather than from the other arguments.
     */
    private static ThreeReply of(BmobObject b, int which, String userId, String nick, String avatar, String content,
                                 String location, List<String> photo) {
        ThreeReply t = new ThreeReply();
        t.which = which;
        t.objectId = b.getObjectId();
        t.createdAt = b.getCreatedAt();
        t.updatedAt = b.getUpdatedAt();
        t.userId = userId;
        t.nick = nick;
        t.avatar = avatar;
        t.content = content;
        t.location = location;
        t.photo = photo;
        return t;
    }

    public int getWhich() { return which; }
    public String getObjectId() { return objectId; }
    public String getUserId() { return userId; }
    public String getUserName() { return userName; }
    public String getNick() { return nick; }
    public String getAvatar() { return avatar; }
    public String getContent() { return content; }
    public String getLocation() { return location; }
    public int getCount() { return count; }
    public List<String> getPhoto() { return photo; }
    public String getPrice() { return price; }
    public int getSend() { return send; }
    public int getLost() { return lost; }
    public String getPhone() { return phone; }
    public String getCreatedAt() { return createdAt; }
    public String getUpdatedAt() { return updatedAt; }
}
