// Stands in for cn.bmob.newim.bean.BmobIMMessage (Bmob NewIM): a chat message of the in-process relay, with its
// content, type, sender, extra map, creation time (ms) and read mark.
package cn.bmob.newim.bean;

import java.io.Serializable;
import java.util.Map;

public class BmobIMMessage implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;
    String content, msgType, fromId;
    Map<String, Object> extraMap;
    long createTime;
    boolean read;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMsgType() {
        return msgType;
    }

    public String getFromId() {
        return fromId;
    }

    public Map<String, Object> getExtraMap() {
        return extraMap;
    }

    public void setExtraMap(Map<String, Object> extraMap) {
        this.extraMap = extraMap;
    }

    public long getCreateTime() {
        return createTime;
    }

    /** A transient message is relayed but kept in no conversation. */
    public boolean isTransient() {
        return false;
    }

    BmobIMMessage copy() {
        try {
            return (BmobIMMessage) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
