/*
 * Bmob record of one reply under a LocDiscuss message. It holds the replier's copied identity, the
 * text and a floor number.
 */
package find.com.findyou.findyou.data;

import cn.bmob.v3.BmobObject;

/**
 * 广场留言(LocDiscuss)的回复表
 */
public class LocReply extends BmobObject {

    /**
     * objectId of the LocDiscuss being answered; every reply to one message shares this value.
     */
    private String discussId;
    /**
     * Id of the user this reply answers; it can be set here but has no getter.
     */
    private String toId;
    private String userId;
    private String userName;
    private String nick;
    private String avatar;
    private String content;
    /** 楼层 */
    private int lou;

    public String getDiscussId() { return discussId; }
    public void setDiscussId(String discussId) { this.discussId = discussId; }
    public void setToId(String toId) { this.toId = toId; }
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
    public int getLou() { return lou; }
    public void setLou(int lou) { this.lou = lou; }
}
