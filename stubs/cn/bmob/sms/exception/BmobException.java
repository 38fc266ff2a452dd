// Stands in for the Bmob SMS SDK (cn.bmob.sms), not the real SDK: codes are issued and checked in-process.
package cn.bmob.sms.exception;

public class BmobException extends Exception {
    private final int errorCode;

    public BmobException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
