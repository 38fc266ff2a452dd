/*
 * Binds location messages (LocReply) into the item_discuss layout, showing a floor label, avatar,
 * display name, relative time and emoticon-parsed content. Clicking the avatar opens PhotoActivity
 * for that user. The reply button does not open a screen. It prefills the host's shared
 * EmoticonsEditText with a floor prefix, stores the replied-to user id in that field's tag,
 * focuses it and shows the soft keyboard.
 */
package find.com.findyou.findyou.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;

import find.com.findyou.R;
import find.com.findyou.findyou.base.BaseListAdapter;
import find.com.findyou.findyou.base.ViewHolder;
import find.com.findyou.findyou.data.LocReply;
import find.com.findyou.findyou.data.User;
import find.com.findyou.findyou.ui.PhotoActivity;
import find.com.findyou.findyou.util.FaceTextUtils;
import find.com.findyou.findyou.util.ImageLoaderUtils;
import find.com.findyou.findyou.util.ListUtil;
import find.com.findyou.findyou.util.TimeUtil;
import find.com.findyou.findyou.view.EmoticonsEditText;

import java.util.List;

/**
 * 地址留言适配器
 * 
 * 
 */
public class LocRelpyAdapter extends BaseListAdapter<LocReply> {

	/**
	 * One input field shared by every row; each reply click overwrites its text and tag.
	 */
	private EmoticonsEditText edit;
	Activity activity;
	/**
	 * The current Bmob user is read once when the adapter is constructed.
	 */
	private User me;

	public LocRelpyAdapter(Context context, List<LocReply> msgList, Activity ac,
			EmoticonsEditText edit) {
		super(context, msgList);
		this.activity = ac;
		this.edit = edit;
		this.me = BmobUser.getCurrentUser(context, User.class);
	}

	public View bindView(int position, View convertView, ViewGroup parent) {
		final LocReply item = list.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_discuss, null);
		}
		final ImageView iv_avatar = ViewHolder.get(convertView,
				R.id.iv_discuss_avatar);
		final TextView tv_time = ViewHolder
				.get(convertView, R.id.tv_discuss_time);
		final TextView tv_name = ViewHolder.get(convertView,
				R.id.tv_discuss_name);
		final TextView tv_message = ViewHolder.get(convertView,
				R.id.tv_discuss_content);
		final TextView tv_discuss_lou = ViewHolder.get(convertView,
				R.id.tv_discuss_lou);
		Button btn_discuss_reply = ViewHolder.get(convertView,
				R.id.btn_discuss_reply);
		// 查看所有评论
		final TextView tv_discuss_reply_more = ViewHolder.get(convertView,
				R.id.tv_discuss_reply_more);
		tv_discuss_lou.setVisibility(View.VISIBLE);
		// For example, a floor value of 3 shows "3楼".
		tv_discuss_lou.setText(item.getLou() + "楼");
		// The link to all replies is never shown for location messages.
		tv_discuss_reply_more.setVisibility(View.GONE);
		final String avatar = item.getAvatar();
		if (avatar != null && !avatar.equals("")) {
			ImageLoaderUtils.loadNetImage(mContext,iv_avatar, avatar);
		} else {
			iv_avatar.setImageResource(R.drawable.head);
		}
		ListUtil utils = new ListUtil(mContext);
		if (utils.isRealName(item.getUserId())) {
			tv_name.setText(utils.getRealName(item.getUserId()));
		} else {
			tv_name.setText(item.getNick());
		}
		iv_avatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, PhotoActivity.class);
				intent.putExtra("from", "other");
				intent.putExtra("userName", item.getUserName());
				intent.putExtra("userID", item.getUserId());
				mContext.startActivity(intent);

			}
		});
		tv_time.setText(TimeUtil.getDescriptionTimeFromTimestamp(TimeUtil
				.stringToLong(item.getCreatedAt(), "yyyy-MM-dd HH:mm:ss")));
		final String text = item.getContent();
		final SpannableString spannableString = FaceTextUtils.toSpannableString(
				mContext, text);
		tv_message.setText(spannableString);
		btn_discuss_reply.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View v) {
						String prefix = "回复  " + item.getLou() + "楼:";
						edit.setText(prefix);
						// The tag carries the replied-to user's id for whatever code sends the
						// message.
						edit.setTag(item.getUserId());
						// Focusability is set first because requestFocus does nothing on a view
						// that cannot take focus.
						edit.setFocusable(true);
						edit.setFocusableInTouchMode(true);
						edit.requestFocus();
						InputMethodManager inputManager = (InputMethodManager) edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						// Flag 0 asks the input method to show the keyboard with no extra flags.
						inputManager.showSoftInput(edit, 0);
						edit.setSelection(prefix.length());
					}
				});

		return convertView;
	}
}
