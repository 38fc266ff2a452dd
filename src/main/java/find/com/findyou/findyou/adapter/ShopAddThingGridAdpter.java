package find.com.findyou.findyou.adapter;

import android.content.Context;

import java.util.List;

/**
 * 添加物品时选中的图片（本地路径）的缩略图；显示同发帖时的选图。
 */
public class ShopAddThingGridAdpter extends LocReplyGridAdpter {

    public ShopAddThingGridAdpter(Context context, List<String> list) {
        super(context, list);
    }
}
