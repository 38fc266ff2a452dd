// Stands in for the Bmob SMS SDK (cn.bmob.sms), not the real SDK: codes are issued and checked in-process.
package cn.bmob.sms.listener;

import cn.bmob.sms.exception.BmobException;

public abstract class RequestSMSCodeListener {
    public abstract void done(Integer smsId, BmobException ex);
}
