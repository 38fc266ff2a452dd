/*
 * Binds each PresentOn record to a row inflated from item_present_online, filling an avatar image,
 * content, name, giver count and price text. The row's child views are looked up once and kept in
 * a ViewHolder stored as the row's tag, so a recycled row skips findViewById. A static
 * AnimateFirstDisplayListener fades an image in only the first time its URI finishes loading, and
 * it tracks those URIs in one synchronized list shared by the whole process.
 */
package find.com.findyou.findyou.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import find.com.findyou.R;
import find.com.findyou.findyou.base.BaseListAdapter;
import find.com.findyou.findyou.data.PresentOn;
import find.com.findyou.findyou.data.User;
import find.com.findyou.findyou.util.ImageLoaderUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class PresentOnLineAdapter extends BaseListAdapter<PresentOn> {
	/**
	 * Static, so every instance of this adapter shares one listener and one record of already
	 * shown image URIs.
	 */
	public static ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Reassigned on each bindView call, so it only ever refers to the holder of the row bound
	 * last.
	 */
	ViewHolder holder = null;

	public PresentOnLineAdapter(Context context, List<PresentOn> msgList) {
		super(context, msgList);
		BmobUser.getCurrentUser(context, User.class);
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		// A fresh row gets its views looked up once and stored in its tag; a recycled row takes
		// them back from the tag below.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_present_online, null);
			holder.iv_item_present_head = (ImageView) convertView.findViewById(R.id.iv_item_present_head);
			holder.tv_item_present_content = (TextView) convertView.findViewById(R.id.tv_item_present_content);
			holder.tv_item_present_name = (TextView) convertView.findViewById(R.id.tv_item_present_name);
			holder.tv_item_present_count = (TextView) convertView.findViewById(R.id.tv_item_present_count);
			holder.tv_item_present_price = (TextView) convertView.findViewById(R.id.tv_item_present_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PresentOn item = list.get(position);
		String avatar = item.getAvatar();
		// A null or empty avatar clears the image with resource 0, so a recycled row cannot keep
		// the avatar of the record it showed before.
		if (avatar != null && !avatar.equals("")) {
			ImageLoaderUtils.loadNetImage(mContext, holder.iv_item_present_head, avatar);
		} else {
			holder.iv_item_present_head.setImageResource(0);
		}
		holder.tv_item_present_content.setText(item.getContent());
		holder.tv_item_present_name.setText(item.getName());
		// Builds the giver count text, e.g. a count of 3 gives "共有3人赠送".
		holder.tv_item_present_count.setText("共有" + item.getCount() + "人赠送");
		// Wraps the price between "?" and a trailing "0", e.g. a price of 9.9 is shown as "?9.90".
		holder.tv_item_present_price.setText("?" + item.getPrice() + "0");
		return convertView;
	}

	/**
	 * Holds the row's child views so each is found once per inflated row.
	 */
	class ViewHolder {
		ImageView iv_item_present_head;
		TextView tv_item_present_content;
		TextView tv_item_present_count;
		TextView tv_item_present_name;
		TextView tv_item_present_price;
		Button btn_item_present_send;
	}

	/**
	 * Runs when an image finishes loading and adds a 500 ms fade-in only on that URI's first
	 * completion.
	 */
	public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		/**
		 * Static and synchronized, so every listener instance and loader thread shares it; it
		 * gains one entry per distinct URI and is never cleared.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A failed load passes a null bitmap and is skipped, so its URI stays unrecorded and
			// still fades when a later load succeeds.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// E.g. the first completion of URI u finds it absent, animates and records it;
				// every later completion of u shows without the fade.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
