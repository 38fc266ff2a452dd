/*
 * Plain holder pairing one photo with one text; unlike Advert, it does not extend BmobObject.
 */
package find.com.findyou.findyou.data;

/**
 * 广告的一页：一张图片和它的文字
 */
public class AdvertThing {

    private String content;
    private String photo;

    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getPhoto() { return photo; }
    public void setPhoto(String photo) { this.photo = photo; }
}
