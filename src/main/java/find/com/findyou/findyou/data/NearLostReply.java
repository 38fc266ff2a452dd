/*
 * Bmob record of one comment on a NearLost post. It holds the post's objectId (stored under lost),
 * the id of the user being answered, the commenter's id, nick and avatar, the text and a floor
 * number.
 */
package find.com.findyou.findyou.data;

import cn.bmob.v3.BmobObject;

/**
 * 失物招领(NearLost)的评论表
 */
public class NearLostReply extends BmobObject {

    /** 所评的 NearLost 的objectId(查询列 "lost")；读取处称它 discussId */
    private String lost;
    private String toId;
    private String userId;
    private String nick;
    private String avatar;
    private String content;
    /** 楼层 */
    private int lou;

    public void setLost(String lost) { this.lost = lost; }
    /**
     * Returns the lost field under the same getter name that LocReply and Reply use for their
     * parent id.
     */
    public String getDiscussId() { return lost; }
    public void setToId(String toId) { this.toId = toId; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getNick() { return nick; }
    public void setNick(String nick) { this.nick = nick; }
    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public int getLou() { return lou; }
    public void setLou(int lou) { this.lou = lou; }
}
