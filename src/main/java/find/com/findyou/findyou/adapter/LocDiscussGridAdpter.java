/*
 * Grid adapter that loads one image per list item through the image loader. The step from item to
 * address is the url hook, so subclasses change where images come from by overriding only that
 * method while the binding stays shared.
 */
package find.com.findyou.findyou.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import find.com.findyou.R;
import find.com.findyou.findyou.base.BaseListAdapter;
import find.com.findyou.findyou.util.ImageLoaderUtils;

import java.util.List;

/**
 * 帖子的图片（网络地址），点击由页面打开大图。
 */
public class LocDiscussGridAdpter extends BaseListAdapter<String> {

    public LocDiscussGridAdpter(Context context, List<String> list) {
        super(context, list);
    }

    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_photo_grid, null);
        }
        ImageView iv_photo = (ImageView) convertView.findViewById(R.id.iv_photo_grid);
        // The url hook is applied on every bind, so a subclass override takes effect for each
        // cell.
        ImageLoaderUtils.loadNetImage(mContext, iv_photo, url(list.get(position)));
        return convertView;
    }

    /** 列表中一项的图片地址 */
    protected String url(String item) {
        // Items here are already network addresses and are used unchanged.
        return item;
    }
}
