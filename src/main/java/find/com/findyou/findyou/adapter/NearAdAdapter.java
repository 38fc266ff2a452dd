/*
 * Lists nearby adverts in animated list rows, measuring each advert's distance from the location
 * given at construction. bindView recycles rows through a ViewHolder kept as the row's tag. It
 * then fills in the distance, money label, photos, name, avatar, relative time and the first
 * content entry. Tapping the avatar opens PhotoActivity for the advert's author. The signed-in
 * user is read once in the constructor and checked against each advert's receiver list.
 */
package find.com.findyou.findyou.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import find.com.findyou.R;
import find.com.findyou.findyou.CustomApplcation;
import find.com.findyou.findyou.base.BaseListAnimationAdapter;
import find.com.findyou.findyou.data.Advert;
import find.com.findyou.findyou.data.Friend;
import find.com.findyou.findyou.data.User;
import find.com.findyou.findyou.ui.PhotoActivity;
import find.com.findyou.findyou.util.ImageLoaderUtils;
import find.com.findyou.findyou.util.ListUtil;
import find.com.findyou.findyou.util.TimeUtil;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

public class NearAdAdapter extends BaseListAnimationAdapter<Advert> {

	ViewHolder holder = null;
	/**
	 * Fixed at construction, so every row measures its distance from this same point.
	 */
	private LatLng latMe;
	/**
	 * Read once at construction. bindView calls getObjectId on it whenever an advert has a
	 * receiver list.
	 */
	private User me;

	class ViewHolder {
		TextView tv_ad_name;
		TextView tv_ad_time;
		TextView tv_ad_distance;
		TextView tv_ad_money;
		TextView tv_ad_content;
		ImageView iv_ad_avatar;
		LinearLayout ll_item_ad;

		ImageView[] imgs = new ImageView[3];
	}

	public NearAdAdapter(Context context, List<Advert> msgList, LatLng latMe) {
		super(context, msgList);

		this.latMe = latMe;
		me = BmobUser.getCurrentUser(context, User.class);
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_near_ad, null);
			holder.tv_ad_name = (TextView) convertView
					.findViewById(R.id.tv_ad_name);
			holder.tv_ad_time = (TextView) convertView
					.findViewById(R.id.tv_ad_time);
			holder.tv_ad_distance = (TextView) convertView
					.findViewById(R.id.tv_ad_distance);
			holder.tv_ad_money = (TextView) convertView
					.findViewById(R.id.tv_ad_money);
			holder.tv_ad_content = (TextView) convertView
					.findViewById(R.id.tv_ad_content);
			holder.iv_ad_avatar = (ImageView) convertView
					.findViewById(R.id.iv_ad_avatar);

			holder.ll_item_ad = (LinearLayout) convertView
					.findViewById(R.id.ll_item_ad);

			holder.imgs[0] = (ImageView) holder.ll_item_ad
					.findViewById(R.id.iv_item_ad1);
			holder.imgs[1] = (ImageView) holder.ll_item_ad
					.findViewById(R.id.iv_item_ad2);
			holder.imgs[2] = (ImageView) holder.ll_item_ad
					.findViewById(R.id.iv_item_ad3);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Advert item = list.get(position);

		// The distance is divided by 1000 and shown in km with two decimals and at least one
		// integer digit. A distance of 1500 shows "  1.50km" and 350 shows "  0.35km".
		LatLng latAd = new LatLng(item.getPoint().getLatitude(), item.getPoint().getLongitude());
		double distance = DistanceUtil.getDistance(latAd, latMe) / 1000;
		holder.tv_ad_distance.setText("  " + new DecimalFormat("######0.00").format(distance) + "km");

		// The row's photo strip is tagged with the advert being bound, and all three image slots
		// are cleared so a recycled row shows no stale photos.
		holder.ll_item_ad.setTag(item);
		holder.imgs[0].setImageResource(0);
		holder.imgs[1].setImageResource(0);
		holder.imgs[2].setImageResource(0);

		// The money_get text is shown when the user's id is in the receiver list. Otherwise, or
		// when the list is null, the dollar string is followed by the amount.
		if (item.getRecePersons() != null) {
			if (ListUtil.isHasStr(item.getRecePersons(), me.getObjectId())) {
				holder.tv_ad_money.setText(mContext.getString(R.string.money_get));
			} else {
				holder.tv_ad_money.setText(mContext.getString(R.string.dollar) + item.getMoney());
			}
		} else {
			holder.tv_ad_money.setText(mContext.getString(R.string.dollar) + item.getMoney());
		}

		// Each photo is loaded into the slot with the same index and fades in from 0.2 to full
		// alpha over one second. With no photos the strip is hidden.
		if (item.getPhoto() != null && item.getPhoto().size() > 0) {
			if (holder.ll_item_ad.getTag() != null && holder.ll_item_ad.getTag().equals(item)) {
				holder.ll_item_ad.setVisibility(View.VISIBLE);
				for (int i = 0; i < item.getPhoto().size(); i++) {
					ImageLoaderUtils.loadNetImage(mContext,
							holder.imgs[i], item.getPhoto().get(i));
					Animation animation = new AlphaAnimation(0.2f, 1.0f);
					animation.setDuration(1000);
					holder.imgs[i].setAnimation(animation);
				}
			}
		} else {
			holder.ll_item_ad.setVisibility(View.GONE);
		}

		// A real name from ListUtil takes precedence over the advert's nick when isRealName
		// accepts the user id.
		ListUtil utils = new ListUtil(mContext);
		if (utils.isRealName(item.getUserId())) {
			holder.tv_ad_name.setText(utils.getRealName(item.getUserId()));
		} else {
			holder.tv_ad_name.setText(item.getNick());
		}

		// A null or empty avatar falls back to the default head drawable.
		String avatar = item.getAvater();
		if (avatar != null && !avatar.equals("")) {
			ImageLoaderUtils.loadNetImage(mContext,
					holder.iv_ad_avatar, avatar);
		} else {
			holder.iv_ad_avatar.setImageResource(R.drawable.head);
		}

		// The listener captures this row's final item. A recycled row gets a new listener that
		// replaces the old one, so a tap always refers to the advert currently bound. The "from"
		// extra is "other" when the author is in the application's contact list and "unknown"
		// otherwise. The nick and user id are passed along with it.
		holder.iv_ad_avatar.setOnClickListener(new View.OnClickListener() {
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
				intent.putExtra("userName", item.getNick());
				intent.putExtra("userID", item.getUserId());
				mContext.startActivity(intent);
			}
		});

		// When this fails, the stack trace is printed and the time text is left unchanged, so a
		// recycled row keeps the earlier advert's time.
		try {
			long time = TimeUtil.stringToLong(item.getCreatedAt(),
					"yyyy-MM-dd HH:mm:ss");
			holder.tv_ad_time.setText(TimeUtil
					.getDescriptionTimeFromTimestamp(time));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Only the first content entry is shown, as plain text. An advert without text shows none.
		holder.tv_ad_content.setText(item.getContent().isEmpty() ? "" : item.getContent().get(0));

		return convertView;
	}
}
