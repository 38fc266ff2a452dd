/*
 * Bmob data object for one money movement record. It holds an explanation, user id, record id,
 * amount, ad id and an income flag, each exposed through a plain getter and setter.
 */
package find.com.findyou.findyou.data;

import cn.bmob.v3.BmobObject;

/**
 * 资金明细表
 */
public class MoneyTrans extends BmobObject{

    /**
     * 操作解释
     */
    private String explain;
    /**
     * 用户ID
     */
    private String userId;
    /**
     * 资金记录ID
     */
    private String moneyId;

    /**
     * 转账金额
     */
    private double ammount;
    /**
     * 广告id
     */
    private String adId;
    /**
     * 是否收入
     */
    private boolean isIn;

    public String getExplain() {
        return explain;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMoneyId() {
        return moneyId;
    }

    public void setMoneyId(String moneyId) {
        this.moneyId = moneyId;
    }

    /**
     * The getter and setter are named isIn and setIn, while the field itself is also named isIn.
     */
    public boolean isIn() {
        return isIn;
    }

    public void setIn(boolean in) {
        isIn = in;
    }

    public double getAmmount() {
        return ammount;
    }

    /**
     * The amount is a double, so decimal values such as 0.1 are stored as approximate binary
     * fractions.
     */
    public void setAmmount(double ammount) {
        this.ammount = ammount;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }
}
