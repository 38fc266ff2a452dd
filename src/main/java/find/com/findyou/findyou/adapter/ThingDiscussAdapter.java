/*
 * Binds each NearThingDiscuss comment to an item_discuss row showing floor number, avatar, name,
 * relative time and emoticon-rendered content. Tapping the avatar opens PhotoActivity for the
 * commenter. The reply button works with the EmoticonsEditText passed in by the host screen: it
 * writes a reply prefix naming the floor, tags the field with the commenter's user id, focuses it,
 * opens the soft keyboard and puts the caret after the prefix. The static
 * AnimateFirstDisplayListener fades an image in only on the first load of its URI, tracked across
 * the whole process.
 */
package find.com.findyou.findyou.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import find.com.findyou.R;
import find.com.findyou.findyou.base.BaseListAdapter;
import find.com.findyou.findyou.base.ViewHolder;
import find.com.findyou.findyou.data.NearThingDiscuss;
import find.com.findyou.findyou.data.User;
import find.com.findyou.findyou.ui.PhotoActivity;
import find.com.findyou.findyou.util.FaceTextUtils;
import find.com.findyou.findyou.util.ImageLoaderUtils;
import find.com.findyou.findyou.util.ListUtil;
import find.com.findyou.findyou.util.TimeUtil;
import find.com.findyou.findyou.view.EmoticonsEditText;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ThingDiscussAdapter extends BaseListAdapter<NearThingDiscuss> {
	/**
	 * Shared by every instance through the static field and the static URI list inside the
	 * listener.
	 */
	public static ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	Activity activity;
	/**
	 * The host screen's input field, shared by every row, which the reply button prepares for a
	 * reply.
	 */
	private EmoticonsEditText edit;
	private User me;

	public ThingDiscussAdapter(Context context, List<NearThingDiscuss> msgList, Activity activity, EmoticonsEditText edit) {
		super(context, msgList);
		this.activity = activity;
		this.edit = edit;
		me = BmobUser.getCurrentUser(context, User.class);
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		final NearThingDiscuss item = list.get(position);
        if (convertView == null)
			convertView = mInflater.inflate(R.layout.item_discuss, null);
        ImageView iv_avatar = ViewHolder.get(convertView, R.id.iv_discuss_avatar);
        TextView tv_time = ViewHolder.get(convertView, R.id.tv_discuss_time);
        TextView tv_name = ViewHolder.get(convertView, R.id.tv_discuss_name);
        TextView tv_message = ViewHolder.get(convertView, R.id.tv_discuss_content);
        TextView tv_discuss_lou = ViewHolder.get(convertView, R.id.tv_discuss_lou);
        Button btn_discuss_reply = ViewHolder.get(convertView, R.id.btn_discuss_reply);
        TextView tv_discuss_reply_more = ViewHolder.get(convertView, R.id.tv_discuss_reply_more);
        // The floor label is shown with "楼" appended, e.g. floor 3 reads "3楼", and the
        // more-replies link is hidden on every bind.
        tv_discuss_lou.setVisibility(View.VISIBLE);
        tv_discuss_lou.setText(item.getLou() + "楼");
        tv_discuss_reply_more.setVisibility(View.GONE);
		String avatar = item.getAvatar();
		if (avatar != null && !avatar.equals("")) {
			ImageLoaderUtils.loadNetImage(mContext, iv_avatar, avatar);
		} else {
			// Rows with no avatar fall back to the head drawable, replacing whatever image a
			// recycled row held.
			iv_avatar.setImageResource(R.drawable.head);
		}
        ListUtil utils = new ListUtil(mContext);
        if (utils.isRealName(item.getUser())) {
            tv_name.setText(utils.getRealName(item.getUser()));
        } else {
            tv_name.setText(item.getNick());
        }
		iv_avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, PhotoActivity.class);
				// Unlike the reply rows, userName here is filled from the nick, with the user id
				// passed alongside.
				intent.putExtra("from", "other");
				intent.putExtra("userName", item.getNick());
				intent.putExtra("userID", item.getUser());
				mContext.startActivity(intent);
			}
		});
		tv_time.setText(TimeUtil.getDescriptionTimeFromTimestamp(TimeUtil.stringToLong(item.getCreatedAt(),
				"yyyy-MM-dd HH:mm:ss")));
		String text = item.getContent();
		SpannableString spannableString = FaceTextUtils.toSpannableString(mContext, text);
		tv_message.setText(spannableString);
		btn_discuss_reply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                // E.g. floor 5 gives "回复  5楼:" with two spaces after the first two characters.
                String prefix = "回复  " + item.getLou() + "楼:";
                edit.setText(prefix);
				// The field's tag carries the replied-to commenter's user id, so it can be read
				// back from the field along with the text.
				edit.setTag(item.getUser());
				// Both focus flags are set first so requestFocus succeeds even if the field had
				// been made unfocusable.
				edit.setFocusable(true);
				edit.setFocusableInTouchMode(true);
				edit.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) edit.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(edit, 0);
                // Places the caret at the end of the prefix, e.g. index 7 for "回复  5楼:", so typing
                // continues after it.
                edit.setSelection(prefix.length());
			}
		});
		return convertView;
	}

	/**
	 * Same fade-in-once behaviour as the listener in PresentOnLineAdapter, with its own separate
	 * static list of URIs.
	 */
	public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
