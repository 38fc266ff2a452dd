/*
 * Local xUtils row for one received friend request: the requester's objectId, name, avatar,
 * message, status and time. It implements Serializable with a fixed version id. NewFriendManager
 * keeps one row per uid, sorts rows by time, and changes only status when a request is handled.
 */
package find.com.findyou.findyou.db;

import java.io.Serializable;

/**
 * 本地库(xUtils)：收到的添加好友请求
 */
public class NewFriend implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    /** 请求者的objectId */
    private String uid;
    private String name;
    private String avatar;
    private String msg;
    /** 空、0 或 2 待处理，1 已同意 */
    private Integer status;
    /** 请求时间(秒，与会话的最后消息时间同一单位) */
    private Long time;

    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    /**
     * Boxed, so a request whose status was never set reads as null, which counts as pending just
     * like 0 and 2.
     */
    public Integer getStatus() { return status; }
    public void setStatus(Integer status) { this.status = status; }
    /**
     * May be null if the request was saved without a time; NewFriendManager.getAllNewFriend sorts
     * rows on this column.
     */
    public Long getTime() { return time; }
    public void setTime(Long time) { this.time = time; }
}
