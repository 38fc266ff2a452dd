/*
 * Binds each Reply record to a row inflated from item_discuss_reply, locating child views through
 * ViewHolder.get by id. The name comes from ListUtil's real name when ListUtil reports one for the
 * reply's user id, otherwise from the reply's nick. Tapping the name opens PhotoActivity for that
 * user, the creation time is shown as a relative description, and the content is passed through
 * FaceTextUtils so emoticon text renders as images.
 */
package find.com.findyou.findyou.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;

import find.com.findyou.R;
import find.com.findyou.findyou.base.BaseListAdapter;
import find.com.findyou.findyou.base.ViewHolder;
import find.com.findyou.findyou.data.Reply;
import find.com.findyou.findyou.data.User;
import find.com.findyou.findyou.ui.PhotoActivity;
import find.com.findyou.findyou.util.FaceTextUtils;
import find.com.findyou.findyou.util.ListUtil;
import find.com.findyou.findyou.util.TimeUtil;

import java.util.List;

public class ReplyAdapter extends BaseListAdapter<Reply> {
	/**
	 * The current user is fetched once, at construction.
	 */
	private User me;

	public ReplyAdapter(Context context, List<Reply> msgList) {
		super(context, msgList);
		me = BmobUser.getCurrentUser(context, User.class);
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		// Final so the click listener below reads this position's reply even after the row is
		// recycled.
		final Reply item = list.get(position);
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.item_discuss_reply, null);
		TextView itv_reply_name = ViewHolder.get(convertView, R.id.itv_reply_name);
		TextView itv_reply_time = ViewHolder.get(convertView, R.id.itv_reply_time);
		TextView itv_reply_content = ViewHolder.get(convertView, R.id.itv_reply_content);
		// Forced visible on every bind, so a row never inherits a hidden divider.
		ViewHolder.get(convertView, R.id.iv_discuss_bottomline).setVisibility(View.VISIBLE);
        // A new ListUtil is built on each bind; it decides whether the user id maps to a real
        // name.
        ListUtil utils = new ListUtil(mContext);
        if (utils.isRealName(item.getUserId())) {
            itv_reply_name.setText(utils.getRealName(item.getUserId()));
        } else {
            itv_reply_name.setText(item.getNick());
        }
		// The listener is replaced on every bind, so a recycled row always opens the user of its
		// current reply.
		itv_reply_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, PhotoActivity.class);
				// PhotoActivity receives "from" set to "other" together with the reply's user name
				// and user id.
				intent.putExtra("from", "other");
				intent.putExtra("userName", item.getUserName());
				intent.putExtra("userID", item.getUserId());
				mContext.startActivity(intent);
			}
		});
		// createdAt must match the yyyy-MM-dd HH:mm:ss pattern to be turned into a timestamp for
		// the relative time text.
		long time = TimeUtil.stringToLong(item.getCreatedAt(), "yyyy-MM-dd HH:mm:ss");
		itv_reply_time.setText(TimeUtil.getDescriptionTimeFromTimestamp(time));
		String text = item.getContent();
		SpannableString spannableString = FaceTextUtils.toSpannableString(mContext, text);
		itv_reply_content.setText(spannableString);
		return convertView;
	}
}
