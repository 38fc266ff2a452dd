// Stands in for cn.bmob.newim.bean.BmobIMMessageType (Bmob NewIM): the built-in message types.
package cn.bmob.newim.bean;

public enum BmobIMMessageType {
    TEXT("txt"), IMAGE("image"), VOICE("voice");

    private final String type;

    BmobIMMessageType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
