/*
 * Opens the dialer with the number filled in without placing the call. The new-task flag lets a
 * non-activity context start it.
 */
package find.com.findyou.findyou.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class LocalAppUtils {

    /** make a call
     */
    public static void callTel(Context context, String phone){
        final Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
