// Stands in for the Bmob SDK (cn.bmob.v3), not the real SDK: data are kept in-process.
package cn.bmob.v3.listener;

import java.util.List;

public abstract class FindListener<T> {
    public abstract void onSuccess(List<T> list);

    public abstract void onError(int code, String msg);
}
