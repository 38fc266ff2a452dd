/*
 * Cloud record for one message left by fromId for toId. It also carries a User pointer plus a user
 * name, nick and avatar for display. Most fields have setters only; getters cover the sender id,
 * the content and the display fields.
 */
package find.com.findyou.findyou.data;

import cn.bmob.v3.BmobObject;

/**
 * 留言表：fromId 给 toId 的留言
 */
public class Discuss extends BmobObject {

    private User user;
    private String fromId;
    private String toId;
    private String content;
    /**
     * msgType and msgTime are wrapper types, so they stay null until set.
     */
    private Integer msgType;
    private Long msgTime;
    private String userName;
    private String nick;
    private String avatar;

    public void setUser(User user) { this.user = user; }
    public String getFromId() { return fromId; }
    public void setFromId(String fromId) { this.fromId = fromId; }
    public void setToId(String toId) { this.toId = toId; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public void setMsgType(Integer msgType) { this.msgType = msgType; }
    public void setMsgTime(Long msgTime) { this.msgTime = msgTime; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getNick() { return nick; }
    public void setNick(String nick) { this.nick = nick; }
    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
}
