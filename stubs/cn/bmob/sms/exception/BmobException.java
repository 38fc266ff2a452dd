// Stands in for the Bmob SMS SDK (cn.bmob.sms), not the real SDK: codes are issued and checked in-process.
package cn.bmob.sms.exception;

public class BmobException extends cn.bmob.v3.exception.BmobException {

    public BmobException(int errorCode, String message) {
        super(errorCode, message);
    }
}
