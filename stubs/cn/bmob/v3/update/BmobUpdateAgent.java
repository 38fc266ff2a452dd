// Stands in for the Bmob SDK (cn.bmob.v3.update), not the real SDK: no update is ever offered from outside.
package cn.bmob.v3.update;

import android.content.Context;

public class BmobUpdateAgent {
    public static void forceUpdate(Context context) {
    }
}
