/*
 * Bmob record holding one user's wallet balance; userId links it to the user and ammount holds the
 * balance as a double.
 */
package find.com.findyou.findyou.data;

import cn.bmob.v3.BmobObject;

/**
 * 钱包余额表
 */
public class Money extends BmobObject {

    private String userId;
    private double ammount;

    public void setUserId(String userId) { this.userId = userId; }
    public double getAmmount() { return ammount; }
    public void setAmmount(double ammount) { this.ammount = ammount; }
}
