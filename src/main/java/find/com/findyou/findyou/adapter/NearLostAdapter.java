/*
 * Binds NearLost posts to rows of the item_nearlost layout for a list with row animations. Each
 * bind fills a recycled row through a cached holder: the lost-or-find icon, either the post's
 * location text or its distance from latMe depending on from, up to three photos, the comment
 * count, the poster's name, avatar, relative time and content. It also sets an avatar tap that
 * opens PhotoActivity for the poster. The static listener keeps one list of image URIs, shared by
 * every adapter instance, so an image fades in only the first time it loads.
 */
package find.com.findyou.findyou.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import find.com.findyou.R;
import find.com.findyou.findyou.CustomApplcation;
import find.com.findyou.findyou.base.BaseListAnimationAdapter;
import find.com.findyou.findyou.data.Friend;
import find.com.findyou.findyou.data.NearLost;
import find.com.findyou.findyou.ui.PhotoActivity;
import find.com.findyou.findyou.util.FaceTextUtils;
import find.com.findyou.findyou.util.ImageLoaderUtils;
import find.com.findyou.findyou.util.ListUtil;
import find.com.findyou.findyou.util.TimeUtil;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class NearLostAdapter extends BaseListAnimationAdapter<NearLost> {
    /**
     * Reference point for the distance label; it is read only when from is not 1.
     */
    private LatLng latMe;
    /**
     * Chosen at construction: 1 shows the post's location text, and any other value shows the
     * distance in kilometres.
     */
    private int from;

    /**
     * Static, so all instances share one listener and its list of shown URIs.
     */
    public static ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    public NearLostAdapter(Context context, List<NearLost> msgList, LatLng latMe, int from) {
        super(context, msgList);
        this.latMe = latMe;
        this.from = from;
    }

    /**
     * Overwritten on every bindView call and points at the row being bound only during that call;
     * the click listener below captures item, not hold.
     */
    ViewHloster hold = null;

    @Override
    public View bindView(int position, View convertView, final ViewGroup parent) {
        // A new row is inflated once and its holder stored in the tag, so recycled rows skip the
        // view lookups.
        if (convertView == null) {
            hold = new ViewHloster();
            convertView = mInflater.inflate(R.layout.item_nearlost, null);
            hold.item_nearlost_tv_name = (TextView) convertView.findViewById(R.id.item_nearlost_tv_name);
            hold.item_nearlost_tv_time = (TextView) convertView.findViewById(R.id.item_nearlost_tv_time);
            hold.item_nearlost_tv_distance = (TextView) convertView.findViewById(R.id.item_nearlost_tv_distance);
            hold.item_nearlost_tv_count = (TextView) convertView.findViewById(R.id.item_nearlost_tv_count);
            hold.item_nearlost_tv_content = (TextView) convertView.findViewById(R.id.item_nearlost_tv_content);
            hold.item_nearlost_iv_head = (ImageView) convertView.findViewById(R.id.item_nearlost_iv_head);
            hold.item_nearlost_ll_imags = (LinearLayout) convertView.findViewById(R.id.item_nearlost_ll_imags);
            hold.item_nearlost_iv_send = (ImageView) convertView.findViewById(R.id.item_nearlost_iv_send);
            // The three photo slots sit inside the images layout, so a row shows at most three
            // photos.
            hold.imgs[0] = (ImageView) hold.item_nearlost_ll_imags.findViewById(R.id.item_nearlost_tv_discuss1);
            hold.imgs[1] = (ImageView) hold.item_nearlost_ll_imags.findViewById(R.id.item_nearlost_tv_discuss2);
            hold.imgs[2] = (ImageView) hold.item_nearlost_ll_imags.findViewById(R.id.item_nearlost_tv_discuss3);

            convertView.setTag(hold);
        } else {
            hold = (ViewHloster) convertView.getTag();
        }

        final NearLost item = list.get(position);

        // A value of 1 picks the find icon; every other value, 0 included, picks the lost icon.
        if(item.getLost() == 1){
            //是寻物贴
            hold.item_nearlost_iv_send.setImageResource(R.drawable.nearfragment_lost_find);
        }else{
            hold.item_nearlost_iv_send.setImageResource(R.drawable.nearfragment_lost_lost);
        }

        LatLng latDiscuss = new LatLng(item.getLatitude(), item.getLongitude());

        if(from == 1){
            hold.item_nearlost_tv_distance.setText("  " + item.getLocation());
        }else {
            // DistanceUtil gives metres, so dividing by 1000 gives kilometres; the pattern keeps
            // at least one integer digit and two decimals, e.g. 250 m becomes 0.25 and shows as "
            // 0.25km".
            double distance = DistanceUtil.getDistance(latDiscuss, latMe) / 1000;
            DecimalFormat df = new DecimalFormat("######0.00");
            hold.item_nearlost_tv_distance.setText("  " + df.format(distance) + "km");
        }
        hold.item_nearlost_ll_imags.setTag(item);

        /**用于预显示内容*/
        hold.imgs[0].setImageResource(0);
        // Clearing all three slots before loading stops a recycled row from keeping the previous
        // post's photos in slots the current post doesn't fill.
        hold.imgs[1].setImageResource(0);
        hold.imgs[2].setImageResource(0);

        hold.item_nearlost_tv_count.setText("评论(" + item.getCount() + ")");

        if (hold.item_nearlost_ll_imags.getTag() != null && hold.item_nearlost_ll_imags.getTag().equals(item)) {
            hold.item_nearlost_ll_imags.setVisibility(View.VISIBLE);

            // Runs min(photo count, 3) times and not at all when the photo list is null; e.g. five
            // photos fill the three slots with the first three.
            for (int i = 0; item.getPhoto() != null && i < item.getPhoto().size() && i < hold.imgs.length; i++) {
                ImageLoaderUtils.loadNetImage(mContext, hold.imgs[i], item.getPhoto().get(i));
                // Each filled slot fades from 20% to full opacity over one second.
                AlphaAnimation anima = new AlphaAnimation(0.2f, 1.0f);
                anima.setDuration(1000);
                hold.imgs[i].setAnimation(anima);
            }

        }

        // A real name that ListUtil holds for this user id wins over the nickname the post
        // carries.
        ListUtil utils = new ListUtil(mContext);
        if(utils.isRealName(item.getUserId())){
            hold.item_nearlost_tv_name.setText(utils.getRealName(item.getUserId()));
        }else{
            hold.item_nearlost_tv_name.setText(item.getNick());
        }

        String avatar = item.getAvatar();
        // A null or empty avatar URL falls back to the bundled head drawable, which also replaces
        // any avatar left by a recycled row.
        if (avatar != null && !avatar.equals("")) {
            ImageLoaderUtils.loadNetImage(mContext, hold.item_nearlost_iv_head, avatar);
        } else {
            hold.item_nearlost_iv_head.setImageResource(R.drawable.head);
        }

        // Set again on every bind and capturing the final item, so a recycled row always opens the
        // poster now shown.
        hold.item_nearlost_iv_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PhotoActivity.class);
                Map<String, Friend> users = CustomApplcation.getInstance().getContactList();
                // The from extra is other when the poster is in the application's contact map,
                // otherwise unknown.
                if(ListUtil.isContactHas(users,item.getUserId())){
                    intent.putExtra("from", "other");
                }else{
                    intent.putExtra("from", "unknown");
                }
                intent.putExtra("userName", item.getUserName());
                intent.putExtra("userID",item.getUserId());
                mContext.startActivity(intent);
            }
        });
        // createdAt must match this pattern; the parsed timestamp is then turned into a relative
        // description.
        long time = TimeUtil.stringToLong(item.getCreatedAt(), "yyyy-MM-dd HH:mm:ss");
        hold.item_nearlost_tv_time.setText(TimeUtil.getDescriptionTimeFromTimestamp(time));

        String text = item.getContent();
        // FaceTextUtils turns the raw content into a SpannableString before it is shown.
        SpannableString spannableString = FaceTextUtils.toSpannableString(mContext, text);
        hold.item_nearlost_tv_content.setText(spannableString);

        return convertView;
    }

    class ViewHloster {
        TextView item_nearlost_tv_name, item_nearlost_tv_time, item_nearlost_tv_distance, item_nearlost_tv_price, item_nearlost_tv_count, item_nearlost_tv_content;
        ImageView item_nearlost_iv_head, item_nearlost_iv_send;
        LinearLayout item_nearlost_ll_imags;
        ImageView[] imgs = new ImageView[3];
    }

    public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
        /**
         * Each call on the synchronized list takes its lock, but the contains check and the add
         * below are two separate calls.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A failed load, with a null bitmap, records nothing, so a later successful load of
            // that URI still fades in.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // Example: the first completed load of a URI fades in over 500 ms and stores the
                // URI; every later load of the same URI shows without the fade.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}
