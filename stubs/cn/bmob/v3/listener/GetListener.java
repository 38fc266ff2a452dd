// Stands in for the Bmob SDK (cn.bmob.v3), not the real SDK: data are kept in-process.
package cn.bmob.v3.listener;

public abstract class GetListener<T> {
    public abstract void onSuccess(T object);

    public abstract void onFailure(int code, String msg);
}
