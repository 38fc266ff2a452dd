package find.com.findyou.findyou.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载提示：浮在Activity顶部的提示条，转圈加文字；success()显示√，error()显示×，之后自动消失；done()直接隐藏
 */
public class LoadToast {
    private final LinearLayout view;
    private final ProgressBar progress;
    private final TextView mark;
    private final TextView text;
    private final Handler handler = new Handler();
    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            view.setVisibility(View.GONE);
        }
    };

    public LoadToast(Context context) {
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        view = new LinearLayout(context);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setPadding(pad * 2, pad, pad * 2, pad);
        view.setBackgroundResource(android.R.drawable.toast_frame);
        progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mark = new TextView(context);
        mark.setVisibility(View.GONE);
        text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setPadding(pad, 0, 0, 0);
        view.addView(progress);
        view.addView(mark);
        view.addView(text);
        view.setVisibility(View.GONE);
        if (context instanceof Activity) {
            ViewGroup decor = (ViewGroup) ((Activity) context).getWindow().getDecorView();
            decor.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        }
    }

    public LoadToast setText(String message) {
        text.setText(message);
        return this;
    }

    public LoadToast setTranslationY(int y) {
        view.setTranslationY(y);
        return this;
    }

    public LoadToast setProgressColor(int color) {
        progress.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return this;
    }

    public LoadToast show() {
        handler.removeCallbacks(hide);
        progress.setVisibility(View.VISIBLE);
        mark.setVisibility(View.GONE);
        view.setVisibility(View.VISIBLE);
        return this;
    }

    public void success() {
        finish("\u2714", Color.GREEN);
    }

    public void error() {
        finish("\u2716", Color.RED);
    }

    /** 不显示结果，直接隐藏 */
    public void done() {
        handler.removeCallbacks(hide);
        view.setVisibility(View.GONE);
    }

    private void finish(String sign, int color) {
        progress.setVisibility(View.GONE);
        mark.setText(sign);
        mark.setTextColor(color);
        mark.setVisibility(View.VISIBLE);
        handler.removeCallbacks(hide);
        handler.postDelayed(hide, 1000);
    }
}
