/*
 * Local xUtils row caching one sweet-talk line together with a boxed loveType, which is write-only
 * in this class.
 */
package find.com.findyou.findyou.db;

/**
 * 本地库(xUtils)：缓存的甜言蜜语
 */
public class ChatLoveLoc {

    private int id;
    private String content;
    private Integer loveType;

    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public void setLoveType(Integer loveType) { this.loveType = loveType; }
}
