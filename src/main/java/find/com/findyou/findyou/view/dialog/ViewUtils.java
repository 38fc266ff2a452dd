/*
 * Two helpers that set a dialog window's width to 400 and choose its window animation: one style
 * for list dialogs and another for DialogRed.
 */
package find.com.findyou.findyou.view.dialog;

import android.app.Dialog;
import android.view.Window;
import android.view.WindowManager;

import find.com.findyou.R;

public class ViewUtils {
    /**
     * 设置Dialog宽度和动画
     */
    public static void setDialogAnimation(Dialog dialog) {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wL = window.getAttributes();
        // The width is in raw pixels rather than dp, so the dialog's physical size changes with
        // screen density.
        wL.width = 400;
        window.setAttributes(wL);
        window.setWindowAnimations(R.style.dialogScale);
    }
    /**
     * 设置红包Dialog宽度和动画
     */
    public static void setDialogRedAnimation(Dialog dialog) {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wL = window.getAttributes();
        wL.width = 400;
        window.setAttributes(wL);
        window.setWindowAnimations(R.style.dialogTrans);
    }
}
