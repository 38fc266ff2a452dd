/*
 * Adds a slide-in to BaseListAdapter: each row is bound first, then animated if its position is
 * past the highest one animated so far.
 */
package find.com.findyou.findyou.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import java.util.List;

/**
 * 带进入动画的列表适配器：每一行第一次出现时从下方滑入。
 */
public abstract class BaseListAnimationAdapter<E> extends BaseListAdapter<E> {

    /**
     * Starts at -1 so the row at position 0 animates too; the value only ever grows.
     */
    private int lastPosition = -1;

    public BaseListAnimationAdapter(Context context, List<E> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = bindView(position, convertView, parent);
        // Scrolling back up produces positions at or below lastPosition, so those rows appear
        // without animation.
        if (position > lastPosition) {
            // Starts half the row's own height below its place and moves up to it over 300 ms.
            Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0);
            anim.setDuration(300);
            view.startAnimation(anim);
            lastPosition = position;
        }
        return view;
    }
}
