/*
 * Caches child views in a SparseArray stored as the row view's tag, so findViewById runs once per
 * id per row. A row that uses its tag for anything else cannot use this helper, since the tag is
 * cast to the array.
 */
package find.com.findyou.findyou.base;

import android.util.SparseArray;
import android.view.View;

/**
 * 通用 ViewHolder：子 View 缓存在行 View 的 tag 里。
 */
public class ViewHolder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View view, int id) {
        SparseArray<View> holder = (SparseArray<View>) view.getTag();
        if (holder == null) {
            holder = new SparseArray<View>();
            view.setTag(holder);
        }
        View child = holder.get(id);
        if (child == null) {
            // A missing id makes findViewById return null and that null is stored; because null
            // reads as not cached, the next call searches again.
            child = view.findViewById(id);
            holder.put(id, child);
        }
        return (T) child;
    }
}
