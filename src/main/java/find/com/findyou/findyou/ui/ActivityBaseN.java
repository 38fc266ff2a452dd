/*
 * Base activity that tints the status bar with actionbar_header_color when created and offers the
 * same keyboard-hiding helper as ActivityBase.
 */
package find.com.findyou.findyou.ui;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import find.com.findyou.R;

/**
 *Activity的基类(继承了BaseActivityN，设置状态栏颜色)
 */
public class ActivityBaseN extends BaseActivityN {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
//        设置状态栏颜色
        setWindowStatusBarColor(R.color.actionbar_header_color);
    }

    /**
     * 设置状态栏颜色
     * @param colorResId 颜色资源id
     */
    public void setWindowStatusBarColor(int colorResId) {
        try {
            // setStatusBarColor exists only from API 21. Older devices keep the default bar, and
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for the color to be drawn.
            if (Build.VERSION.SDK_INT >= 21) {
//                获取Activity所在的window
                Window window =this.getWindow();
//                允许绘制系统栏背景
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(this, colorResId));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 隐藏软键盘
     */
    public void hideSoftInputView() {
        InputMethodManager manager = ((InputMethodManager) this
                .getSystemService(Activity.INPUT_METHOD_SERVICE));
        // Same condition as ActivityBase: it acts only when the soft input mode isn't STATE_HIDDEN
        // and a view holds focus.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                manager.hideSoftInputFromWindow(getCurrentFocus()
                                .getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

}
