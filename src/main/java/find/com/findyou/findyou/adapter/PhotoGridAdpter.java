/*
 * Adds nothing to LocDiscussGridAdpter, so each item is loaded unchanged as an image address.
 */
package find.com.findyou.findyou.adapter;

import android.content.Context;

import java.util.List;

/**
 * 用户的照片墙（网络地址），与列表一一对应；显示同帖子的图片。
 */
public class PhotoGridAdpter extends LocDiscussGridAdpter {

    public PhotoGridAdpter(Context context, List<String> list) {
        super(context, list);
    }
}
