/*
 * Base activity that checks on create and on every resume that a Bmob user is signed in. If none
 * is, it shows a toast, opens LoginActivity and finishes; otherwise onCreate starts a location
 * lookup once.
 */
package find.com.findyou.findyou.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import cn.bmob.v3.BmobUser;

import find.com.findyou.findyou.data.User;
import find.com.findyou.findyou.location.FindMyLocation;

/**
 *Activity的基类，检查登录状态并开启定位
 */
public class ActivityBase extends BaseActivity {
    private FindMyLocation location;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkLogin();
        // checkLogin's finish() makes isFinishing true, so no location lookup starts for a screen
        // that is closing.
        if (isFinishing()) {
            return;
        }
        location = new FindMyLocation(this);
        location.findLocation();//开启定位
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkLogin();
    }

    public void checkLogin() {
        if (BmobUser.getCurrentUser(this, User.class) == null) {//账号已在其他设备登陆时
            ShowToast("您的账号已在其他设备上登录!");
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }

    /**
     * 隐藏软键盘
     */
    public void hideSoftInputView() {
        InputMethodManager manager = ((InputMethodManager) this
                .getSystemService(Activity.INPUT_METHOD_SERVICE));
        // The keyboard is hidden only when the window's soft input mode isn't STATE_HIDDEN and
        // some view holds focus, whose window token the call needs.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                manager.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
