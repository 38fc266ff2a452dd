/*
 * Binds NearShop entries to rows of the item_nearshop layout for a list with row animations. A
 * holder cached in each row's tag limits the view lookups to one set per inflated row. Each bind
 * then writes the shop's content, location, customer and goods counts, delivery label, name,
 * relative time and avatar, and makes the avatar open ShopInfoActivity for that shop. The static
 * listener fades an image URI in only on its first completed load.
 */
package find.com.findyou.findyou.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import find.com.findyou.R;
import find.com.findyou.findyou.base.BaseListAnimationAdapter;
import find.com.findyou.findyou.data.NearShop;
import find.com.findyou.findyou.ui.ShopInfoActivity;
import find.com.findyou.findyou.util.ImageLoaderUtils;
import find.com.findyou.findyou.util.TimeUtil;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class NearShopAdapter extends BaseListAnimationAdapter<NearShop> {
    public static ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    private LatLng lat;

    public NearShopAdapter(Context context, List<NearShop> msgList, LatLng lat) {
        super(context, msgList);
        this.lat = lat;
    }

    /**
     * Reassigned on each bindView call; it refers to the row being bound only within that call.
     */
    ViewHolder holder = null;

    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        // Views are inflated and looked up once per new row, then reused through the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_nearshop, null);
            holder.nearshop_tv_content = (TextView) convertView.findViewById(R.id.nearshop_tv_content);
            holder.nearshop_tv_loc = (TextView) convertView.findViewById(R.id.nearshop_tv_loc);
            holder.nearshop_tv_discuss = (TextView) convertView.findViewById(R.id.nearshop_tv_discuss);
            holder.nearshop_tv_time = (TextView) convertView.findViewById(R.id.nearshop_tv_time);
            holder.nearshop_tv_name = (TextView) convertView.findViewById(R.id.nearshop_tv_name);
           holder.nearshop_tv_things = (TextView) convertView.findViewById(R.id.nearshop_tv_things);
           holder.nearshop_tv_out = (TextView) convertView.findViewById(R.id.nearshop_tv_out);

            holder.nearshop_iv_head = (ImageView) convertView.findViewById(R.id.nearshop_iv_head);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

       final NearShop item = list.get(position);

        holder.nearshop_tv_content.setText(item.getContent());
        holder.nearshop_tv_loc.setText("  " + item.getMyLoc());
        // Each count is wrapped in parentheses after its label, e.g. a count of 12 gives 客流量(12);
        // the goods count below follows the same form.
        holder.nearshop_tv_discuss.setText("客流量" + "(" +  item.getCostoms()  + ")");
        holder.nearshop_tv_name.setText(item.getName());
        holder.nearshop_tv_things.setText("商品数量" + "(" +  item.getThings()  + ")");

        // A getOut() of 0 shows the no-delivery label; any other value shows the delivery label.
        if(item.getOut() == 0){
            holder.nearshop_tv_out.setText("不外送");
        }else{
            holder.nearshop_tv_out.setText("外送");
        }

        // createdAt must match this pattern before it is turned into a relative time.
        long time = TimeUtil.stringToLong(item.getCreatedAt(), "yyyy-MM-dd HH:mm:ss");
        holder.nearshop_tv_time.setText(TimeUtil.getDescriptionTimeFromTimestamp(time));

        String avatar = item.getAvatar();
        // A null or empty URL shows the default head, which also replaces an avatar left from a
        // recycled row.
        if (avatar != null && !avatar.equals("")) {
            ImageLoaderUtils.loadNetImage(mContext, holder.nearshop_iv_head, avatar);
        } else {
            holder.nearshop_iv_head.setImageResource(R.drawable.head);
        }

        // Set on each bind over the final item, so a recycled row opens the shop now shown.
        holder.nearshop_iv_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ShopInfoActivity.class);
                // The shop is passed by its objectId, with isOther set to true.
                intent.putExtra("shopId",item.getObjectId());
                intent.putExtra("isOther", true);
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }

    class ViewHolder {
        TextView nearshop_tv_content,nearshop_tv_loc,nearshop_tv_discuss,nearshop_tv_time,nearshop_tv_name,
                nearshop_tv_things,nearshop_tv_out;
        ImageView nearshop_iv_head;

    }

    /**
     * The same fade-once listener as in the other adapters: 500 ms on the first completed load of
     * a URI, none after.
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
