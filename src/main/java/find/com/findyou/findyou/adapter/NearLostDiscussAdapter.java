/*
 * Binds NearLostReply comments to rows of the item_discuss layout and links each row's reply
 * button to an EmoticonsEditText owned by the host screen. Each bind looks up the row's views
 * through ViewHolder.get and shows the floor number, avatar, name, relative time and content. It
 * sets two click listeners: the avatar opens PhotoActivity, and the reply button fills the shared
 * input with a prefix naming the floor, stores the replied user's id in its tag, focuses it and
 * raises the soft keyboard.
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

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import find.com.findyou.R;
import find.com.findyou.findyou.base.BaseListAdapter;
import find.com.findyou.findyou.base.ViewHolder;
import find.com.findyou.findyou.data.NearLostReply;
import find.com.findyou.findyou.ui.PhotoActivity;
import find.com.findyou.findyou.util.FaceTextUtils;
import find.com.findyou.findyou.util.ImageLoaderUtils;
import find.com.findyou.findyou.util.ListUtil;
import find.com.findyou.findyou.util.TimeUtil;
import find.com.findyou.findyou.view.EmoticonsEditText;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class NearLostDiscussAdapter extends BaseListAdapter<NearLostReply> {
    Activity activity;
    /**
     * Input shared with the screen; each reply tap overwrites its text, tag and cursor.
     */
    private EmoticonsEditText edit;

    public static ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    public NearLostDiscussAdapter(Context context, List<NearLostReply> msgList, Activity activity, EmoticonsEditText edit) {
        super(context, msgList);
        this.activity = activity;
        this.edit = edit;
    }

    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {

        final NearLostReply item = list.get(position);
        // Only a missing row is inflated; the view lookups below run on every bind.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_discuss, null);
        }

        ImageView iv_avatar = ViewHolder.get(convertView, R.id.iv_discuss_avatar);
        TextView tv_time = ViewHolder.get(convertView, R.id.tv_discuss_time);
        TextView tv_name = ViewHolder.get(convertView, R.id.tv_discuss_name);
        TextView tv_message = ViewHolder.get(convertView, R.id.tv_discuss_content);
        TextView tv_discuss_lou = ViewHolder.get(convertView, R.id.tv_discuss_lou);
        Button btn_discuss_reply = ViewHolder.get(convertView, R.id.btn_discuss_reply);
        TextView tv_discuss_reply_more = ViewHolder.get(convertView, R.id.tv_discuss_reply_more);

        // Both visibilities are set on every bind: the floor label is always shown and the
        // more-replies text always hidden.
        tv_discuss_lou.setVisibility(View.VISIBLE);
        // For a reply whose getLou() is 3 the label reads 3楼.
        tv_discuss_lou.setText(item.getLou() + "楼");
        tv_discuss_reply_more.setVisibility(View.GONE);

        final String avatar = item.getAvatar();
        if (avatar != null && !avatar.equals("")) {
            ImageLoaderUtils.loadNetImage(mContext, iv_avatar, avatar);
        } else {
            iv_avatar.setImageResource(R.drawable.head);
        }

        // The same name rule as the post list: a ListUtil real name for this user id wins over the
        // nickname.
        ListUtil utils = new ListUtil(mContext);
        if(utils.isRealName(item.getUserId())){
            tv_name.setText(utils.getRealName(item.getUserId()));
        }else{
            tv_name.setText(item.getNick());
        }

        iv_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PhotoActivity.class);
                // The from extra is always other here, and the nickname, not a user name, goes
                // into userName.
                intent.putExtra("from", "other");
                intent.putExtra("userName", item.getNick());
                intent.putExtra("userID",item.getUserId());
                mContext.startActivity(intent);
            }
        });

        long time = TimeUtil.stringToLong(item.getCreatedAt(), "yyyy-MM-dd HH:mm:ss");
        tv_time.setText(TimeUtil.getDescriptionTimeFromTimestamp(time));

        String text = item.getContent();
        SpannableString spannableString = FaceTextUtils.toSpannableString(mContext, text);
        tv_message.setText(spannableString);

        btn_discuss_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: a reply on floor 5 gives the prefix "回复  5楼:", whose length later
                // places the cursor.
                String prefix = "回复  " + item.getLou() + "楼:";
                edit.setText(prefix);
                // The tag carries the user id of the reply being answered, for whatever reads the
                // input later.
                edit.setTag(item.getUserId());
                // The input is made focusable first, so the requestFocus call can take effect even
                // if it was not focusable before.
                edit.setFocusable(true);
                edit.setFocusableInTouchMode(true);
                edit.requestFocus();

                InputMethodManager inputManager = (InputMethodManager) edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is asked for only after the input holds focus.
                inputManager.showSoftInput(edit, 0);

                // Must follow setText, since the prefix length indexes into the new text; the
                // cursor lands just after the prefix.
                edit.setSelection(prefix.length());
            }
        });

        return convertView;
    }

    /**
     * Its static list is separate from the lists kept by the other adapters' listeners of the same
     * name.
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
