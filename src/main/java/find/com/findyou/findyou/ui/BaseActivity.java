/*
 * Base for the app's activities. On creation it caches the application object, the current Bmob
 * user and the screen width. It also offers toast, logging, dp conversion, title-bar setup and
 * fade-transition navigation helpers. The cached user is read once in onCreate, so a later login
 * or logout is not reflected in it.
 */
package find.com.findyou.findyou.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import cn.bmob.v3.BmobUser;

import find.com.findyou.R;
import find.com.findyou.findyou.CustomApplcation;
import find.com.findyou.findyou.data.User;
import find.com.findyou.findyou.view.HeaderLayout;

/**
 * Activity的基类：当前用户、标题栏、Toast和跳转动画。不检查登录(见ActivityBase)
 */
public class BaseActivity extends FragmentActivity {
    protected CustomApplcation mApplication;
    /** 当前用户，未登录时为null */
    protected User me;
    /** 标题栏，initTopBarFor...调用后才有值 */
    protected HeaderLayout mHeaderLayout;
    protected int mScreenWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApplication = CustomApplcation.getInstance();
        me = BmobUser.getCurrentUser(this, User.class);
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
    }

    public void ShowToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void ShowToast(int resId) {
        ShowToast(getString(resId));
    }

    public void ShowLog(String msg) {
        Log.i("FindYou", msg);
    }

    public String getResString(int resId) {
        return getResources().getString(resId);
    }

    public int dip2px(Context context, float dipValue) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
        // + 0.5 = 5.0, so 5 px.
        return (int) (dipValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 只有标题和返回按钮的标题栏
     */
    public void initTopBarForLeft(String title) {
        // The layout set by the subclass must contain the common_actionbar view, so this has to be
        // called after setContentView.
        mHeaderLayout = (HeaderLayout) findViewById(R.id.common_actionbar);
        // The left button finishes this activity, returning to the previous screen.
        mHeaderLayout.setTitleAndLeftImageButton(title, new HeaderLayout.onLeftImageButtonClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        });
    }

    /**
     * 标题、返回按钮和右边的文字按钮
     */
    public void initTopBarForRightText(String title, String rightText, HeaderLayout.onRightImageButtonClickListener listener) {
        initTopBarForLeft(title);
        // Both right-button variants first build the left-button bar, so they share its back
        // behavior.
        mHeaderLayout.setRightTextButton(rightText, listener);
    }

    /**
     * 标题、返回按钮和右边的图片按钮
     */
    public void initTopBarForBoth(String title, int rightDrawableId, HeaderLayout.onRightImageButtonClickListener listener) {
        initTopBarForLeft(title);
        mHeaderLayout.setRightImageButton(rightDrawableId, listener);
    }

    public void startAnimActivity(Intent intent) {
        startActivity(intent);
        // Runs right after startActivity so the fade applies to this transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public void startAnimActivity(Class<?> cla) {
        startAnimActivity(new Intent(this, cla));
    }
}
