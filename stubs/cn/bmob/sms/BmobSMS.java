// Stands in for the Bmob SMS SDK (cn.bmob.sms), not the real SDK: no SMS is sent; the code issued for a
// number is written to the log (tag "BmobSMS") and only that code verifies that number.
package cn.bmob.sms;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import cn.bmob.sms.exception.BmobException;
import cn.bmob.sms.listener.RequestSMSCodeListener;
import cn.bmob.sms.listener.VerifySMSCodeListener;

public class BmobSMS {
    private static final Map<String, String> CODES = new HashMap<String, String>();
    private static final Random RANDOM = new Random();
    private static int smsId;

    public static void initialize(Context context, String appId) {
    }

    public static void requestSMSCode(Context context, String phone, String template, final RequestSMSCodeListener listener) {
        final int id;
        synchronized (CODES) {
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            CODES.put(phone, code);
            id = ++smsId;
            Log.i("BmobSMS", "SMS code for " + phone + ": " + code);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.done(id, null);
            }
        });
    }

    /** Accepts only the last code issued for this number, once. */
    public static void verifySmsCode(Context context, String phone, String code, final VerifySMSCodeListener listener) {
        final boolean ok;
        synchronized (CODES) {
            ok = code != null && code.equals(CODES.get(phone));
            if (ok) CODES.remove(phone);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.done(ok ? null : new BmobException(207, "the SMS code is wrong"));
            }
        });
    }
}
