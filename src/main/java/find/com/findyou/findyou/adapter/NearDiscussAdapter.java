/*
 * Lists location-based discussions in animated list rows. bindView recycles rows through a
 * ViewHolder kept as the row's tag. It then fills in a distance or place label, a discussion
 * count, up to three photos, a name, an avatar, the relative time and emoticon-aware content. The
 * distance label depends on whether a user location was given at construction. Tapping the avatar
 * opens PhotoActivity for the author, with the contact status in the intent.
 */
package find.com.findyou.findyou.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import find.com.findyou.R;
import find.com.findyou.findyou.CustomApplcation;
import find.com.findyou.findyou.base.BaseListAnimationAdapter;
import find.com.findyou.findyou.data.Friend;
import find.com.findyou.findyou.data.LocDiscuss;
import find.com.findyou.findyou.ui.PhotoActivity;
import find.com.findyou.findyou.util.FaceTextUtils;
import find.com.findyou.findyou.util.ImageLoaderUtils;
import find.com.findyou.findyou.util.ListUtil;
import find.com.findyou.findyou.util.TimeUtil;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

public class NearDiscussAdapter extends BaseListAnimationAdapter<LocDiscuss> {

	ViewHolder holder = null;
	/**
	 * May be null. In that case each row shows the discussion's stored location text instead of a
	 * distance.
	 */
	private LatLng latMe;
	private int from;

	class ViewHolder {
		TextView tv_loc_discuss_name;
		TextView tv_loc_discuss_time;
		TextView tv_loc_discuss_distance;
		TextView tv_loc_discuss_count;
		TextView tv_loc_discuss_content;
		ImageView iv_loc_discuss_avatar;
		LinearLayout ll_item_loc_discuss;

		ImageView[] imgs = new ImageView[3];
	}

	public NearDiscussAdapter(Context context, List<LocDiscuss> msgList,
			LatLng latMe, int from) {
		super(context, msgList);
		this.latMe = latMe;
		this.from = from;

	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_near_discuss, null);
			holder.tv_loc_discuss_name = (TextView) convertView
					.findViewById(R.id.tv_loc_discuss_name);
			holder.tv_loc_discuss_time = (TextView) convertView
					.findViewById(R.id.tv_loc_discuss_time);
			holder.tv_loc_discuss_distance = (TextView) convertView
					.findViewById(R.id.tv_loc_discuss_distance);
			holder.tv_loc_discuss_count = (TextView) convertView
					.findViewById(R.id.tv_loc_discuss_count);
			holder.tv_loc_discuss_content = (TextView) convertView
					.findViewById(R.id.tv_loc_discuss_content);
			holder.iv_loc_discuss_avatar = (ImageView) convertView
					.findViewById(R.id.iv_loc_discuss_avatar);

			holder.ll_item_loc_discuss = (LinearLayout) convertView
					.findViewById(R.id.ll_item_loc_discuss);

			holder.imgs[0] = (ImageView) holder.ll_item_loc_discuss
					.findViewById(R.id.iv_item_loc_discuss1);
			holder.imgs[1] = (ImageView) holder.ll_item_loc_discuss
					.findViewById(R.id.iv_item_loc_discuss2);
			holder.imgs[2] = (ImageView) holder.ll_item_loc_discuss
					.findViewById(R.id.iv_item_loc_discuss3);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final LocDiscuss item = list.get(position);
		// The result is in km after the division by 1000, and it is used only in the non-null
		// branch below.
		LatLng latDiscuss = new LatLng(item.getLatitude(), item.getLongitude());
		double distance = DistanceUtil.getDistance(latDiscuss, latMe) / 1000;

		// With a user location, distances up to 14 km are shown with two decimals, so 3200 gives "
		// 3.20km"; any farther distance shows a fixed label. Without a location, the item's own
		// location text is shown.
		if (latMe != null) {
			if (distance <= 14) {
				DecimalFormat decimalFormat = new DecimalFormat("######0.00");
				holder.tv_loc_discuss_distance.setText("  "
						+ decimalFormat.format(distance) + "km");
			} else {
				holder.tv_loc_discuss_distance.setText("  异地");
			}
		} else {
			holder.tv_loc_discuss_distance.setText("  " + item.getLocation());
		}

		// The photo strip is tagged with the item being bound, and all three slots are cleared so
		// a recycled row shows no stale photos.
		holder.ll_item_loc_discuss.setTag(item);
		holder.imgs[0].setImageResource(0);
		holder.imgs[1].setImageResource(0);
		holder.imgs[2].setImageResource(0);

		// The discuss label is followed by the count in parentheses. A count of 4 gives the label
		// plus "(4)".
		holder.tv_loc_discuss_count.setText(mContext.getString(R.string.aboutme_discuss_text) + "(" + item.getCount() + ")");
		if (item.getPhoto() != null && item.getPhoto().size() > 0) {
			if (holder.ll_item_loc_discuss.getTag() != null
					&& holder.ll_item_loc_discuss.getTag().equals(item)) {
				holder.ll_item_loc_discuss.setVisibility(View.VISIBLE);
				// The loop stops at the photo count or the three slots, whichever is smaller.
				// Photos after the third are not shown. Each shown photo fades in from 0.2 alpha
				// over one second.
				for (int i = 0; i < item.getPhoto().size() && i < holder.imgs.length; i++) {
					ImageLoaderUtils.loadNetImage(mContext,
							holder.imgs[i], item.getPhoto().get(i));
					Animation animation = new AlphaAnimation(0.2f, 1.0f);
					animation.setDuration(1000);
					holder.imgs[i].setAnimation(animation);
				}
			}
		} else {
			holder.ll_item_loc_discuss.setVisibility(View.GONE);
		}

		// A real name from ListUtil takes precedence over the nick when isRealName accepts the
		// user id.
		ListUtil utils = new ListUtil(mContext);
		if (utils.isRealName(item.getUserId())) {
			holder.tv_loc_discuss_name.setText(utils.getRealName(item
					.getUserId()));
		} else {
			holder.tv_loc_discuss_name.setText(item.getNick());
		}

		// A null or empty avatar falls back to the default head drawable.
		String avatar = item.getAvatar();
		if (avatar != null && !avatar.equals("")) {
			ImageLoaderUtils.loadNetImage(mContext,
					holder.iv_loc_discuss_avatar, avatar);
		} else {
			holder.iv_loc_discuss_avatar.setImageResource(R.drawable.head);
		}

		// The listener captures this row's final item. The "from" extra is "other" for a user in
		// the application's contact list and "unknown" otherwise. The intent carries getUserName,
		// not the nick or real name shown in the row.
		holder.iv_loc_discuss_avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, PhotoActivity.class);
				Map<String, Friend> users = CustomApplcation.getInstance()
						.getContactList();
				if (ListUtil.isContactHas(users, item.getUserId())) {
					intent.putExtra("from", "other");
				} else {
					intent.putExtra("from", "unknown");
				}
				intent.putExtra("userName", item.getUserName());
				intent.putExtra("userID", item.getUserId());
				mContext.startActivity(intent);
			}
		});

		// Unlike the advert adapters, this parse is not wrapped in a try block.
		long time = TimeUtil.stringToLong(item.getCreatedAt(),
				"yyyy-MM-dd HH:mm:ss");
		holder.tv_loc_discuss_time.setText(TimeUtil
				.getDescriptionTimeFromTimestamp(time));

		// The content is a single string, converted by FaceTextUtils into a SpannableString for
		// display.
		String text = item.getContent();
		SpannableString spannableString = FaceTextUtils.toSpannableString(
				mContext, text);

		holder.tv_loc_discuss_content.setText(spannableString);

		return convertView;
	}
}
