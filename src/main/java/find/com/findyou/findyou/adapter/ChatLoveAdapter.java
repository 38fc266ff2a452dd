/*
 * Shows each ChatLoveLoc's content as a list row, drawing the text with a font loaded from the
 * app's assets; inflation and list storage come from BaseListAdapter.
 */
package find.com.findyou.findyou.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import find.com.findyou.R;
import find.com.findyou.findyou.base.BaseListAdapter;
import find.com.findyou.findyou.db.ChatLoveLoc;

import java.util.List;

/**
 * 恋爱密语
 */
public class ChatLoveAdapter extends BaseListAdapter<ChatLoveLoc> {

    public ChatLoveAdapter(Context context, List<ChatLoveLoc> msgList) {
        super(context, msgList);
    }

    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is given; otherwise the old row's TextView
        // is looked up again and refilled.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_chatlove, null);
        }
        TextView tv_chat_content = (TextView) convertView
                .findViewById(R.id.tv_chatlove_content);
        // The typeface is created from the asset file on every bind rather than cached.
        Typeface tf = Typeface.createFromAsset(mContext.getAssets(),
                "chatlove_text_type.ttf");
        tv_chat_content.setTypeface(tf);
        ChatLoveLoc item = list.get(position);
        tv_chat_content.setText(item.getContent());
        return convertView;
    }
}
