// Stands in for cn.jpush.android.api.JPushInterface (the JPush push service, not reachable here): does nothing.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }
}
