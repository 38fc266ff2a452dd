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
 * 添加物品时选中的图片（本地路径）的缩略图。
 */
public class ShopAddThingGridAdpter extends BaseListAdapter<String> {

    public ShopAddThingGridAdpter(Context context, List<String> list) {
        super(context, list);
    }

    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_photo_grid, null);
        }
        ImageView iv_photo = (ImageView) convertView.findViewById(R.id.iv_photo_grid);
        ImageLoaderUtils.loadNetImage(mContext, iv_photo, "file://" + list.get(position));
        return convertView;
    }
}
