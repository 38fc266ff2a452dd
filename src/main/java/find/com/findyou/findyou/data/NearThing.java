/*
 * Bmob record of one goods item in a shop, linked by the shop's objectId, with description, price
 * text and photos. The loves and hates string lists are read and replaced as whole lists through
 * their getters and setters.
 */
package find.com.findyou.findyou.data;

import cn.bmob.v3.BmobObject;

import java.util.List;

/**
 * 店铺里的商品表
 */
public class NearThing extends BmobObject {

    /** 所属店铺(NearShop)的objectId */
    private String shop;
    private String content;
    private String price;
    private List<String> photo;
    private List<String> loves;
    private List<String> hates;

    public void setShop(String shop) { this.shop = shop; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }
    public List<String> getPhoto() { return photo; }
    public void setPhoto(List<String> photo) { this.photo = photo; }
    public List<String> getLoves() { return loves; }
    public void setLoves(List<String> loves) { this.loves = loves; }
    public List<String> getHates() { return hates; }
    public void setHates(List<String> hates) { this.hates = hates; }
}
