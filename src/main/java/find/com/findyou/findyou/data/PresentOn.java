/*
 * Bmob record of a gift offered online, read-only here: name, picture, description, how many
 * people have given it, and its price as a double.
 */
package find.com.findyou.findyou.data;

import cn.bmob.v3.BmobObject;

/**
 * 在线礼物表
 */
public class PresentOn extends BmobObject {

    private String name;
    private String avatar;
    private String content;
    /** 赠送人数 */
    private int count;
    private double price;

    public String getName() { return name; }
    public String getAvatar() { return avatar; }
    public String getContent() { return content; }
    public int getCount() { return count; }
    public double getPrice() { return price; }
}
