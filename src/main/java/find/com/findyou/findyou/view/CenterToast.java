package find.com.findyou.findyou.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.Toast;

import find.com.findyou.R;

/**
 * 屏幕中间显示的Toast
 */
public class CenterToast {

    public static void centerToast(Context context, String text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void centerToast(Context context, int resId) {
        centerToast(context, context.getString(resId));
    }

    /** 飞机图片：搜索到地点，飞过去 */
    public static void planeToast(Context context) {
        imageToast(context, R.drawable.toast_plane);
    }

    /** 碗的图片：已加到我的碗里 */
    public static void bowlToast(Context context) {
        imageToast(context, R.drawable.toast_bowl);
    }

    private static void imageToast(Context context, int drawableId) {
        ImageView iv = new ImageView(context);
        iv.setImageResource(drawableId);
        Toast toast = new Toast(context);
        toast.setView(iv);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
