// Stands in for cn.bmob.newim.bean.BmobIMConversationType (Bmob NewIM): the conversation kinds (only private here).
package cn.bmob.newim.bean;

public enum BmobIMConversationType {
    PRIVATE(1);

    private final int value;

    BmobIMConversationType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static BmobIMConversationType setValue(int value) {
        for (BmobIMConversationType t : values()) if (t.value == value) return t;
        return null;
    }
}
