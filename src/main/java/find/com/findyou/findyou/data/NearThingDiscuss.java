/*
 * Bmob record of a comment on a NearThing item, read-only here: floor number, the commenter's
 * objectId, avatar and nick, and the text.
 */
package find.com.findyou.findyou.data;

import cn.bmob.v3.BmobObject;

/**
 * 商品(NearThing)的评论表
 */
public class NearThingDiscuss extends BmobObject {

    /** 楼层 */
    private int lou;
    private String avatar;
    /** 评论者的objectId */
    private String user;
    private String nick;
    private String content;

    public int getLou() { return lou; }
    public String getAvatar() { return avatar; }
    public String getUser() { return user; }
    public String getNick() { return nick; }
    public String getContent() { return content; }
}
