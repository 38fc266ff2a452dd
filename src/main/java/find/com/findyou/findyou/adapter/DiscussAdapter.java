/*
 * Binds each Discuss post into an item_discuss row, filling avatar, display name, relative time
 * and emoticon-parsed text, and wiring the avatar to PhotoActivity and the reply button to
 * DiscussReplyActivity. Each bind then starts an asynchronous Bmob query for the post's newest
 * replies. When the query succeeds, the newest reply is shown in a freshly inflated include_reply
 * view inside the row's container. The container's tag holds the item bound at query time, so a
 * result that arrives after the row was recycled for another post is dropped.
 */
package find.com.findyou.findyou.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import find.com.findyou.R;
import find.com.findyou.findyou.base.BaseListAdapter;
import find.com.findyou.findyou.base.ViewHolder;
import find.com.findyou.findyou.data.Discuss;
import find.com.findyou.findyou.data.Reply;
import find.com.findyou.findyou.ui.DiscussReplyActivity;
import find.com.findyou.findyou.ui.PhotoActivity;
import find.com.findyou.findyou.util.FaceTextUtils;
import find.com.findyou.findyou.util.ImageLoaderUtils;
import find.com.findyou.findyou.util.ListUtil;
import find.com.findyou.findyou.util.TimeUtil;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 帖子适配器
 * 
 */
public class DiscussAdapter extends BaseListAdapter<Discuss> {

	/**
	 * Shared by all adapter instances because it is static; it fades an image in only the first
	 * time its URI finishes loading.
	 */
	public static ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	public DiscussAdapter(Context context, List<Discuss> msgList) {
		super(context, msgList);
	}

	/**
	 * Reuses convertView when given, otherwise inflates item_discuss, and looks children up
	 * through ViewHolder.get so recycled rows skip repeated findViewById calls; the reply preview
	 * below is built separately per bind.
	 */
	public View bindView(final int position, View convertView, ViewGroup parent) {
		// A new reply view is made on every bind and only enters the row if the query returns at
		// least one reply, so each callback owns its own preview.
		View view = LayoutInflater.from(mContext).inflate(R.layout.include_reply, null);
		final TextView itv_reply_name = (TextView) view.findViewById(R.id.intv_reply_name);
		final TextView itv_reply_time = (TextView) view.findViewById(R.id.intv_reply_time);
		final TextView itv_reply_content = (TextView) view.findViewById(R.id.intv_reply_content);
		final Discuss item = list.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_discuss, null);
		}
		final ImageView iv_avatar = ViewHolder.get(convertView, R.id.iv_discuss_avatar);
		final TextView tv_time = ViewHolder.get(convertView, R.id.tv_discuss_time);
		final TextView tv_name = ViewHolder.get(convertView, R.id.tv_discuss_name);
		final TextView tv_message = ViewHolder.get(convertView, R.id.tv_discuss_content);
		Button btn_discuss_reply = ViewHolder.get(convertView, R.id.btn_discuss_reply);
		final LinearLayout ll_reply_container = ViewHolder.get(convertView, R.id.ll_reply_container);
		//查看所有评论
		final TextView tv_discuss_reply_more = ViewHolder.get(convertView, R.id.tv_discuss_reply_more);
		// Hidden on every bind; only the query callback reveals it, and only when more than one
		// reply came back.
		tv_discuss_reply_more.setVisibility(View.GONE);
		// A recycled row drops the previous post's preview; the tag lets only this bind's reply
		// query fill the row.
		ll_reply_container.removeAllViews();
		ll_reply_container.setTag(item);
		final String avatar = item.getAvatar();
		// A null or empty avatar URL falls back to the bundled head drawable instead of a network
		// load.
		if (avatar != null && !avatar.equals("")) {
			ImageLoaderUtils.loadNetImage(mContext,iv_avatar, avatar);
		} else {
			iv_avatar.setImageResource(R.drawable.head);
		}
		ListUtil utils=new ListUtil(mContext);
		// The name that ListUtil knows for the poster's id takes precedence over the nick stored
		// on the post.
		if(utils.isRealName(item.getFromId())){
			tv_name.setText(utils.getRealName(item.getFromId()));
		}else{
			tv_name.setText(item.getNick());
		}
		iv_avatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(mContext,PhotoActivity.class); 
				intent.putExtra("from", "other");
				intent.putExtra("userName", item.getUserName());
				intent.putExtra("userID", item.getFromId());
				mContext.startActivity(intent);
				
			}
		});
		// createdAt is parsed with the pattern into a timestamp and then rendered as descriptive
		// relative text.
		tv_time.setText(TimeUtil.getDescriptionTimeFromTimestamp(TimeUtil.stringToLong(item.getCreatedAt(), "yyyy-MM-dd HH:mm:ss")));
		final String text =item.getContent();
		final SpannableString spannableString = FaceTextUtils.toSpannableString(mContext, text);
		tv_message.setText(spannableString);
		// Passes the already rendered time and name strings, so the reply screen shows the same
		// values as the row.
		btn_discuss_reply.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				Intent intent=new Intent(mContext,DiscussReplyActivity.class); 
				intent.putExtra("userName", item.getUserName());
				intent.putExtra("userID", item.getFromId());
				intent.putExtra("time", tv_time.getText());
				intent.putExtra("content", text);
				intent.putExtra("name", tv_name.getText());
				intent.putExtra("discussId", item.getObjectId());
				intent.putExtra("avatar", avatar);
				mContext.startActivity(intent);
			}
		});
		// Newest first, capped at ten; only the first reply is displayed, and the rest only decide
		// whether the link to all replies appears.
		BmobQuery<Reply> query = new BmobQuery<Reply>();
		query.addWhereEqualTo("discussId", item.getObjectId());
		query.order("-createdAt");
		query.setLimit(10);
		query.findObjects(mContext, new FindListener<Reply>() {

			@Override
			public void onError(int arg0, String arg1) {
				
			}

			@Override
			public void onSuccess(List<Reply> arg0) {
				// A null or empty result, or a row rebound to another post since, leaves the
				// container untouched.
				if (arg0 != null&&arg0.size()>0&&ll_reply_container.getTag()==item) {
							Reply reply=arg0.get(0);
							// A reply without a nick is labelled with its user name instead.
							if(reply.getNick()!=null){
								itv_reply_name.setText(reply.getNick());
							}else{
								itv_reply_name.setText(reply.getUserName());
							}
							long time = TimeUtil.stringToLong(reply.getCreatedAt(), "yyyy-MM-dd HH:mm:ss");
							itv_reply_time.setText(TimeUtil.getDescriptionTimeFromTimestamp(time));
							final String replyText =reply.getContent();
							try {
								final SpannableString spannableString = FaceTextUtils.toSpannableString(mContext, replyText);
								itv_reply_content.setText(spannableString);
							} catch (Exception e) {
								
							}
							// Clearing again keeps a single preview when two queries for the same
							// item finish on this row.
							ll_reply_container.removeAllViews();
							ll_reply_container.addView(view);
							// For example, three replies show the newest and reveal the link,
							// while a single reply leaves the link hidden.
							if(arg0.size()>1){
								tv_discuss_reply_more.setVisibility(View.VISIBLE);
								// Opens the same screen with the same extras as the reply button.
								tv_discuss_reply_more.setOnClickListener(new android.view.View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent=new Intent(mContext,DiscussReplyActivity.class); 
										intent.putExtra("userName", item.getUserName());
										intent.putExtra("userID", item.getFromId());
										intent.putExtra("time", tv_time.getText());
										intent.putExtra("content", text);
										intent.putExtra("name", tv_name.getText());
										intent.putExtra("discussId", item.getObjectId());
										intent.putExtra("avatar", avatar);
										mContext.startActivity(intent);
									}
								});
								
								
							}

				}

			}

		});
		
		return convertView;
		
	}


	public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so URIs are remembered across adapters and loader threads for
		 * the life of the process, and the list grows with each distinct URI.
		 */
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
