/*
 * Animates the marker image over the map. On entry, the image starts enlarged and lower, then
 * slides back and shrinks; when that ends, the image is removed and the map shown. While the map
 * is dragged, setMovingMarker swaps the marker image once per drag. animMarker clears that drag
 * flag and plays a short up-and-back value animation, built on first use and restarted after.
 * endAnim stops it early. introAnimPrepare must run before animIntroduce, since it sets the offset
 * and scale that animIntroduce animates back from.
 */
package find.com.findyou.findyou.location;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.mapapi.map.MapView;

import find.com.findyou.R;

@SuppressLint("NewApi")
public class MapAnimation {

    private ImageView ivCircle;
    private RelativeLayout containerLayout;
    private MapView mapView;

    public MapAnimation(Context context, MapView map, ImageView ivCircle, RelativeLayout containerLayout) {
        mapView = map;
        this.ivCircle = ivCircle;
        this.containerLayout = containerLayout;
    }

    public void setMovingMarker() {
        // Only the first call of a drag swaps the image; animMarker resets the flag for the next
        // drag.
        if (!isMovingMarker) {
            isMovingMarker = true;
            //标记开始判定
            ivCircle.setImageResource(R.drawable.icon_loaction_choose_moving);
        }
    }
    //是否滑动地图
    private boolean isMovingMarker = false;

    //动画
    private ValueAnimator animator = null;
    public void animMarker() {
        isMovingMarker = false;
        if (animator != null) {
            animator.start();
        } else {
            // Built once from the map height at the first call and reused later, e.g. a height of
            // 1000 gives values 500 to 470. The integer division drops a half pixel on odd
            // heights.
            animator =  ValueAnimator.ofFloat(mapView.getHeight() / 2
                    , mapView.getHeight() / 2 - 30);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.setDuration(150);
            // One repeat in reverse gives a 150 ms rise and a 150 ms return, 300 ms in all.
            animator.setRepeatCount(1);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    animation.getAnimatedValue();
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {

                }
            });
            animator.start();
        }
    }

    //结束动画
    public void endAnim() {
        // end() jumps the running animation to its final value.
        if (animator != null && animator.isRunning()) {
            animator.end();
        }
    }

    //地图出现时的动画
    public void introAnimPrepare() {

        ivCircle.setImageResource(R.drawable.tunahome_imageview_bottom);
        ivCircle.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Removed at once, so the setup below runs for a single frame only.
                        ivCircle.getViewTreeObserver().removeOnPreDrawListener(this);

                        // Example: a 1200 px container and a 100 px circle move the circle 500 px
                        // down.
                        ivCircle.setTranslationY(containerLayout.getHeight() / 2 - ivCircle.getHeight());
                        ivCircle.setScaleX(2.0f);
                        ivCircle.setScaleY(2.0f);
                        // Returning false cancels this frame's drawing, so the circle is not first
                        // drawn at its resting place.
                        return false;
                    }
                });
        // Posting starts the intro on a later turn of the UI thread's message queue instead of
        // inside this call.
        containerLayout.post(new Runnable() {
            @Override
            public void run() {
                animIntroduce();
            }
        });

    }

    //动画处理
    @SuppressLint("InlinedApi")
    public void animIntroduce() {
        //底部标记从下方移回原位，直到为0才会停止移动
        final ObjectAnimator animCircle = ObjectAnimator.ofFloat(ivCircle, "TranslationY", 0);
        // Translation back to 0 and scaling back to 1 run together for 400 ms, starting from the
        // offset and doubled scale set in introAnimPrepare.
        animCircle.setDuration(400);

        //缩放动画
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(ivCircle, "ScaleX", 1.0f);
        scaleX.setDuration(400);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(ivCircle, "ScaleY", 1.0f);
        scaleY.setDuration(400);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animCircle, scaleX, scaleY);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The map becomes visible only when the intro ends, and the circle view is taken
                // out of the container for good.
                containerLayout.removeView(ivCircle);
                mapView.setVisibility(View.VISIBLE);
            }
        });

        animatorSet.start();
    }

}
