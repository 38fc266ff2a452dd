/*
 * Pager adapter over a fixed list of pre-built page views. Each page object is the view itself,
 * added to the container when the pager asks for it and removed when the pager drops it.
 */
package find.com.findyou.findyou.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 表情面板的翻页适配器，每页是一个表情 GridView。
 */
public class EmoViewPagerAdapter extends PagerAdapter {

    private List<View> views;

    public EmoViewPagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // An identity check is enough because instantiateItem returns the very view it added.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removing the view lets the same instance be added again when the page comes back.
        container.removeView((View) object);
    }
}
