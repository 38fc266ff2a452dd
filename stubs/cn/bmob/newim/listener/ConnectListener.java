// Stands in for cn.bmob.newim.listener.ConnectListener (Bmob NewIM): the result of connecting a user.
package cn.bmob.newim.listener;

import cn.bmob.v3.exception.BmobException;

public interface ConnectListener {
    void done(String uid, BmobException e);
}
