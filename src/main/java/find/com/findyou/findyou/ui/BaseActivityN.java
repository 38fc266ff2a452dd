/*
 * Base activity for pages usable without login; its getMe reads the current user on every call
 * instead of using the cached field.
 */
package find.com.findyou.findyou.ui;

import cn.bmob.v3.BmobUser;

import find.com.findyou.findyou.data.User;

/**
 * 不需要登录的Activity的基类(注册页面等)，当前用户每次重新读取
 */
public class BaseActivityN extends BaseActivity {

    public User getMe() {
        return BmobUser.getCurrentUser(this, User.class);
    }
}
