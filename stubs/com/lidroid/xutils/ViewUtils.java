// Replaces xUtils 2 (com.lidroid.xutils): the app uses no injection annotations, so inject binds nothing.
package com.lidroid.xutils;

import android.app.Activity;

public class ViewUtils {
    public static void inject(Activity activity) {
    }
}
