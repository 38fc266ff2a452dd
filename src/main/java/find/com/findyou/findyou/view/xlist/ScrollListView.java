/*
 * Lets a ListView inside a scrolling parent grow to the height of all its rows. When the parent
 * leaves the height unspecified, onMeasure swaps in an AT_MOST bound before ListView measures.
 */
package find.com.findyou.findyou.view.xlist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 可以放在ScrollView里的ListView：高度不受限制时(在ScrollView里)显示所有的项
 */
public class ScrollListView extends ListView {

    public ScrollListView(Context context) {
        super(context);
    }

    public ScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // In AT_MOST mode ListView adds up its rows' heights up to the bound.
            // Integer.MAX_VALUE >> 2 (536,870,911) fits the size bits of a MeasureSpec, whose top
            // two bits hold the mode, so in practice the bound does not cut the list short.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
