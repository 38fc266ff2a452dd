/*
 * Grid adapter that shows a face image for each FaceText. It turns the text into a drawable name
 * and looks up the resource id at run time.
 */
package find.com.findyou.findyou.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import find.com.findyou.R;
import find.com.findyou.findyou.base.BaseListAdapter;
import find.com.findyou.findyou.bean.FaceText;

import java.util.List;

/**
 * 表情格子：图片是以表情码（去掉开头的反斜杠）命名的 drawable。
 */
public class EmoteAdapter extends BaseListAdapter<FaceText> {

    public EmoteAdapter(Context context, List<FaceText> list) {
        super(context, list);
    }

    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_face_text, null);
        }
        ImageView iv_face = (ImageView) convertView.findViewById(R.id.iv_face_text);
        // Drops the first character of the code to form the resource name, e.g. "\smile" becomes
        // "smile".
        String name = list.get(position).text.substring(1);
        // getIdentifier returns 0 when no drawable has that name, so an unmatched code leaves the
        // cell without a usable image.
        iv_face.setImageResource(mContext.getResources().getIdentifier(name, "drawable",
                mContext.getPackageName()));
        return convertView;
    }
}
