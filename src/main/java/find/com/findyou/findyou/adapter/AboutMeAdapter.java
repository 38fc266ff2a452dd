/*
 * Binds a list of ThreeReply records to list rows, reusing inflated rows through a ViewHolder
 * stored as each row view's tag. For each row, getView fills in the price, a label and badge
 * chosen by the record's which value, location, count, up to three photos, display name, avatar,
 * relative time and content. Tapping the avatar opens PhotoActivity with the poster's ids and a
 * from extra that depends on whether the poster is in the application's contact map. A nested
 * loading listener fades an image in the first time its URI finishes loading, and records seen
 * URIs in a static synchronized list.
 */
package find.com.findyou.findyou.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import find.com.findyou.R;
import find.com.findyou.findyou.CustomApplcation;
import find.com.findyou.findyou.data.Friend;
import find.com.findyou.findyou.data.ThreeReply;
import find.com.findyou.findyou.ui.PhotoActivity;
import find.com.findyou.findyou.util.FaceTextUtils;
import find.com.findyou.findyou.util.ImageLoaderUtils;
import find.com.findyou.findyou.util.ListUtil;
import find.com.findyou.findyou.util.TimeUtil;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AboutMeAdapter extends BaseAdapter {
    private Context context;// 运行上下文
    private List<ThreeReply> list;
    public LayoutInflater mInflater; // 视图容器
    /**
     * Static, so one listener and its URI record are shared by every adapter instance for the
     * whole process.
     */
    public static ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    /**
     * Reassigned on every getView call, so it only points at the row currently being bound and
     * holds no per-row state.
     */
    ViewHolder holder = null;// 内部类
    public AboutMeAdapter(Context context, List<ThreeReply> list) {
        this.context = context;
        this.list = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The row count follows the list reference passed to the constructor, so later changes to
        // that list appear after the adapter is notified.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when items are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ThreeReply item = list.get(position);
        // Child views are looked up only for a newly inflated row; a recycled row already carries
        // its holder in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_aboutme, null);
            holder.item_aboutme_tv_name = (TextView) convertView
                    .findViewById(R.id.item_aboutme_tv_name);
            holder.item_aboutme_tv_time = (TextView) convertView
                    .findViewById(R.id.item_aboutme_tv_time);
            holder.item_aboutme_tv_distance = (TextView) convertView
                    .findViewById(R.id.item_aboutme_tv_distance);
            holder.item_aboutme_tv_count = (TextView) convertView
                    .findViewById(R.id.item_aboutme_tv_count);
            holder.item_aboutme_tv_content = (TextView) convertView
                    .findViewById(R.id.item_aboutme_tv_content);
            holder.item_aboutme_iv_head = (ImageView) convertView
                    .findViewById(R.id.item_aboutme_iv_head);
            holder.item_aboutme_ll_imags = (LinearLayout) convertView
                    .findViewById(R.id.item_aboutme_ll_imags);
            holder.item_aboutme_tv_price = (TextView) convertView
                    .findViewById(R.id.item_aboutme_tv_price);
            holder.item_aboutme_iv_send = (ImageView) convertView
                    .findViewById(R.id.item_aboutme_iv_send);
            holder.item_aboutme_tv_which = (TextView) convertView
                    .findViewById(R.id.item_aboutme_tv_which);
            // The three photo slots are looked up inside the image strip layout, not in the whole
            // row.
            holder.imgs[0] = (ImageView) holder.item_aboutme_ll_imags
                    .findViewById(R.id.item_aboutme_tv_discuss1);
            holder.imgs[1] = (ImageView) holder.item_aboutme_ll_imags
                    .findViewById(R.id.item_aboutme_tv_discuss2);
            holder.imgs[2] = (ImageView) holder.item_aboutme_ll_imags
                    .findViewById(R.id.item_aboutme_tv_discuss3);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both branches set the text, so a recycled row never keeps the previous record's price.
        if (item.getPrice() != null) {
            holder.item_aboutme_tv_price.setText(context
                    .getString(R.string.dollar) + item.getPrice());
        } else {
            holder.item_aboutme_tv_price.setText("");
        }
        // Each case sets the label string and the send badge; a which value outside 1 to 3 matches
        // no case, so the label and badge keep whatever the reused row showed.
        switch (item.getWhich()) {
            case 1:
                holder.item_aboutme_tv_which.setText(context
                        .getString(R.string.aboutme_text_discuss));
                holder.item_aboutme_iv_send.setVisibility(View.INVISIBLE);
                break;
            case 2:
                holder.item_aboutme_tv_which.setText(context
                        .getString(R.string.aboutme_text_old));
                if (item.getSend() == 1) {// 发布，不做响应
                    holder.item_aboutme_iv_send.setVisibility(View.VISIBLE);
                } else {// 推荐
                    holder.item_aboutme_iv_send.setVisibility(View.INVISIBLE);
                    holder.item_aboutme_iv_send
                            .setImageResource(R.drawable.nearfragment_old_send);
                }
                break;
            case 3:
                holder.item_aboutme_tv_which.setText(context
                        .getString(R.string.aboutme_text_find));
                holder.item_aboutme_iv_send.setVisibility(View.VISIBLE);
                // A lost value of 1 picks the lost_find drawable, and any other value picks
                // lost_lost; the badge is visible in both cases.
                if (item.getLost() == 1) {
                    // 找到我了
                    holder.item_aboutme_iv_send
                            .setImageResource(R.drawable.nearfragment_lost_find);
                } else {
                    // 我找到了
                    holder.item_aboutme_iv_send
                            .setImageResource(R.drawable.nearfragment_lost_lost);
                }
                break;
        }
        holder.item_aboutme_tv_distance.setText("  " + item.getLocation());
        // 为防止item复用imageview的缓存，给组件设置标签（tag），滑动到那个标签，加载哪个图片。
        holder.item_aboutme_ll_imags.setTag(item);
        // Clears all three slots first, so a recycled row does not show the previous record's
        // pictures while new ones load; resource id 0 leaves the view without a drawable.
        holder.imgs[0].setImageResource(0);
        holder.imgs[1].setImageResource(0);
        holder.imgs[2].setImageResource(0);
        // For example, a count of 5 produces the label string followed by "(5)".
        holder.item_aboutme_tv_count.setText(context
                .getString(R.string.aboutme_discuss_text)
                + "("
                + item.getCount()
                + ")");
        // Photos load only when the record has a photo list; the strip's tag must equal this item,
        // which holds right after the assignment above.
        if (item.getPhoto() != null
                && holder.item_aboutme_ll_imags.getTag() != null
                && holder.item_aboutme_ll_imags.getTag().equals(item)) {
            // The loop stops at the smaller of the photo count and 3, so two photos fill slots 0
            // and 1 and leave slot 2 cleared.
            holder.item_aboutme_ll_imags.setVisibility(View.VISIBLE);
            // A row shows the first three photos.
            for (int i = 0; i < item.getPhoto().size() && i < holder.imgs.length; i++) {
                // 加载图片
                ImageLoaderUtils.loadNetImage(context, holder.imgs[i],
                        item.getPhoto().get(i));
                // 图片渐现效果
                Animation animation = new AlphaAnimation(0.2f, 1.0f);
                // Each loaded photo fades from 20% to full opacity over one second.
                animation.setDuration(1000);
                holder.imgs[i].setAnimation(animation);
            }
        }
        // A new ListUtil is built for every bind; it supplies a real name for the user id when
        // isRealName reports one, and otherwise the record's nick is shown.
        ListUtil utils = new ListUtil(context);
        if (utils.isRealName(item.getUserId())) {
            holder.item_aboutme_tv_name.setText(utils.getRealName(item
                    .getUserId()));
        } else {
            holder.item_aboutme_tv_name.setText(item.getNick());
        }
        String avatar = item.getAvatar();
        // A null or empty avatar URL falls back to the bundled head drawable; any other value is
        // loaded from the network.
        if (avatar == null || avatar.equals("")) {
            holder.item_aboutme_iv_head
                    .setImageResource(R.drawable.head);
        } else {
            ImageLoaderUtils.loadNetImage(context, holder.item_aboutme_iv_head,
                    avatar);
        }
        // A new listener is attached on every bind so it captures this row's item, replacing the
        // listener from the row's earlier use.
        holder.item_aboutme_iv_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PhotoActivity.class);
                Map<String, Friend> users =CustomApplcation.getInstance().getContactList();
                // from is "other" when the user id is found in the application's contact map and
                // "unknown" otherwise; PhotoActivity also receives userName and userID.
                if (ListUtil.isContactHas(users, item.getUserId())) {
                    intent.putExtra("from", "other");
                } else {
                    intent.putExtra("from", "unknown");
                }
                intent.putExtra("userName", item.getUserName());
                intent.putExtra("userID", item.getUserId());
                context.startActivity(intent);
            }
        });
        // createdAt is parsed with the yyyy-MM-dd HH:mm:ss pattern into a timestamp, which is then
        // turned into a relative time description.
        long time = TimeUtil.stringToLong(item.getCreatedAt(),
                "yyyy-MM-dd HH:mm:ss");
        holder.item_aboutme_tv_time.setText(TimeUtil
                .getDescriptionTimeFromTimestamp(time));
        String text = item.getContent();
        // The content is converted into a SpannableString by FaceTextUtils before it is set on the
        // view.
        SpannableString spannableString = FaceTextUtils.toSpannableString(
                context, text);
        holder.item_aboutme_tv_content.setText(spannableString);
        return convertView;
    }

    /**
     * Caches one row's child views so findViewById runs only once per inflated row.
     */
    class ViewHolder {
        TextView item_aboutme_tv_name;
        TextView item_aboutme_tv_time;
        TextView item_aboutme_tv_distance;
        TextView item_aboutme_tv_count;
        TextView item_aboutme_tv_content;
        ImageView item_aboutme_iv_head;
        LinearLayout item_aboutme_ll_imags;
        TextView item_aboutme_tv_price;
        ImageView item_aboutme_iv_send;
        TextView item_aboutme_tv_which;
        /**
         * The fixed length of 3 caps how many photos a row shows.
         */
        ImageView[] imgs = new ImageView[3];
    }
    /**
     * Fades a loaded bitmap in over 500 ms only the first time its URI completes. The URI list is
     * static and synchronized, so all instances and loader threads share it, and it grows by one
     * entry for each new URI.
     */
    public static class AnimateFirstDisplayListener extends
            SimpleImageLoadingListener {
        static final List<String> displayedImages = Collections
                .synchronizedList(new LinkedList<String>());
        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
            // A null bitmap is skipped without recording the URI, so a later successful load of
            // that URI still fades in.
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
