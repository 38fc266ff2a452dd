/*
 * Bmob record of a comment on a NearOld item; only the item's objectId can be read through this
 * class.
 */
package find.com.findyou.findyou.data;

import cn.bmob.v3.BmobObject;

/**
 * 二手物品(NearOld)的评论表
 */
public class NearOldReply extends BmobObject {

    /** 所评的 NearOld 的objectId */
    private String discussId;
    /** 被回复者的id(查询列) */
    private String toId;

    public String getDiscussId() { return discussId; }
}
