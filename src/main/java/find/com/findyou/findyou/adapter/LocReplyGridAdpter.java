/*
 * Reuses the network image grid for local files by overriding only url.
 */
package find.com.findyou.findyou.adapter;

import android.content.Context;

import java.util.List;

/**
 * 发帖时选中的图片（本地路径）的缩略图。
 */
public class LocReplyGridAdpter extends LocDiscussGridAdpter {

    public LocReplyGridAdpter(Context context, List<String> list) {
        super(context, list);
    }

    @Override
    protected String url(String item) {
        return "file://" + item;
    }
}
