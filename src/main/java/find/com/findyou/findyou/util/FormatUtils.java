/*
 * Checks a phone number string and shows a centered toast when it is empty or malformed.
 */
package find.com.findyou.findyou.util;

import android.content.Context;
import android.text.TextUtils;

import find.com.findyou.R;
import find.com.findyou.findyou.view.CenterToast;

public class FormatUtils {
    //phone verify
    public static boolean isMobileNum(Context mContext, String mobiles) {
        boolean flag = false;
        // The whole string must be 11 digits: 1, then 3, 5 or 8, then nine more. "13812345678"
        // passes and "12812345678" fails.
        String regex = "[1][358]\\d{9}";
        if (TextUtils.isEmpty(mobiles)){
            CenterToast.centerToast(mContext,R.string.formatutils_toast_nonum);
        }else if (!mobiles.matches(regex)){
            CenterToast.centerToast(mContext,R.string.formatutils_toast_error);

        }else {
            flag= true;
        }
        return flag;
    }
}
