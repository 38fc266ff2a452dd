/*
 * Grid adapter that binds each string in the list as the text of one cell, reusing the view passed
 * in when there is one.
 */
package find.com.findyou.findyou.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import find.com.findyou.R;
import find.com.findyou.findyou.base.BaseListAdapter;

import java.util.List;

/**
 * 我标记的位置：每格一个地点名称。
 */
public class MyPointGridAdpter extends BaseListAdapter<String> {

    public MyPointGridAdpter(Context context, List<String> list) {
        super(context, list);
    }

    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_point_grid, null);
        }
        TextView tv_name = (TextView) convertView.findViewById(R.id.tv_point_name);
        // The text is set on every bind, so a reused cell never keeps the previous place name.
        tv_name.setText(list.get(position));
        return convertView;
    }
}
