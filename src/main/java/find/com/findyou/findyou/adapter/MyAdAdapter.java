/*
 * Lists adverts in animated list rows, using the item_near_ad layout that NearAdAdapter also
 * inflates. bindView recycles rows through a ViewHolder kept as the row's tag. It then fills in
 * the received count, photos, name, avatar, relative time and numbered content text. The holder
 * field is overwritten on each bind, so it only refers to the row being bound. The signed-in user
 * is read once in the constructor and is used to decide whether that user has already received an
 * advert.
 */
package find.com.findyou.findyou.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;

import find.com.findyou.R;
import find.com.findyou.findyou.base.BaseListAnimationAdapter;
import find.com.findyou.findyou.data.Advert;
import find.com.findyou.findyou.data.User;
import find.com.findyou.findyou.util.FaceTextUtils;
import find.com.findyou.findyou.util.ImageLoaderUtils;
import find.com.findyou.findyou.util.ListUtil;
import find.com.findyou.findyou.util.TimeUtil;

import java.util.List;

public class MyAdAdapter extends BaseListAnimationAdapter<Advert> {

	ViewHolder holder = null;
	/**
	 * Set once at construction. bindView calls getObjectId on it whenever an advert has a receiver
	 * list.
	 */
	private User me;

	class ViewHolder {
		TextView tv_ad_name;
		TextView tv_ad_time;
		TextView tv_ad_distance;
		TextView tv_ad_money;
		TextView tv_ad_content;
		TextView item_myad_receive;
		ImageView iv_ad_avatar;
		LinearLayout ll_item_ad;

		ImageView[] imgs = new ImageView[3];
	}

	public MyAdAdapter(Context context, List<Advert> msgList) {
		super(context, msgList);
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
			holder.item_myad_receive = (TextView) convertView
					.findViewById(R.id.item_myad_receive);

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
		// Money and distance are hidden and the receive count is shown on every bind, because the
		// layout is shared with the nearby list, which shows distance and money.
		holder.tv_ad_money.setVisibility(View.INVISIBLE);
		holder.tv_ad_distance.setVisibility(View.INVISIBLE);
		holder.item_myad_receive.setVisibility(View.VISIBLE);

		Advert item = list.get(position);

		holder.ll_item_ad.setTag(item);
		// Resource id 0 clears any image a recycled row still shows from an earlier advert.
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

		// Shows the received count over a total of received plus person count. 2 received and 3
		// persons give "2/5".
		holder.item_myad_receive.setText(item.getReceiveCoun() + "/" + (item.getReceiveCoun() + item.getPersonCount()));

		// Each photo is loaded into the slot with the same index and fades in from 0.2 to full
		// alpha over one second. With no photos the whole strip is hidden.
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

		// When this fails, the stack trace is printed and the time text is left as it was, so a
		// recycled row keeps the earlier advert's time.
		try {
			long time = TimeUtil.stringToLong(item.getCreatedAt(),
					"yyyy-MM-dd HH:mm:ss");
			holder.tv_ad_time.setText(TimeUtil
					.getDescriptionTimeFromTimestamp(time));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Each content entry gets its 1-based position as a prefix, and the entries are joined
		// with no separator. Entries "a" and "b" give "1a2b".
		StringBuffer stringBuffer = new StringBuffer();
		for (int i = 1; i <= item.getContent().size(); i++) {
			stringBuffer.append(i + item.getContent().get(i - 1));
		}
		String text = stringBuffer.toString();

		// The joined text is turned into a SpannableString by FaceTextUtils before it is shown.
		SpannableString spannableString = FaceTextUtils.toSpannableString(
				mContext, text);

		holder.tv_ad_content.setText(spannableString);

		return convertView;
	}
}
