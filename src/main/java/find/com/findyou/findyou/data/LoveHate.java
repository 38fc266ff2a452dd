/*
 * Bmob record of one like-or-dislike vote cast by fromId on toId. The kind is kept in loH and the
 * vote's day as a whole day count.
 */
package find.com.findyou.findyou.data;

import cn.bmob.v3.BmobObject;

/**
 * 喜欢/讨厌表：fromId 对 toId 投的一票
 */
public class LoveHate extends BmobObject {

    /**
     * The only two values loH is meant to hold: 1 for like, 2 for dislike.
     */
    public static final int LOVEME = 1;
    public static final int HATEME = 2;

    private String toId;
    private String fromId;
    /** LOVEME 或 HATEME */
    private Integer loH;
    /** 投票那天(自1970年起的天数) */
    private Long day;

    public void setToId(String toId) { this.toId = toId; }
    public void setFromId(String fromId) { this.fromId = fromId; }
    public void setLoH(Integer loH) { this.loH = loH; }
    public Long getDay() { return day; }
    public void setDay(Long day) { this.day = day; }
}
