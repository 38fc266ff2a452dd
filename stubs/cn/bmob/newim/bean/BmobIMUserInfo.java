// Stands in for cn.bmob.newim.bean.BmobIMUserInfo (Bmob NewIM): the user a conversation is opened with.
package cn.bmob.newim.bean;

public class BmobIMUserInfo {

    private final String userId, name, avatar;

    public BmobIMUserInfo(String userId, String name, String avatar) {
        this.userId = userId;
        this.name = name;
        this.avatar = avatar;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }
}
