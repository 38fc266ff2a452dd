package find.com.findyou.findyou.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * 下拉刷新(圆圈)，包住一个ListView；刷新完后调用finishRefreshing()
 */
public class CircleRefreshLayout extends SwipeRefreshLayout {

    public interface OnCircleRefreshListener {
        void onRefresh();
    }

    public CircleRefreshLayout(Context context) {
        super(context);
    }

    public CircleRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(final OnCircleRefreshListener listener) {
        super.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh();
            }
        });
    }

    public void finishRefreshing() {
        setRefreshing(false);
    }
}
