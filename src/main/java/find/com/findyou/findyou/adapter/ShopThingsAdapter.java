/*
 * Binds each NearThing record to an item_things row showing up to three photos, content, price,
 * love and hate counts and a delete action. The isOther flag, fixed at construction, shows the
 * vote container and hides delete for someone else's things, and leaves both as they are
 * otherwise. Love and hate taps go through updateThing, which refuses a vote when the current
 * user's id is already in either list or a vote has already been sent. Otherwise it appends that
 * id, stores the list on the item and saves it through Bmob's update, and a failure clears the
 * guard flag. Delete taps cast the context to ShopThingsActivity and pass the row position to
 * showDeleteDialog, so the adapter must be created with that activity.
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
import cn.bmob.v3.listener.UpdateListener;

import find.com.findyou.R;
import find.com.findyou.findyou.base.BaseListAdapter;
import find.com.findyou.findyou.data.NearThing;
import find.com.findyou.findyou.data.User;
import find.com.findyou.findyou.ui.ImageBrowserActivity;
import find.com.findyou.findyou.ui.ShopThingsActivity;
import find.com.findyou.findyou.util.ImageLoaderUtils;
import find.com.findyou.findyou.util.ListUtil;
import find.com.findyou.findyou.view.CenterToast;

import java.util.ArrayList;
import java.util.List;

public class ShopThingsAdapter extends BaseListAdapter<NearThing> {
	ViewHolder holder = null;

	class ViewHolder {
		/**
		 * Exactly three image slots; photos beyond the third are neither shown nor given a click
		 * listener.
		 */
		ImageView[] imgs = new ImageView[3];
		TextView thingsadapter_tv_content;
		TextView thingsadapter_tv_price;
		TextView thingsadapter_tv_delete;
		TextView item_things_tv_hate;
		TextView item_things_tv_love;
		LinearLayout item_things_love_container;
		LinearLayout thingsadapter_ll_thing;
	}

	private Context context;
	/**
	 * One flag for the whole adapter: once a vote is sent it blocks voting on every item, until an
	 * update fails.
	 */
	private boolean ischecked = false;
	/**
	 * Reused buffers; updateThing clears one and refills it before handing it to the item.
	 */
	List<String> hates = new ArrayList<>();
	List<String> loves = new ArrayList<>();
	private boolean isOther;
	private User me;

	public ShopThingsAdapter(Context context, List<NearThing> msgList, boolean isOther) {
		super(context, msgList);
		this.isOther = isOther;
		this.context = context;
		me = BmobUser.getCurrentUser(context, User.class);
	}

	@Override
	public View bindView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_things, null);
			holder.thingsadapter_tv_content = (TextView) convertView.findViewById(R.id.thingsadapter_tv_content);
			holder.thingsadapter_tv_price = (TextView) convertView.findViewById(R.id.thingsadapter_tv_price);
			holder.thingsadapter_tv_delete = (TextView) convertView.findViewById(R.id.thingsadapter_tv_delete);
			holder.item_things_love_container = (LinearLayout) convertView.findViewById(R.id.item_things_love_container);
			holder.item_things_tv_hate = (TextView) convertView.findViewById(R.id.item_things_tv_hate);
			holder.item_things_tv_love = (TextView) convertView.findViewById(R.id.item_things_tv_love);
			holder.imgs[0] = (ImageView) convertView.findViewById(R.id.thingsadapter_iv_thing1);
			holder.imgs[1] = (ImageView) convertView.findViewById(R.id.thingsadapter_iv_thing2);
			holder.imgs[2] = (ImageView) convertView.findViewById(R.id.thingsadapter_iv_thing3);
			holder.thingsadapter_ll_thing = (LinearLayout) convertView.findViewById(R.id.thingsadapter_ll_thing);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (isOther) {
			holder.item_things_love_container.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the container's space, so rows line up in both
			// modes.
			holder.item_things_love_container.setVisibility(View.INVISIBLE);
		}
		final NearThing item = list.get(position);
		holder.thingsadapter_ll_thing.setTag(item);
		// Clears all three slots first so a recycled row never shows the previous item's photos.
		holder.imgs[0].setImageResource(0);
		holder.imgs[1].setImageResource(0);
		holder.imgs[2].setImageResource(0);
		// Stops at the shorter of the photo list and three slots, e.g. 5 photos wire 3 listeners
		// and 2 photos wire 2; a null list wires none.
		for (int i = 0; item.getPhoto() != null && i < item.getPhoto().size() && i < holder.imgs.length; i++) {
			holder.imgs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, ImageBrowserActivity.class);
					// The cast needs getPhoto to return an ArrayList, otherwise it throws
					// ClassCastException.
					intent.putStringArrayListExtra("photos", (ArrayList<String>) item.getPhoto());
					// The starting index for the browser comes from which of the three image views
					// was tapped.
					switch (v.getId()) {
					case R.id.thingsadapter_iv_thing1:
						intent.putExtra("position", 0);
						break;
					case R.id.thingsadapter_iv_thing2:
						intent.putExtra("position", 1);
						break;
					case R.id.thingsadapter_iv_thing3:
						intent.putExtra("position", 2);
					}
					mContext.startActivity(intent);
				}
			});
		}
		holder.item_things_tv_hate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The label shows the item's count after updateThing, which holds the new vote if one
				// was sent.
				updateThing(item, false);
				((TextView) v).setText(context.getString(R.string.hate) + "(" + (item.getHates() == null ? 0 : item.getHates().size()) + ")");
			}
		});
		holder.item_things_tv_love.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same flow as the hate label: vote, then show the item's current love count.
				updateThing(item, true);
				((TextView) v).setText(context.getString(R.string.love) + "(" + (item.getLoves() == null ? 0 : item.getLoves().size()) + ")");
			}

		});
		// A null list counts as zero, e.g. loves holding two ids and no hates gives "love(2)" and
		// "hate(0)" using the string resources.
		int hateSize, loveSize;
		if (item.getHates() == null) {
			hateSize = 0;
		} else {
			hateSize = item.getHates().size();
		}
		if (item.getLoves() == null) {
			loveSize = 0;
		} else {
			loveSize = item.getLoves().size();
		}

		holder.item_things_tv_hate.setText(context.getString(R.string.hate) + "(" + hateSize + ")");
		holder.item_things_tv_love.setText(context.getString(R.string.love) + "(" + loveSize + ")");

		// The photo strip is shown only when there is at least one photo and is GONE otherwise, so
		// empty items take no space.
		if (item.getPhoto() != null && item.getPhoto().size() > 0) {
			if (holder.thingsadapter_ll_thing.getTag() != null && holder.thingsadapter_ll_thing.getTag().equals(item)) {
				holder.thingsadapter_ll_thing.setVisibility(View.VISIBLE);
				for (int i = 0; i < item.getPhoto().size() && i < holder.imgs.length; i++) {
					ImageLoaderUtils.loadNetImage(mContext, holder.imgs[i], item.getPhoto().get(i));
					// Each loaded image fades in from 20% to full opacity over 1000 ms.
					Animation animation = new AlphaAnimation(0.2f, 1.0f);
					animation.setDuration(1000);
					holder.imgs[i].setAnimation(animation);
				}
			}
		} else {
			holder.thingsadapter_ll_thing.setVisibility(View.GONE);
		}
		holder.thingsadapter_tv_content.setText(item.getContent());
		holder.thingsadapter_tv_price.setText(mContext.getString(R.string.dollar) + item.getPrice());
		// Because isOther never changes for an adapter, the delete label never has to be made
		// visible again.
		if (isOther) {
			holder.thingsadapter_tv_delete.setVisibility(View.INVISIBLE);
		}
		// position is final so the dialog is given the index this row was bound with.
		holder.thingsadapter_tv_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((ShopThingsActivity) mContext).showDeleteDialog(position);
			}
		});

		return convertView;
	}

	/**
	 * isLove picks which list gets the current user's id; both refusal branches show the same
	 * haslove toast.
	 */
	private void updateThing(NearThing nearThing, final boolean isLove) {
		// The guard flag is only consulted when a list exists: for an item whose loves and hates
		// are both null the vote proceeds even while ischecked is set.
		if (nearThing.getLoves() != null && (ListUtil.isHasStr(nearThing.getLoves(), me.getObjectId()) || ischecked)) {
			CenterToast.centerToast(context, R.string.haslove);
		} else if (nearThing.getHates() != null
				&& (ListUtil.isHasStr(nearThing.getHates(), me.getObjectId()) || ischecked)) {
			CenterToast.centerToast(context, R.string.haslove);
		} else {
			// Set before the network call so another tap while the update is pending is refused.
			ischecked = true;
			if (isLove) {
				// Copies the existing ids then appends the user's, e.g. loves of ["u1"] and user
				// id "u2" give ["u1", "u2"].
				loves.clear();
				if (nearThing.getLoves() == null) {
					loves.add(me.getObjectId());
				} else {
					loves.addAll(nearThing.getLoves());
					loves.add(me.getObjectId());
				}
				nearThing.setLoves(loves);
			} else {
				hates.clear();
				if (nearThing.getHates() == null) {
					hates.add(me.getObjectId());
				} else {
					hates.addAll(nearThing.getHates());
					hates.add(me.getObjectId());
				}
				nearThing.setHates(hates);
			}

			// The item is changed locally before the save, so the label shows the new count even
			// though the server has not yet confirmed it.
			nearThing.update(context, nearThing.getObjectId(), new UpdateListener() {
				@Override
				public void onSuccess() {

				}

				@Override
				public void onFailure(int i, String s) {
					// Clearing the flag lets the user vote again once a save has failed.
					ischecked = false;
					if (isLove) {
						CenterToast.centerToast(context, R.string.love_fail);
					} else {
						CenterToast.centerToast(context, R.string.hate_fail);
					}

				}
			});
		}
	}

}
