// Stands in for the Bmob SDK (cn.bmob.v3.update), not the real SDK: a plain table in the in-process store,
// empty unless the app saves a row itself.
package cn.bmob.v3.update;

import cn.bmob.v3.BmobObject;

public class AppVersion extends BmobObject {
    private static final long serialVersionUID = 1L;

    private int version_i;

    public int getVersion_i() {
        return version_i;
    }
}
