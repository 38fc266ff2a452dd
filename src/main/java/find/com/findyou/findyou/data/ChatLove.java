/*
 * Cloud record with content and an Integer type; only getters are declared here.
 */
package find.com.findyou.findyou.data;

import cn.bmob.v3.BmobObject;

/**
 * 甜言蜜语表
 */
public class ChatLove extends BmobObject {

    private String content;
    private Integer type;

    public String getContent() { return content; }
    public Integer getType() { return type; }
}
