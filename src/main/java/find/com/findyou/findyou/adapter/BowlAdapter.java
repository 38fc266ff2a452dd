/*
 * Adapter for a list of users that shows each user's avatar and name. The screen swaps in new data
 * through updateListView, which replaces the list reference and redraws. Rows are reused through
 * convertView without a holder, so both child views are looked up on every bind.
 */
package find.com.findyou.findyou.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import find.com.findyou.R;
import find.com.findyou.findyou.base.BaseListAdapter;
import find.com.findyou.findyou.data.User;
import find.com.findyou.findyou.util.ImageLoaderUtils;

import java.util.List;

/**
 * 我的碗：头像和昵称，没有昵称时显示用户名。
 */
public class BowlAdapter extends BaseListAdapter<User> {

    public BowlAdapter(Context context, List<User> list) {
        super(context, list);
    }

    /**
     * The passed list becomes the adapter's own, so later changes the caller makes to it show up
     * on the next redraw.
     */
    public void updateListView(List<User> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_bowl, null);
        }
        ImageView iv_avatar = (ImageView) convertView.findViewById(R.id.iv_bowl_avatar);
        TextView tv_name = (TextView) convertView.findViewById(R.id.tv_bowl_name);
        User user = list.get(position);
        // A null or empty avatar address gets the default head image, which also replaces any
        // picture left over from a reused row.
        if (!TextUtils.isEmpty(user.getAvatar())) {
            ImageLoaderUtils.loadNetImage(mContext, iv_avatar, user.getAvatar());
        } else {
            iv_avatar.setImageResource(R.drawable.default_head);
        }
        // Only a null nick falls back to the username; an empty nick is shown as empty text.
        tv_name.setText(user.getNick() != null ? user.getNick() : user.getUsername());
        return convertView;
    }
}
